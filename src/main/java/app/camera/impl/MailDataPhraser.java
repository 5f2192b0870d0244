package app.camera.impl;

import android.annotation.SuppressLint;
import android.util.Log;

import b7.Logger;
import util.StringUtils;

import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import app.socket.SocketDataHandler;

import org.json.JSONObject;

import s7.MailParser;

import w2.MailDispatcher;

/**
 * Parses json mail data from the device and dispatches it to its handler.
 */
public class MailDataPhraser implements SocketDataHandler {
    public MailParser parser;
    public Device device;

    public MailDataPhraser(Device device) {
        this.device = device;
        parser = new MailParser();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDataReceived(byte[] buf, int readedNums) {
        try {
            // Uses the platform default charset. Each read must hold exactly one whole JSON
            // object. A split or merged message fails to parse and is logged and dropped.
            String dataStr = new String(buf, 0, readedNums);
            JSONObject object = new JSONObject(dataStr);
            String msgId = object.optString("msgid");
            // Frequent "rec" messages go to verbose logging. All others are logged at warn level.
            if (!StringUtils.isEmpty(msgId) && msgId.equalsIgnoreCase("rec")) {
                Log.v("ViiSocketMailDataPhraser", "------------mail---------------\n" + dataStr);
            } else
                Logger.warn("ViiSocketMailDataPhraser", "------------mail---------------\n" + dataStr);
            // dispatch the mail msg to its handler, if supported.
            ViiMailMsg msg = ViiMailMsg.fromMsgId(msgId);
            // Mail with an unknown or missing msgid is ignored.
            if (msg != null) {
                MailDispatcher.getInstance().getHandler(msg.handlerType, device.devApiType)
                        .onEvent(device, msg, object);
            }
        } catch (Exception e) {
            // json parse failed.
            Logger.exception("ViiSocketMailDataPhraser", e);
        }
    }

    @Override
    public void onStatusChanged(int i) {

    }
}
