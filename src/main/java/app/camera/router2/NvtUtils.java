/*
 * Static helpers for NVT devices. They read typed values from the XML document of a parsed
 * ResponseInfo, download thumbnails over HTTP with fallbacks, and resolve "#"-separated
 * alternative commands against CameraService.supportCmdSet. The getters read only the first
 * element with a given tag, so repeated tags give the first value. Missing or unparsable numbers
 * fall back to a default instead of throwing. Command resolution writes its result back into the
 * CgiCommand or AbsApi it receives, so later calls see the resolved form.
 */
package app.camera.router2;

import android.graphics.Bitmap;

import platform.PlatformConfig;
import app.detect.SocConfig;
import download.FileDownloader;
import app.menu.CgiCommand;
import s5.BitmapDecoder;
import util.StringUtils;
import utils.FileUtils;
import b7.Logger;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.NodeList;

/**
 * 用于厂商特性部分处理
 */
public class NvtUtils {
	
	public static final String DOMTAG_CMD = "Cmd";
	public static final String DOMTAG_STATUS = "Status";
	public static final String DOMTAG_STRING = "String";
	public static final String DOMTAG_VALUE = "Value";
	public static final String DOMTAG_VALUE_2 = "Value2";
	
	public static final String DOMTAG_FILE_NAME = "NAME";
	public static final String DOMTAG_FILE_FPATH = "FPATH";
	
	public static final int MAIL_SOCKET_TIME_OUT = 1000*20;
	
	public static final int MAIL_SOCKET_PORT = 3333;
	public static final String NVT_CMD_SPLID = "#";
	
	/**
	 * getElementLong returns this when the tag is missing or its text is not a number, so a caller
	 * reading a command id gets 999 instead of an exception.
	 */
	public static final int UNSUPPORT_FUNCTION = 999;

	public static final int WIFIAPP_RET_OK 					= 0;
	public static final int WIFIAPP_RET_NOFILE  			= -1;  /**<	檔案不存在(或檔案路徑不存在)*/
	public static final int WIFIAPP_RET_EXIF_ERR     		= -2;  /**<	EXIF Parsing錯誤*/
	public static final int WIFIAPP_RET_NOBUF 		  		= -3;  /**<	Buffer大小不足*/
	public static final int WIFIAPP_RET_FILE_LOCKED    		= -4;  /**<	檔案已被Lock住，不能Delete*/
	public static final int WIFIAPP_RET_FILE_ERROR  		= -5;  /**<     檔案錯誤*/
	public static final int WIFIAPP_RET_DELETE_FAILED    	= -6;  /**<	刪除檔案失敗*/
	public static final int WIFIAPP_RET_MOVIE_FULL    		= -7;  /**<	已無可用空間，影片錄製時間不足，無法開始錄影*/
	public static final int WIFIAPP_RET_MOVIE_WR_ERROR  	= -8;  /**<     檔案讀寫錯誤，造成檔案無法存放於故障區塊，將停止錄影*/
	public static final int WIFIAPP_RET_MOVIE_SLOW    		= -9;  /**<	影片太大，跟不上記憶卡寫入速度，將停止錄影, 慢速卡*/
	public static final int WIFIAPP_RET_BATTERY_LOW  		= -10;  /**<     電池容量過低，無法開始錄影*/
	public static final int WIFIAPP_RET_STORAGE_FULL  		= -11; /**<     儲存空間已達最大可支援數量，無法再存放檔案*/
	public static final int WIFIAPP_RET_FOLDER_FULL  		= -12; /**<     檔案放置目錄數已達最大可支援數量，無法再新增目錄，可能造成檔案無法存放*/
	public static final int WIFIAPP_RET_FAIL  				= -13; /**<     WIFIAPP目前狀態不能執行此命令，或Command Syntax Error*/
	public static final int WIFIAPP_RET_FW_WRITE_CHK_ERR   	= -14; /**<	Firmware Update Header Write Checksum Error*/
	public static final int WIFIAPP_RET_FW_READ2_ERR  		= -15; /**<     Firmware Update Read Flash Error2*/
	public static final int WIFIAPP_RET_FW_WRITE_ERR  		= -16; /**<     Firmware Update Write Flash Error*/
	public static final int WIFIAPP_RET_FW_READ_CHK_ERR  	= -17; /**<     Firmware Update Read Flash Checksum Error*/
	public static final int WIFIAPP_RET_FW_READ_ERR  		= -18; /**<     Firmware Update Read Flash Error*/
	public static final int WIFIAPP_RET_FW_INVALID_STG  	= -19; /**<     Firmware Update Invalid Storage Header*/
	public static final int WIFIAPP_RET_FW_OFFSET  			= -20; /**<     Firmware Update PACKET_OFFSET Error*/
	public static final int WIFIAPP_RET_PAR_ERR  			= -21; /**<	Firmware Update parameter error*/
	public static final int WIFIAPP_RET_CMD_NOTFOUND		= -256;

