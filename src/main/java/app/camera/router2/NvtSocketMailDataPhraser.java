package app.camera.router2;

import android.annotation.SuppressLint;

import parser.ResponseParser;
import app.socket.SocketDataHandler;
import b7.Logger;
import w2.MailDispatcher;

import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ResponseInfo;

import org.json.JSONObject;

/**
 * Parses each socket read as one XML response and forwards selected command ids to the mail
 * handler registered for that device.
 */
public class NvtSocketMailDataPhraser implements SocketDataHandler {
	public final static int HTTP_OK = 200;
	public ResponseParser parser;
	public Device device;
	public int messageCount = 0;
	public NvtSocketMailDataPhraser(Device d){
		this.device = d;
		parser = new ResponseParser();
	}
	@SuppressLint("LongLogTag")
	@Override
	public void onDataReceived(byte[] data, int size) {
		try{
			// Each read is parsed on its own as one complete document, using the platform default
			// charset.
			String str = new String(data, 0, size);
			ResponseInfo response = (ResponseInfo) parser.parse(str, HTTP_OK);
			response.device = device;
			long cmdId = NvtUtils.getCmdId(response);
			JSONObject jobj = null;
			// -1 means nothing is dispatched for this response.
			int code = -1;
			if(cmdId == 8002){
				// This id is only sampled for logging, every 40th message (counts 40, 80, ...).
				messageCount++;
				if(messageCount%40==0){
					Logger.warn("NvtSocketMailDataPhraser", messageCount + " count------------mail---------------\n" + str);
				}
				code = (int)cmdId;
				String gsensor = NvtUtils.getElementString(response, NvtUtils.DOMTAG_STRING);
				jobj = new JSONObject();
				jobj.put("gnrmc", gsensor);
			}else if(cmdId == 8003 || cmdId == 8004){
				jobj = new JSONObject();
				code = (int)cmdId;
				jobj.put("status", NvtUtils.getStatusCode(response));
			}else if(cmdId == 3020){
				// Here the dispatch code is the Status value rather than the command id, and no
				// JSON payload is sent; a missing Status yields code 0.
				code = NvtUtils.getStatusCode(response);
			}else if(cmdId == 8007){
				code = (int)cmdId;
				jobj = new JSONObject();
				jobj.put("status", NvtUtils.getStatusValue(response));
			}
			// Id 8002 is excluded because it is sampled above.
			if(cmdId != 8002 && code != -1){
				Logger.warn("NvtSocketMailDataPhraser", "------------mail---------------\n" + str);
			}
			if(code != -1){
				NvtMailMsg msg = NvtMailMsg.fromCode(code);
				// Codes that fromCode does not know are dropped silently.
				if(msg != null){
					msg.data = response;
					MailDispatcher.getInstance().getHandler(msg.param, response.device.devApiType).onEvent((Device)response.device, msg, jobj);
				}
			}
		}catch(Exception ex){
			Logger.error("NvtSocketMailDataPhraser",ex);
		}
	}
	
	@Override
	public void onStatusChanged(int status) {}

}
