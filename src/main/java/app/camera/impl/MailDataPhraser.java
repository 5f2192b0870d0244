package app.camera.impl;

import android.annotation.SuppressLint;
import android.util.Log;

import b7.Logger;
import util.StringUtils;

import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import app.socket.SocketDataHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

import s7.MailParser;

import w2.MailDispatcher;

/**
 * Parses json mail data from the device and dispatches it to its handler.
 */
public class MailDataPhraser implements SocketDataHandler {
    public MailParser parser;
    public Device device;
    // the bytes of a mail not yet whole
    public ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public MailDataPhraser(Device device) {
        this.device = device;
        parser = new MailParser();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDataReceived(byte[] buf, int readedNums) {
        // The socket is a stream: a mail may come in several reads and one read may hold several
        // mails. Bytes are kept until a whole top-level JSON object has come, and each is parsed
        // on its own.
        pending.write(buf, 0, readedNums);
        byte[] data = pending.toByteArray();
        int start = 0, depth = 0;
        boolean quoted = false, escaped = false;
        for (int end = 0; end < data.length; end++) {
            byte b = data[end];
            if (quoted) {
                quoted = escaped || b != '"';
                escaped = !escaped && b == '\\';
                continue;
            }
            if (b == '"') {
                quoted = true;
            } else if (b == '{' && depth++ == 0) {
                start = end;
            } else if (b == '}' && depth > 0 && --depth == 0) {
                try {
                    // Uses the platform default charset.
                    String dataStr = new String(data, start, end + 1 - start);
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
        }
        pending.reset();
        if (depth > 0) {
            pending.write(data, start, data.length - start);
        }
    }

    @Override
    public void onStatusChanged(int i) {

    }
}