	public static final String NVT_VIDEO = "MOV";
	public static final String NVT_IMAGE = "JPG";

	public static long getCmdId(ResponseInfo rinfo){
		return getElementLong(rinfo, DOMTAG_CMD);
	}
	/**
	 * Parses the first Status element as an int. A missing element or text that is not an int,
	 * including one outside int range, gives 0, while getStatusValue gives 999 for the same cases.
	 */
	public static int getStatusCode(ResponseInfo rinfo){
		NodeList resultDom = rinfo.document.getElementsByTagName(DOMTAG_STATUS);
		try{
			if(resultDom.getLength() > 0){
				// Integer.valueOf rejects surrounding whitespace, so text such as " 1" also ends
				// in 0.
				return Integer.valueOf(resultDom.item(0).getTextContent());
			}
		}catch(Exception ex){}
		return 0;
	}
	public static long getStatusValue(ResponseInfo rinfo){
		return getElementLong(rinfo, DOMTAG_STATUS);
	}
	public static long getValue(ResponseInfo rinfo){
		return getElementLong(rinfo, DOMTAG_VALUE);
	}
	public static long getValue2(ResponseInfo rinfo){
		return getElementLong(rinfo, DOMTAG_VALUE_2);
	}
	
	public static String getStringValue(ResponseInfo rinfo){
		return getElementString(rinfo, DOMTAG_STRING);
	}

	/**
	 * Returns the text of the first element with this tag anywhere in the document, with the text
	 * of nested elements joined in, or "" when there is none.
	 */
	public static String getElementString(ResponseInfo rinfo, String name){
		NodeList resultDom = rinfo.document.getElementsByTagName(name);
		if(resultDom.getLength() > 0 ){
			return resultDom.item(0).getTextContent();
		}
		return "";
	}
	
	public static long getElementLong(ResponseInfo rinfo, String name){
		NodeList resultDom = rinfo.document.getElementsByTagName(name);
		long result = UNSUPPORT_FUNCTION;
		try{
			if(resultDom.getLength() > 0 ){
				// Long.parseLong rejects whitespace and decimals, so " 12" or "12.0" keep the 999
				// default and log a warning.
				result = Long.parseLong(resultDom.item(0).getTextContent());
			}
		}catch(Exception ex){
			Logger.warn("NvtUtils", "getElementInt fail :" + ex);
		}
		return result;
	}
	
	/**
	 * Downloads the thumbnail of a remote file, falling back to a video frame or the full image.
	 * @param device
	 * @param file
	 */
	public static boolean downloadThumbnail(Device device, RemoteFile file){
		String realThumbPath = "";
		// The first attempt uses the thumbnail path when one is known. Otherwise it uses the
		// file's own URL, or a folder fragment plus the name (media type 2 takes the video
		// fragment), with custom=1&cmd=4001 appended.
		if(!StringUtils.isEmpty(file.thumbnailRemotePath)){
			realThumbPath = "http://"+device.ipAddrStr+file.thumbnailRemotePath;
		}else{
			String remotePath = "";
			if(StringUtils.isEmpty(file.remoteUrl)){
				if(file.mediaType == 2){
					remotePath = SocConfig.NVT_VIDEO_PATH_FRAGMENT + file.name;
				}else{
					remotePath = SocConfig.NVT_IMG_PATH_FRAGMENT + file.name;
				}
			}else{
				remotePath = file.remoteUrl;
			}
			realThumbPath = "http://"+device.ipAddrStr+remotePath+"?custom=1&cmd=4001";
		}
		boolean suc = false;
		FileDownloader download = new FileDownloader();
		try {
			File file1 = new File(file.getThumbnailLocalPath());
			download.download(realThumbPath, file1, null, false);
			// A download counts only if the file exists, is over 1000 bytes and passes the image
			// check. Anything else is deleted so no partial file remains at the thumbnail path.
			if(file1.exists() && file1.length() > 1000 && FileUtils.isValidImage(file.getThumbnailLocalPath())){
				suc = true;
			}else{
				if(file1.exists())
					file1.delete();
			}
		} catch (IOException e) {
			Logger.error("NvtUtils",e);
		}
		// The fallbacks need remoteUrl. Type 2 decodes a video frame and returns the save result
		// directly, or falls through with false when no frame comes back. Type 1 downloads the
		// full image to a _tmp.jpg file and moves it into place when it is over 1000 bytes. Other
		// types keep the failure.
		if(!suc && !StringUtils.isEmpty(file.remoteUrl)){
			if(file.mediaType == 2){
				realThumbPath = "http://"+device.ipAddrStr+file.remoteUrl;
				Bitmap map = BitmapDecoder.decodeVideoFrame(realThumbPath, 3);
				if(map != null)
					return BitmapDecoder.saveBitmap(map, file.getThumbnailLocalPath());
			}else if(file.mediaType == 1){
				// Adds a leading slash only when one is missing, so host and path join as ip
				// followed by "/...".
				String suffix = file.remoteUrl.startsWith("/")?file.remoteUrl:"/"+file.remoteUrl;
				realThumbPath = "http://"+device.ipAddrStr+suffix;
				String output = file.getThumbnailLocalPath()+"_tmp.jpg";
				try {
					File file1 = new File(output);
					download.download(realThumbPath, file1, null, false);
					if(file1.exists() && file1.length() > 1000){
						FileUtils.moveFile(output, file.getThumbnailLocalPath());
						suc = true;
					}else{
						if(file1.exists())
							file1.delete();
					}
				} catch (IOException e) {
				}
			}
		}
		return suc;
	}
	
