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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses each XML document the socket brings as one response and forwards selected command ids
 * to the mail handler registered for that device.
 */
public class NvtSocketMailDataPhraser implements SocketDataHandler {
	public final static int HTTP_OK = 200;
	public ResponseParser parser;
	public Device device;
	public int messageCount = 0;
	// an optional declaration, then a root element up to its end tag, right after the last one
	public static final Pattern DOCUMENT = Pattern.compile("\\G\\s*(<\\?[^>]*>\\s*)?<([A-Za-z_][\\w.:-]*)[^>]*>.*?</\\2\\s*>", Pattern.DOTALL);
	// the bytes of a document not yet whole
	public ByteArrayOutputStream pending = new ByteArrayOutputStream();
	public NvtSocketMailDataPhraser(Device d){
		this.device = d;
		parser = new ResponseParser();
	}
	@SuppressLint("LongLogTag")
	@Override
	public void onDataReceived(byte[] data, int size) {
		// The socket is a stream: a document may come in several reads and one read may hold
		// several. Bytes are kept until a root element has closed, and each document is parsed on
		// its own, using the platform default charset.
		pending.write(data, 0, size);
		String buffered = new String(pending.toByteArray(), StandardCharsets.ISO_8859_1);
		Matcher document = DOCUMENT.matcher(buffered);
		int start = 0;
		while(document.find()){
			try{
				String str = new String(document.group().trim().getBytes(StandardCharsets.ISO_8859_1));
				start = document.end();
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
		byte[] rest = buffered.substring(start).getBytes(StandardCharsets.ISO_8859_1);
		pending.reset();
		pending.write(rest, 0, rest.length);
	}
	
	@Override
	public void onStatusChanged(int status) {}

}
