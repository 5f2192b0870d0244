/*
 * Chooses the command map for a device and reads its capabilities. applyDeviceCapabilities sets
 * the global isNeoMe flag from the supported command codes and, when it is set, installs the
 * matching map with platformType 1. createCmdSender picks a map by the global app mode. Both write
 * the shared static isCheckValidSettingItem, so the last call decides its value. fetchDeviceConfig
 * fills model, brand and supplier from one text reply.
 */
package app.camera.router2;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ValueCmdResult;

import java.util.ArrayList;

import parser.ResponseParser;

import cmdmap.AlphaCmdMap;
import cmdmap.BetaCmdMap;
import cmdmap.CmdMap;
import cmdmap.DeltaCmdMap;
import cmdmap.EpsilonCmdMap;
import cmdmap.EtaCmdMap;
import cmdmap.GammaCmdMap;
import cmdmap.IotaCmdMap;
import cmdmap.KappaCmdMap;
import cmdmap.LambdaCmdMap;
import cmdmap.MuCmdMap;
import cmdmap.NeoCmdMap;
import cmdmap.NuCmdMap;
import cmdmap.ThetaCmdMap;
import cmdmap.XiCmdMap;
import cmdmap.ZetaCmdMap;

import app.detect.SocDetectInfo;
import app.detect.SocDetector;

import util.StringUtils;

import platform.PlatformConfig;

public class SettingsFactory {
	/**
	 * Static and shared by all devices. It is reset to true by createCmdSender and cleared only on
	 * the paths that install NeoCmdMap.
	 */
	public static boolean isCheckValidSettingItem = true;
	public static void applyDeviceCapabilities(Device device, ArrayList<String> codes){
		boolean isCode1503 = codes.contains("1503");
		boolean isCode3501 = codes.contains("3501");
		//同时支持1503和3501命令的是新平台
		PlatformConfig.isNeoMe = isCode1503 && isCode3501?true:false;

		if(PlatformConfig.isNeoMe){
			DalterexSDK.appMode.platformType = 1;
			isCheckValidSettingItem = false;

			// Replaces any command map already on the device.
			CmdMap cmdSender = new NeoCmdMap();
			cmdSender.init(device);
			device.cmdMap = cmdSender;
		}else {
			// Copying is possible only when all three codes are present; eMMC presence follows
			// code 9950 alone.
			device.params.isCanCopy = codes.contains("9950")
					&& codes.contains("9949")
					&& codes.contains("8018")
					? true : false;

			device.params.isHasEmmc = codes.contains("9950");
		}
	}
	
	public static SocDetectInfo fetchDeviceConfig(SocDetectInfo socInfo, ResponseParser iCache) {
		String cmdUrl = String.format("http://%s/?custom=1&cmd=9090", "192.168.1.254");
		ValueCmdResult cmdResult = (ValueCmdResult) SocDetector.request(cmdUrl, iCache);
		// A null or failed result leaves socInfo untouched; only the brand rename below can still
		// apply.
		if(cmdResult != null && cmdResult.isSuccess()){
			String xval = NvtUtils.getStringValue(cmdResult);
			if(StringUtils.isEmpty(xval)){
				//无内容
			}else if(!xval.contains("@")){
				//格式不对
			}else{
				// Example: "M@B" sets model M and brand B. "M@NA@S" sets model M and supplier S,
				// and also sets brand S if the brand is still empty. Parts equal to "NA" (any
				// case) are skipped, and any other part count changes nothing.
				String[] arr = xval.split("@");
				if(arr.length == 2){
					if(!"NA".equalsIgnoreCase(arr[0])){
						socInfo.model = arr[0];
					}
					if(!"NA".equalsIgnoreCase(arr[1])){
						socInfo.brand = arr[1];
					}
				}else if(arr.length == 3){
					if(!"NA".equalsIgnoreCase(arr[0])){
						socInfo.model = arr[0];
					}
					if(!"NA".equalsIgnoreCase(arr[1])){
						socInfo.brand = arr[1];
					}
					if(!"NA".equalsIgnoreCase(arr[2])){
						socInfo.supplier = arr[2];
					}
					if(!StringUtils.isEmpty(socInfo.supplier)
							&& StringUtils.isEmpty(socInfo.brand)){
						socInfo.brand = socInfo.supplier;
					}
				}
			}
		}

		// One fixed brand code is renamed after parsing, including a brand that was set before
		// this call.
		if(!StringUtils.isEmpty(socInfo.brand)
				&& socInfo.brand.equalsIgnoreCase("LDQ")){
			socInfo.brand = "LOOKING";
		}
		
		return socInfo;
	}
	

	public static CmdMap createCmdSender(Device device){
		CmdMap sender = null;
		// Reset on every call, so a value cleared by an earlier call does not carry over unless
		// the chosen case clears it again.
		isCheckValidSettingItem = true;

		switch (DalterexSDK.appMode){
			case looking:
				sender = new AlphaCmdMap();
				break;
			case feichang:
				sender = new BetaCmdMap();
				break;
			case navycrest:
			case peztio:
				sender = new DeltaCmdMap();
				break;
			case wuling:
				sender = new KappaCmdMap();
				break;
			case fitcamx:
				sender = new EpsilonCmdMap();
				break;
			case skycamm:
				sender = new LambdaCmdMap();
				break;
			case onreal:
				sender = new NeoCmdMap();
				// Sets the same platformType and flag as the isNeoMe path in
				// applyDeviceCapabilities, but does not set isNeoMe itself.
				DalterexSDK.appMode.platformType = 1;
				isCheckValidSettingItem = false;
				break;
			case finalcamx:
			case kinta:
				sender = new ZetaCmdMap();
				break;
			case luzhitong:
				sender = new GammaCmdMap();
				break;
			case pacam:
				sender = new ThetaCmdMap();
				break;
			case pioneer:
				sender = new MuCmdMap();
				break;
			case motocam:
				sender = new NuCmdMap();
				break;
			case xbhk:
			case kaedear:
				sender = new XiCmdMap();
				break;
			case kroad:
				sender = new IotaCmdMap();
				break;
			case papago:
			case gocam:
				sender = new EtaCmdMap();
				break;
			// Any app mode not listed uses the base CmdMap.
			default:
				sender = new CmdMap();
				break;
		}
		
		// init binds the map to the device, but the map is only returned, not stored in
		// device.cmdMap.
		sender.init(device);
		
		return sender;
	}
}