	/**
	 * Picks the first supported alternative from a "#"-separated subCmd and rewrites the entry in
	 * place; set iteration order decides between several supported ones. Example: subCmd "A#B",
	 * url "x=A#B", set {B} gives url "x=B" and subCmd "B". With no match or an empty set,
	 * subCmd becomes "". A resolved entry has no "#", so later calls return early.
	 */
	public static String resolveCmdEntry(CgiCommand cmdEntry){
		if(StringUtils.isEmpty(cmdEntry.subCmd) || !cmdEntry.subCmd.contains(NvtUtils.NVT_CMD_SPLID)) return cmdEntry.url;
		if(CameraService.supportCmdSet == null || CameraService.supportCmdSet.size() <= 0){
			cmdEntry.subCmd = "";
			return cmdEntry.url;
		}
		String[] cmds = cmdEntry.subCmd.split(NvtUtils.NVT_CMD_SPLID);
		for(String sup:CameraService.supportCmdSet){
			for (String cmd : cmds) {
				if (cmd.equals(sup)) {
					// String.replace swaps every occurrence of the whole "#" list in the url for
					// the single chosen alternative.
					String reverseAge = cmdEntry.url.replace(cmdEntry.subCmd, cmd);
					cmdEntry.url = reverseAge;
					cmdEntry.subCmd = sup;
					return reverseAge;
				}
			}
		}
		cmdEntry.subCmd = "";
		return cmdEntry.url;
	}
	
	/**
	 * Resolves the AbsApi itself the same way as resolveCmdEntry, rewriting fullCmd and subCmd in
	 * place. A null subCmd, or one without "#", returns fullCmd unchanged. A missing or empty
	 * support set clears subCmd. Since AbsApi values are reached as static members, the change
	 * stays for every later caller.
	 */
	public static String resolveApiCmd(AbsApi api){
		if(api.subCmd == null || !api.subCmd.contains(NvtUtils.NVT_CMD_SPLID)) return api.fullCmd;
		if(CameraService.supportCmdSet == null || CameraService.supportCmdSet.size() <= 0){
			api.subCmd = "";
			return api.fullCmd;
		}
		String[] cmds = api.subCmd.split(NvtUtils.NVT_CMD_SPLID);
		for(String sup:CameraService.supportCmdSet){
			for (String cmd : cmds) {
				if (cmd.equals(sup)) {
					String reverseAge = api.fullCmd.replace(api.subCmd, cmd);
					api.fullCmd = reverseAge;
					api.subCmd = cmd;
					return reverseAge;
				}
			}
		}
		api.subCmd = "";
		return api.fullCmd;
	}
	
	/**
	 * Prefers the device's command-map entry keyed by the api name. Only when the device, its map
	 * or that entry is missing does it resolve the shared AbsApi. The return is the sub-command
	 * after resolution, which is "" when alternatives existed but none is supported.
	 */
	public static String getApiCmd(AbsApi api,Device device){
		if(device != null && device.cmdMap != null){
			CgiCommand cmd = device.cmdMap.getItems().get(api.name());
			if(cmd != null){
				resolveCmdEntry(cmd);
				return cmd.subCmd;
			}
		}
		resolveApiCmd(api);
		return api.subCmd;
	}
	public static void putDefaultCmd(Map<String, CgiCommand> newItems,AbsApi api){
		// Map.put replaces any entry already stored under this name.
		newItems.put(api.name(), new CgiCommand(""));
	}
	
	/**
	 * True for the JGHT/Motocam/S2 combination, or for every device when PlatformConfig.isNeoMe is set.
	 */
	public static boolean isNeoModel(Device device){
		// The constants are on the left, so a null sp, brand or model simply fails the match.
		if("JGHT".equalsIgnoreCase(device.sp) && "Motocam".equalsIgnoreCase(device.brand) && "S2".equalsIgnoreCase(device.model)){
			return true;
		}
		if(PlatformConfig.isNeoMe){
			return true;
		}
		return false;
	}

	/** NVT cameras take photos in movie mode (1001/1503), and the preview keeps them in mode 1. */
	public static boolean usesWorkMode(Device device){
		return false;
	}
}
