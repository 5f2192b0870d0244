/*
 * Turns device replies into app state for a camera that talks over a key/value and XML message
 * transport. Static methods parse XML replies into a file count or a list of RemoteImage and
 * RemoteVideo entries, then hand the sorted list to the album service. Instance methods take a map
 * of lower-cased property keys to values and write battery, stream, camera, storage, GPS, version
 * and settings fields onto a Device and its DeviceParamInfo. Many updaters save the device through
 * the camera service DAO or post CameraEBusMsg events on the default EventBus. updateParams runs
 * updateDeviceInfo first and updateCamStatus near its end, so values set earlier in a pass feed
 * later steps.
 */
package app.device.msg;

import utils.FileUtils;
import b7.Logger;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.TransportMsg;
import com.dalterex.libs.transport.model.XmlMsg;

import app.detect.SettingsModel;
import app.detect.SettingItem;
import app.detect.SocUtils;

import app.camera.router.DeviceChecker;

import app.menu.CgiCommand;

import app.device.menu.EDogMenu;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.StringUtils;
import config.AppConfigHolder;
import org.greenrobot.eventbus.EventBus;
import gps.GpsInfo;
import location.GpsUtil;
import download.FileDownloader;

/**
 * The static parsers share no state. The instance updaters share only lastGpsPoint, so GPS
 * movement is measured against the point that this same instance last accepted.
 */
public class MStarDeviceMsgHelper {
    /**
     * Last GPS fix that updateGps accepted as a significant move. It is null until the first such
     * fix and is passed into each new GpsInfo.
     */
    public GpsInfo lastGpsPoint=null;

    /**
     * Reads the integer text of the first amount element of a successful XML reply. It returns -1
     * when the message is null, failed or not an XmlMsg, when the document or element is absent,
     * or when the text is not an integer; in that last case the exception is printed and
     * swallowed.
     */
    public static int parseAmount(TransportMsg msg) {
        if (msg != null && msg.isSuccess() && msg instanceof XmlMsg) {
            XmlMsg mstarMsg = (XmlMsg) msg;
            try {
                Document doc = mstarMsg.document;
                if (doc != null) {
                    NodeList nodeList = doc.getElementsByTagName("amount");
                    if (nodeList != null && nodeList.getLength() > 0) {
                        return Integer.parseInt(nodeList.item(0).getTextContent());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Builds one list from several XML replies, each holding file elements with name, size,
     * format, time and GPSPATH children. On multi-camera devices a reply's array position sets the
     * camera position: 0 gives 1, 1 gives 2, any later reply gives 3. type selects the content: 0
     * keeps videos only, 1 keeps image files only, and 2 keeps both and marks videos with makeType
     * 1. Null or failed replies are skipped, but msgArray itself must not be null.
     */
    public static List<RemoteFile> parseFileList(Device dev, TransportMsg[] msgArray, int type) {
        List<RemoteFile> fileList = new LinkedList<RemoteFile>();
        for (int index = 0; index < msgArray.length; index++) {
            TransportMsg msg=msgArray[index];
            if (msg != null && msg.isSuccess() && msg instanceof XmlMsg) {
                XmlMsg msx = (XmlMsg) msg;
                Document doc = msx.document;
                if (doc != null) {
                    // getElementsByTagName matches at any depth, so nested file elements are
                    // collected as well.
                    NodeList fileItemList = doc.getElementsByTagName("file");
                    RemoteImage image = null;
                    RemoteVideo video = null;
                    String fileName = "";
                    String remoteUrl = "";
                    long fileSize = 0;
                    long createTime = 0;
                    long videoDuration = -1;
                    String gpspath = null;

                    // Creation times are parsed in the default time zone with this pattern, and
                    // one formatter serves every file of the reply.
                    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < fileItemList.getLength(); i++) {
                        NodeList childNodes = fileItemList.item(i).getChildNodes();
                        // each <file> starts empty, so none inherits the previous file's values
                        remoteUrl = "";
                        fileSize = 0;
                        createTime = 0;
                        videoDuration = -1;
                        gpspath = null;

                        for (int j = 0; j < childNodes.getLength(); j++) {
                            Node node = childNodes.item(j);
                            String nodename = node.getNodeName();
                            // Child names are compared ignoring case, so NAME or Name match too.
                            if (nodename.equalsIgnoreCase("name")) {
                                // The name child carries the remote path, and the file name is cut
                                // from it later.
                                remoteUrl = node.getTextContent();
                            } else if (nodename.equalsIgnoreCase("size")) {
                                // A size that is not a whole number throws NumberFormatException
                                // out of the method. The time child is different: its parse errors
                                // are caught.
                                fileSize = Long.valueOf(node.getTextContent()).longValue();
                            } else if (nodename.equalsIgnoreCase("format")) {
                                // The video length comes from a time attribute on the format
                                // element, and a format element with no attributes is skipped.
                                NamedNodeMap attributes = node.getAttributes();
                                if (attributes == null || attributes.getLength() <= 0) {
                                    continue;
                                }
                                Node timeNode = attributes.getNamedItem("time");
                                if (timeNode != null) {
                                    String timeText = timeNode.getNodeValue();
                                    if (!StringUtils.isEmpty(timeText)) {
                                        // The text is parsed as a float and truncated, so a
                                        // duration of 59.8 becomes 59 seconds.
                                        videoDuration = Float.valueOf(timeText).intValue();
                                    }
                                }
                            } else if (nodename.equalsIgnoreCase("time")) {
                                try {
                                    String timeText = node.getTextContent();
                                    if (!StringUtils.isEmpty(timeText)) {
                                        createTime = formater.parse(timeText).getTime();
                                    }
                                } catch (Exception e) {
                                    // An unparsable creation time falls back to the current time
                                    // in milliseconds. An empty time leaves it at 0.
                                    createTime = System.currentTimeMillis();
                                }
                            } else if (nodename.equalsIgnoreCase("GPSPATH")) {
                                // An empty GPSPATH keeps gpspath null rather than an empty string.
                                String p = node.getTextContent();
                                if(StringUtils.isNotEmpty(p)){
                                    gpspath=p;
                                }
                            }
                        }
                        // Entries with no name, or with a size of 0 or less, are dropped.
                        if (!StringUtils.isEmpty(remoteUrl) && fileSize > 0) {
                            fileName = FileUtils.getFileName(remoteUrl);
                            // The image branch is taken for any non-video file, and for every file
                            // when type is 1. Inside it only image files are kept, and type 0
                            // keeps none. The else branch therefore handles video files only when
                            // type is not 1.
                            if (!FileUtils.isVideoFile(fileName) || type == 1) {
                                if (FileUtils.isImageFile(fileName) && type != 0) {
                                    image = new RemoteImage();
                                    image.createTime = createTime;
                                    image.fileSize = fileSize;
                                    image.name = fileName;
                                    image.remoteUrl = remoteUrl;
                                    if(dev.isMultiCam()){
                                        if(index==0){
                                            image.postion= 1;
                                        }else if(index==1){
                                            image.postion= 2;
                                        }else {
                                            image.postion= 3;
                                        }
                                    }
                                    fileList.add(image);
                                }
                            } else {
                                video = new RemoteVideo();
                                video.createTime = createTime;
                                video.fileSize = fileSize;
                                video.name = fileName;
                                video.remoteUrl = remoteUrl;
                                // startTime is in seconds, derived from the millisecond creation
                                // time. A file without a time child gets startTime 0.
                                video.startTime = createTime / 1000;
                                video.gpsPath=gpspath;
                                // Without a positive duration, duration and endTime keep the
                                // defaults of RemoteVideo. For example, startTime 1000 with a
                                // duration of 60 gives endTime 1060.
                                if (videoDuration > 0) {
                                    video.duration = (int) videoDuration;
                                    video.endTime = video.startTime + videoDuration;
                                }
                                if (dev.isMultiCam()) {
                                    if (index == 0) {
                                        video.postion = 1;
                                    } else if (index == 1) {
                                        video.postion = 2;
                                    } else {
                                        video.postion = 3;
                                    }
                                }
                                if (type == 2) {
                                    video.makeType = 1;
                                }
                                fileList.add(video);
                            }
                        }
                    }
                }
            }
        }
        // The list is unsorted, in reply order and then file order; notifyRemoteFileList sorts the
        // list it is given.
        return fileList;
    }

    /**
     * Writes one device value onto a SettingItem. An empty or null value does nothing, so titles
     * absent from the key map leave the item as it was. An item whose two options are ON and OFF
     * gets the raw text as summary and 1, 0 or -1 in currentValue. Any other option list stores
     * the position of the value.
     */
    public static void applySetting(Device dev, String value, SettingItem cmd) {
        if(!StringUtils.isEmpty(value)) {
            // This runs on the device menu for every non-empty value, before the item itself is
            // changed.
            dev.cmdMap.onItemRemoved(cmd);
            boolean on_off_flag = false;

            // The check ignores case and order, so {OFF, ON} and {on, off} both qualify; lists
            // with any other length never do.
            if (cmd.options != null && cmd.options.length == 2) {
                if ((cmd.options[0].equalsIgnoreCase("ON") || cmd.options[1].equalsIgnoreCase("ON"))
                        && (cmd.options[0].equalsIgnoreCase("OFF") || cmd.options[1].equalsIgnoreCase("OFF"))) {
                    on_off_flag = true;
                }
            }

            if (cmd.options != null) {
                if(on_off_flag){
                    cmd.summary = value;
                    int selfOnOff = 1;
                    if (!value.equalsIgnoreCase("ON")) {
                        // summary was just set to value, so this tests the value itself: OFF gives
                        // 0, and any text other than ON or OFF gives -1.
                        if (cmd.summary.equalsIgnoreCase("OFF"))
                            selfOnOff = 0;
                        else
                            selfOnOff = -1;
                    }
                    cmd.currentValue = selfOnOff;
                }else {
                    // This stores the position of the value among the options; the updaters in
                    // this class treat -1 from indexOf as no match.
                    cmd.currentValue = DeviceParamInfo.indexOf(cmd.options, value);
                }
            } else {
                // For items without options, type 5 keeps the raw text as summary and leaves
                // currentValue alone. Every other type maps ON, OFF and other text to 1, 0 and -1.
                if (cmd.type == 5) {
                    cmd.summary = value;
                } else {
                    int onOff;
                    if (value.equalsIgnoreCase("ON"))
                        onOff = 1;
                    else if (value.equalsIgnoreCase("OFF"))
                        onOff = 0;
                    else
                        onOff = -1;
                    cmd.currentValue = onOff;
                }
            }
        }
    }

    /**
     * Hands a remote file list to the album service for the given scope. When SafeFileList is
     * given and the device uses a park album, emergency files are moved out of fileList into
     * SafeFileList; scope 3 keeps them in place. The caller's fileList is changed in place and
     * then sorted by the natural order of RemoteFile. A null or empty fileList reports a new empty
     * list instead and leaves SafeFileList alone.
     */
    public static void notifyRemoteFileList(List<RemoteFile> SafeFileList, List<RemoteFile> fileList, int scope, Device dev) {
        List<RemoteFile> TempSafeList = new LinkedList<RemoteFile>();
        if (fileList != null && !fileList.isEmpty()) {
            if (SafeFileList != null) {
                if (SocUtils.shouldUseParkAlbum(dev)) {
                    // Iterator.remove lets the list shrink while it is walked. Removing through
                    // the list itself would make the next step throw
                    // ConcurrentModificationException.
                    Iterator<RemoteFile> it = fileList.iterator();
                    RemoteFile file = null;
                    while (it.hasNext()) {
                        file = it.next();
                        if (scope != 3 && DeviceChecker.isEmergencyFile(file.name)) {
                            TempSafeList.add(file);
                            it.remove();
                        }
                    }
                    if (!TempSafeList.isEmpty()) {
                        SafeFileList.addAll(TempSafeList);
                    }
                }
            }
            Collections.sort(fileList);
            AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
            albumService.remoteResService.remoteFileListChanged(fileList, scope);
        } else {
            AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
            albumService.remoteResService.remoteFileListChanged(new ArrayList<RemoteFile>(), scope);
        }
    }

    /**
     * Picks the device id from the key map in this order: serial number, then the UUID key, then
     * the DeviceUUID key, then the MAC address. If all are empty, devUuid is kept. Every key is
     * lower-cased before lookup, so the map must hold lower-case keys. The method ends by
     * refreshing the firmware version.
     */
    public void updateDevUuid(Device dev,Map<String,String> keyMap) {
        String ssid= keyMap.get("Net.WIFI_AP.SSID".toLowerCase());

        String macAddr = keyMap.get("Camera.Menu.MacAddr".toLowerCase());
        String sn = keyMap.get("Camera.Menu.Sn".toLowerCase());
        String hardwareUuid = keyMap.get("Camera.Menu.UUID".toLowerCase());
        if(StringUtils.isEmpty(hardwareUuid)){
            hardwareUuid = keyMap.get("Camera.Menu.DeviceUUID".toLowerCase());
        }

        if (!StringUtils.isEmpty(sn)) {
            dev.devUuid=sn;
        }else if(!StringUtils.isEmpty(hardwareUuid)){
            dev.devUuid=hardwareUuid;
        }else if(!StringUtils.isEmpty(macAddr)){
            dev.devUuid=macAddr;
        }
        //更新版本信息
        updateVersion(dev,keyMap);
    }


    /**
     * 更新电量
     */
    public void updateBattery(Device dev, Map<String,String> keyMap) {

        // The battery property name comes from the menu's battery-status command. If that command
        // or its property is absent, nothing changes and no event is posted.
        SettingsModel commandSet = dev.cmdMap;
        Map<String, CgiCommand> cmdMap = commandSet.getItems();

        CgiCommand cgi = cmdMap.get(AbsApi.DEV_GET_BATTERY_STATUS.name());
        if (cgi == null || StringUtils.isEmpty(cgi.property)) {
            return;
        }
        String batteryCapacityS = keyMap.get(cgi.property.toLowerCase());
        if(StringUtils.isEmpty(batteryCapacityS)){
            return;
        }
        // Integer.valueOf throws NumberFormatException for non-numeric text, and the exception is
        // not caught here.
        int batteryCapacity = Integer.valueOf(batteryCapacityS);

        // The raw capacity is stored before the bucket is chosen, so a reading of 120 is kept as
        // 120.
        dev.status.setBatteryCapactiy(batteryCapacity);
        if (batteryCapacity >= 100) {
            // A full reading or anything above it gives status 0, so both 100 and 120 land here.
            dev.status.setBatteryStatus(0);
        // 75–99 gives 5, 50–74 gives 1, 25–49 gives 2 and 0–24 gives 3. A negative capacity
        // leaves the status unchanged.
        } else if (batteryCapacity >= 75) {
            dev.status.setBatteryStatus(5);
        } else if (batteryCapacity >= 50) {
            dev.status.setBatteryStatus(1);
        } else if (batteryCapacity >= 25) {
            dev.status.setBatteryStatus(2);
        } else if(batteryCapacity >= 0){
            dev.status.setBatteryStatus(3);
        }
        // This event is posted on every reading that reaches this point, whether or not capacity
        // or status changed.
        EventBus.getDefault().post(new CameraEBusMsg(264452, dev));
    }

    /**
     * Translates the RTSP av value into streamType and, for combined values, sets up the camera
     * choice. The raw av and camera id are stored first, even when empty, because updateCamStatus
     * reads originAv and originCamId later. Values 1 to 6 pick a named stream type, and any other
     * value leaves streamType as it was.
     */
    public void updateStreamType(Device dev, Map<String,String> keyMap) {
        String av = keyMap.get("Camera.Preview.RTSP.av".toLowerCase());
        String camid = keyMap.get("Camera.Preview.Source.1.Camid".toLowerCase());
        DeviceParamInfo info=dev.params;
        info.originAv=av;
        info.originCamId=camid;

        if(!StringUtils.isEmpty(av)){
            // Codes 3 and 6 map out of numeric order: 3 gives av2 and 6 gives v2.
            switch (av){
                case "1":
                    dev.streamType="av1";
                    break;
                case "2":
                    dev.streamType="v1";
                    break;
                case "3":
                    dev.streamType="av2";
                    break;
                case "6":
                    dev.streamType="v2";
                    break;
                case "4":
                    dev.streamType="av4";
                    break;
                case "5":
                    dev.streamType="v3";
                    break;
                // Code 7 keeps streamType. It fills the camera switch options from the
                // SwitchCamera command and fixes the preview params to 4 and 5. A camera id of
                // rear selects index 1, and anything else selects index 0.
                case "7":{
                    dev.params.camNumOptions=dev.cmdMap.getItems().get(AbsApi.Media_Play_SwitchCamera.name()).values;
                    dev.params.camPreviewParams=new String[]{"4","5"};
                    camid=keyMap.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    if(!StringUtils.isEmpty(camid)&&camid.equalsIgnoreCase("rear")){
                        dev.params.camNumIndex=1;
                    }else{
                        dev.params.camNumIndex=0;
                    }
                }
                    break;
                default:
                    break;
            }
            // Slash-separated values carry one preview param per camera; the switch above matches
            // none of them, because av then holds a slash. For example, 4/5 gives camPreviewParams
            // {4, 5} and index 1 when the camera id is rear. 4/5/6 gives three params and looks up
            // the index from the camera id among the options, leaving the index alone when the id
            // is empty. Other part counts change nothing.
            if(av.contains("/")){
                String[] previewParamArr=av.split("/");
                if (previewParamArr.length == 2) {
                    dev.params.camNumOptions=dev.cmdMap.getItems().get(AbsApi.Media_Play_SwitchCamera.name()).values;
                    dev.params.camPreviewParams=previewParamArr;
                    camid=keyMap.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    if(!StringUtils.isEmpty(camid)&&camid.equalsIgnoreCase("rear")){
                        dev.params.camNumIndex=1;
                    }else{
                        dev.params.camNumIndex=0;
                    }
                }else if (previewParamArr.length == 3) {
                    dev.params.camPreviewParams=previewParamArr;
                    dev.params.camNumOptions=dev.cmdMap.getItems().get(AbsApi.Media_Play_SwitchCamera.name()).values;
                    camid=keyMap.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    if(!StringUtils.isEmpty(camid)) {
                        dev.params.camNumIndex = DeviceParamInfo.indexOf(dev.params.camNumOptions, camid);
                    }
                }
            }
        }
        // This is logged on every call, including when av is empty.
        Logger.w("MStarDeviceMsgHelper","alex Camera.Preview.RTSP.av "+av+" ----> streamType:"+dev.streamType);
    }

    /**
     * Reads the RearStarus flag and rebuilds the camera options, online flags, preview params and
     * selected index. FRM or FMR, FR and FM use the fixed front, rear, mid order with the matching
     * cameras online. OFF leaves only the first camera online and selects it. The index is looked
     * up from originCamId, so updateStreamType must have run earlier for the choice to be current.
     * Unknown text changes nothing.
     */
    public void updateCamStatus(Device dev, Map<String,String> keyMap) {
        DeviceParamInfo info = dev.params;
        SettingsModel commandSet = dev.cmdMap;
        Map<String, CgiCommand> cmdMap = commandSet.getItems();
        String value = "";
        value = keyMap.get("Camera.Menu.RearStarus".toLowerCase());
        if(!StringUtils.isEmpty(value)){
            // The old flags array is kept aside. Every branch below assigns a new array, so the
            // comparison afterwards is old against new. Unknown text assigns nothing, so old
            // equals new and no event follows.
            boolean[] onlineTemp = info.camOnlineOptions;

            // A pipe list such as A|B|C gives three options, all online, and leaves the index as
            // it was.
            if (value.contains("|")) {
                info.camNumOptions = value.split("\\|");
                info.camOnlineOptions = new boolean[info.camNumOptions.length];
                for(int index=0;index<info.camNumOptions.length;index++) {
                    info.camOnlineOptions[index]=true;
                }
            } else if (value.equalsIgnoreCase("ON")) {
                // ON only replaces an index of -1 with 0, then takes its options from the
                // SwitchCamera command with the first two cameras online.
                if (info.camNumIndex == -1) {
                    info.camNumIndex = 0;
                }
                info.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).values;
                info.camOnlineOptions = new boolean[]{true, true, false};
            } else if (value.equalsIgnoreCase("FRM") || value.equalsIgnoreCase("FMR")) {
                info.camNumOptions = new String[]{"front", "rear", "mid"};
                info.camOnlineOptions = new boolean[]{true, true, true};
                info.camPreviewParams = null;
                // With av code 7, each of the three cameras gets a preview param of 4, 5 or 6;
                // otherwise preview params are cleared.
                if("7".equals(info.originAv)){
                    info.camPreviewParams = new String[]{"4", "5", "6"};
                }
                // For example, originCamId rear gives index 1. An id not found in the list yields
                // -1, which falls back to 0.
                info.camNumIndex = DeviceParamInfo.indexOf(info.camNumOptions, info.originCamId);
                if (info.camNumIndex == -1) {
                    info.camNumIndex = 0;
                }
            }else if (value.equalsIgnoreCase("FR")) {
                info.camNumOptions = new String[]{"front", "rear", "mid"};
                info.camOnlineOptions = new boolean[]{true, true, false};
                info.camPreviewParams = null;
                if("7".equals(info.originAv)){
                    info.camPreviewParams = new String[]{"4", "5", "6"};
                }
                info.camNumIndex = DeviceParamInfo.indexOf(info.camNumOptions, info.originCamId);
                if (info.camNumIndex == -1) {
                    info.camNumIndex = 0;
                }
            }else if (value.equalsIgnoreCase("FM")) {
                info.camNumOptions = new String[]{"front", "rear", "mid"};
                info.camOnlineOptions = new boolean[]{true, false, true};
                info.camPreviewParams = null;
                if("7".equals(info.originAv)){
                    info.camPreviewParams = new String[]{"4", "5", "6"};
                }
                info.camNumIndex = DeviceParamInfo.indexOf(info.camNumOptions, info.originCamId);
                if (info.camNumIndex == -1) {
                    info.camNumIndex = 0;
                }
            }else if (value.equalsIgnoreCase("OFF")) {
                // OFF keeps the existing camNumOptions and changes only the flags, the index and
                // the preview params.
                info.camOnlineOptions = new boolean[]{true, false, false};
                info.camNumIndex = 0;
                info.camPreviewParams = null;
            }

            // No event is posted when there were no earlier flags. With equal lengths, one event
            // is posted per slot that changed, so going from FR to FM, which flips rear and mid,
            // posts twice. A change in length posts once.
            if (onlineTemp != null && info.camOnlineOptions != null) {
                if (onlineTemp.length == info.camOnlineOptions.length) {
                    for (int index = 0; index < info.camOnlineOptions.length; index++) {
                        if (onlineTemp[index] != info.camOnlineOptions[index]) {
                            EventBus.getDefault().post(new CameraEBusMsg(589833, value));
                        }
                    }
                } else {
                    EventBus.getDefault().post(new CameraEBusMsg(589833, value));
                }
            }
        }
    }

    /**
     * Applies one full status reply to the device. Each setting is found through the property name
     * of its menu command, and an absent command, property or value leaves that field untouched.
     * The order of steps matters: updateDeviceInfo runs first, the SD command may be added before
     * the SD check uses it, and updateCamStatus runs before the rear-mirror step reads
     * camNumOptions.
     */
    public void updateParams(Device dev, Map<String,String> keyMap) {

        DeviceParamInfo info = dev.params;
        SettingsModel commandSet = dev.cmdMap;
        Map<String, CgiCommand> cmdMap = commandSet.getItems();
        String value = "";

        //更新设备信息
        updateDeviceInfo(dev,keyMap);

        // In theta mode, a reply without a menu SSID disables the device's config entry; nothing
        // in this method enables it again.
        if(DalterexSDK.appMode==AppMode.theta&&StringUtils.isEmpty(keyMap.get("Camera.Menu.ssid".toLowerCase()))){
            AppConfigHolder.getInstance().deviceConfigs.forDevice(dev).enabled=false;
        }

        // SD0 counts only when it is non-empty and not the text null, compared ignoring case.
        if(!StringUtils.isEmpty(keyMap.get("Camera.Menu.SD0".toLowerCase()))&&!"null".equalsIgnoreCase(keyMap.get("Camera.Menu.SD0".toLowerCase()))){
            if(StringUtils.isEmpty(keyMap.get("Camera.Menu.SDInfo".toLowerCase()))){
                // When the device gives no SDInfo, this registers an SD status command that reads
                // SD0, so the SD check later in this pass and updateSdCard have a property to
                // read.
                cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),new CgiCommand("get&property=Camera.Menu.SD0","Camera.Menu.SD0"));
            }
        }

        CgiCommand cgi = cmdMap.get(AbsApi.Config_Video_RecordResolution.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // videoGraphicQCOptions must be non-null here, because selectRecordResolution
                // calls size() on it; updateResolutionCapability fills that list.
                selectRecordResolution(value, info);
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_ENC.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // Encode, capture size and G-sensor fall back to the first option when the value
                // is unknown. The index settings after them store -1 instead.
                int index = DeviceParamInfo.indexOf(info.videoEncodeOptions, value);
                info.videoEncode = (index == -1) ? 0 : index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Snapshot_ImageSize.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.captureResolutionOptions, value);
                info.captureResolution = (index == -1) ? 0 : index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Snapshot_SensorLevel.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.gSensorOptions, value);
                info.gSensor = (index == -1) ? 0 : index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Parking_Sensor.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.parkingSensorOptions, value);
                info.parkingSensor = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_ANTI_FLICKER.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.antiFlickerOptions, value);
                info.antiFlicker = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_Exposure.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.movieExposureOptions, value);
                info.movieExposure = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_WideDynamic.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // Any text other than ON or OFF leaves -1, and that -1 overwrites the previous
                // value. The switch settings below follow the same rule.
                int wdr = -1;
                if (value.equalsIgnoreCase("ON"))
                    wdr = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    wdr = 0;
                info.wdrSwitch=wdr;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Voice_Microphone.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int voiceMicrophone = -1;
                if (value.equalsIgnoreCase("ON"))
                    voiceMicrophone = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    voiceMicrophone = 0;
                info.voiceMicrophone=voiceMicrophone;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_ALL_MIRROR.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int allMirrorMode = -1;
                if (value.equalsIgnoreCase("ON"))
                    allMirrorMode = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    allMirrorMode = 0;
                info.allMirrorMode=allMirrorMode;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_Vertical_FLIP.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int verticalMirrorMode = -1;
                if (value.equalsIgnoreCase("ON"))
                    verticalMirrorMode = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    verticalMirrorMode = 0;
                info.verticalMirrorMode=verticalMirrorMode;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_FileDuration.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.recordFileDurationOptions, value);
                info.recordFileDuration = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Volgate_level_items.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.voltageOptions, value);
                info.voltageIndex = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Voice_Tone.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int toneSwitch = -1;
                if (value.equalsIgnoreCase("ON"))
                    toneSwitch = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    toneSwitch = 0;
                info.toneSwitch = toneSwitch;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Voice_StartUp.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int startupVoiceSwitch = -1;
                if (value.equalsIgnoreCase("ON"))
                    startupVoiceSwitch = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    startupVoiceSwitch = 0;
                info.startupVoiceSwitch = startupVoiceSwitch;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Voice_Ctrl_Switch.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int voiceCtrlSwitch = -1;
                if (value.equalsIgnoreCase("ON"))
                    voiceCtrlSwitch = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    voiceCtrlSwitch = 0;
                info.voiceCtrlSwitch= voiceCtrlSwitch;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_DisplayMode.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.displayModeOptions, value);
                info.displayMode = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Device_ScreenLight.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.screenLightOptions, value);
                info.screenLight = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Voice_SpeakerLevel.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // Speaker level is matched with indexOfIntRang and the flag true rather than an
                // exact match, and its result is stored as is.
                int index = DeviceParamInfo.indexOfIntRang(info.voiceSpeakerOptions, value, true);
                info.voiceSpeaker = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_Watermark.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int videoOsd = -1;
                if (value.equalsIgnoreCase("ON"))
                    videoOsd = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    videoOsd = 0;
                info.videoOsd=videoOsd;
            }
        }

        // This value is read by a fixed key rather than through a menu command. Only ON gives 1;
        // OFF and any other text give -1, not 0.
        value = keyMap.get("Camera.Menu.DisplayLiveOSD".toLowerCase());
        if (!StringUtils.isEmpty(value)) {
            int displayLiveOSD = -1;
            if (value.equalsIgnoreCase("ON"))
                displayLiveOSD = 1;
            info.displayLiveOSD = displayLiveOSD;
        }

        cgi = cmdMap.get(AbsApi.Config_Video_Watermark_Items.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.videoOsdItemOptions, value);
                info.videoOsdItem = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_Emr_Rec_Lock.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // Anything other than ON, including unknown text, counts as 0 here.
                info.emrRecLockSwitch = value.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_PowerOff_Delay.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.autoPowerOffDurationOptions, value);
                info.autoPowerOffDuration = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Parking_Guard.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int parkProtect = -1;
                if (value.equalsIgnoreCase("ON"))
                    parkProtect = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    parkProtect = 0;
                info.parkProtect = parkProtect;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Parking_RecFrame.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.timelapseRecFrameRate = DeviceParamInfo.indexOf(info.timelapseRecFrameRateOptions, value);
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Motion_Detect.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.motionDetect = DeviceParamInfo.indexOf(info.motionDetectOptions, value);
            }
        }
        cgi = cmdMap.get(AbsApi.Config_Parking_DurationLimit.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.timelapseRecDuration = DeviceParamInfo.indexOf(info.timelapseRecDurationOption, value);
            }
        }
        cgi = cmdMap.get(AbsApi.Config_Parking_Mode.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.parkMode = DeviceParamInfo.indexOf(info.parkModeOptions, value);
            }
        }
        cgi = cmdMap.get(AbsApi.Config_UNIT_SPEED.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int sp = DeviceParamInfo.indexOf(info.speedUnitOptions, value);
                info.speedUnit = sp;

                // The label at the same index as the option becomes the app-wide speed unit. The
                // config is saved only when the label differs, ignoring case, so repeated replies
                // cause no writes. An unknown unit (-1) leaves the app setting alone.
                if (sp >= 0) {
                    String unit = info.speedUnitLabels[sp];
                    if (!StringUtils.isEmpty(unit) && !unit.equalsIgnoreCase(DalterexSDK.configMgr.config.getSpeedUnit())) {
                        DalterexSDK.configMgr.config.setSpeedUnit(unit);
                        DalterexSDK.configMgr.configDao.save(DalterexSDK.configMgr.config);
                    }
                }
            }
        }
        cgi = cmdMap.get(AbsApi.Manage_Wifi_Password.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // The device is saved only when the password text changed; a null stored password
                // counts as a change.
                if(!value.equals(dev.wifiPwd)){
                    dev.wifiPwd=value;
                    DalterexSDK.getModule(CameraService.class).devDao.save(dev);
                }
            }
        }


        cgi = cmdMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY.name());
        CgiCommand cgiS1 = cmdMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY1.name());
        if ((cgi != null && !StringUtils.isEmpty(cgi.property)) || (cgiS1 != null && !StringUtils.isEmpty(cgiS1.property))) {
            // The SD state is refreshed from this reply only while the card state is 0; other
            // states are not refreshed by this pass.
            if(dev.status.sdcardState==0) {
                updateSdCard(dev, keyMap);
            }
        }

        cgi = cmdMap.get(AbsApi.Config_HeadLight_Alert.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            Logger.w("MStarDeviceMsgHelper","Config_HeadLight_Alert value = " + value );
            if (!StringUtils.isEmpty(value)) {
                int headLightAlert = -1;
                if (value.equalsIgnoreCase("ON"))
                    headLightAlert = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    headLightAlert = 0;
                info.headLightAlert = headLightAlert;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Format_Alert.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            Logger.w("MStarDeviceMsgHelper","Config_Format_Alert value = " + value );
            if (!StringUtils.isEmpty(value)) {
                int formatAlert = -1;
                if (value.equalsIgnoreCase("ON"))
                    formatAlert = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    formatAlert = 0;
                info.formatAlert = formatAlert;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Driving_Fatigue.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int index = DeviceParamInfo.indexOf(info.drivingFatigueDurationOptions, value);
                info.drivingFatigueDuration = index;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_PHONE_SYNC_DATE.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int phoneSyncDate = -1;
                if (value.equalsIgnoreCase("ON"))
                    phoneSyncDate = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    phoneSyncDate = 0;
                info.phoneSyncDateSwitch = phoneSyncDate;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Microphone_Record_Sentivity.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int idx=DeviceParamInfo.indexOf(info.micSensitivityOptions, value);
                info.micSensitivity = idx;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Tilt_Snapshoot.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int tiltSnapshootSwitch = -1;
                if (value.equalsIgnoreCase("ON"))
                    tiltSnapshootSwitch = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    tiltSnapshootSwitch = 0;
                info.tiltSnapshootSwitch = tiltSnapshootSwitch;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_ALARM_SpeedCam.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int speedSnapshotSwitch = -1;
                if (value.equalsIgnoreCase("ON"))
                    speedSnapshotSwitch = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    speedSnapshotSwitch = 0;
                info.speedSnapshotSwitch = speedSnapshotSwitch;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Enable_external_storage.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int externalRecSwitch = -1;
                if (value.equalsIgnoreCase("ON"))
                    externalRecSwitch = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    externalRecSwitch = 0;
                info.externalRecSwitch = externalRecSwitch;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_EDOG_SWITCH.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int edogSwitch = -1;
                if (value.equalsIgnoreCase("ON"))
                    edogSwitch = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    edogSwitch = 0;
                info.edogSwitch = edogSwitch;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Time_Zone.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int timeZone = DeviceParamInfo.indexOf(info.timeZoneOptions,value);
                info.timeZone = timeZone;
            }
        }
        cgi = cmdMap.get(AbsApi.Basic_Device_SetTimeFormat.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int timeFormatIdx = DeviceParamInfo.indexOf(info.timeFormatOptions,value);
                info.timeFormat = timeFormatIdx;
                // 更新app的时间格式设置
                if(DalterexSDK.appMode==AppMode.theta){
                    // In theta mode, the app time format follows the device. An index i above 0
                    // picks entry i-1 of getTimeFormates, and 0 or -1 sets an empty string. For
                    // example, index 2 selects entry 1.
                    DalterexSDK.configMgr.setTimeFormat(timeFormatIdx > 0 ? (String)DalterexSDK.configMgr.getTimeFormates().get(timeFormatIdx - 1) : "");
                }
            }
        }
        cgi = cmdMap.get(AbsApi.Config_Device_ScreenSaverMode.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int screenSaverMode = DeviceParamInfo.indexOf(info.screenSaverModeOptions,value);
                info.screenSaverMode = screenSaverMode;
            }
        }
        cgi = cmdMap.get(AbsApi.Config_Scene.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int scene = DeviceParamInfo.indexOf(info.sceneOptions,value);
                info.scene = scene;
            }
        }

        cgi = cmdMap.get(AbsApi.Config_Video_color.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.videoColor = DeviceParamInfo.indexOf(info.videoColorOptions,value);
            }
        }

        cgi = cmdMap.get(AbsApi.Basic_Device_SetLanguage.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.language = DeviceParamInfo.indexOf(info.languageOptions,value);
            }
        }
        //语音截图
        cgi = cmdMap.get(AbsApi.Config_VOICE_GESTURE_SNAPSHOT.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                int snapshotVoiceGestureSwitch = -1;
                if (value.equalsIgnoreCase("ON"))
                    snapshotVoiceGestureSwitch = 1;
                else if (value.equalsIgnoreCase("OFF"))
                    snapshotVoiceGestureSwitch = 0;
                info.snapshotVoiceGestureSwitch = snapshotVoiceGestureSwitch;
            }
        }

        // Each generic setting uses its title, lower-cased, as the key. applySetting ignores
        // titles that are absent from the reply.
        if(DalterexSDK.settingTable!=null){
            for(SettingItem cmd:DalterexSDK.settingTable.settings.values()){
                String val = keyMap.get(cmd.title.toLowerCase());
                applySetting(dev, val, cmd);
            }
        }

        // A menu of type EDogMenu carries a second settings table, which is handled the same way.
        if(dev.cmdMap instanceof EDogMenu){
            EDogMenu eDogMenu=(EDogMenu) dev.cmdMap;
            if(eDogMenu.eDogSender!=null){
                for(SettingItem cmd: eDogMenu.eDogSender.settings.values()){
                    String val = keyMap.get(cmd.title.toLowerCase());
                    applySetting(dev, val, cmd);
                }
            }
        }


        // This runs late, so it sees this reply's values. updateStreamType, which stores originAv
        // and originCamId, is not called from this method.
        String rearStatus = keyMap.get("Camera.Menu.RearStarus".toLowerCase());
        if (!StringUtils.isEmpty(rearStatus)) {
            updateCamStatus(dev,keyMap);
        }

        cgi = cmdMap.get(AbsApi.Config_Rear_Mirror.name());
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            // This step needs more than one camera option, which updateCamStatus above may have
            // set; with a single camera the old value stays. 01 gives 1, 11 gives 0, and other
            // text or null gives -1.
            if (info.camNumOptions != null && info.camNumOptions.length > 1) {
                int rearMirror = -1;
                if ("01".equals(value))
                    rearMirror = 1;
                else if ("11".equals(value))
                    rearMirror = 0;
                info.rearMirror = rearMirror;
            }
            // This is logged whenever the command exists, even when no value was applied.
            Logger.w("MStarDeviceMsgHelper","Config_Rear_Mirror value = " + value + ", info.rearMirror = " + info.rearMirror);
        }

        // This only fills a version that is still empty; updateDeviceInfo at the start may already
        // have set it through updateVersion.
        if(StringUtils.isEmpty(dev.version)) {
            value = keyMap.get("Camera.menu.FWversion".toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                dev.version = SocUtils.stripModelSuffix(dev, value);
                DalterexSDK.getModule(CameraService.class).devDao.save(dev);
            }
        }

        String streamTransport = keyMap.get("Camera.Preview.RTSP.over".toLowerCase());
        if (!StringUtils.isEmpty(streamTransport)) {
            Logger.w("MStarDeviceMsgHelper","Camera.Preview.RTSP.over = " + streamTransport);
            // tcp is stored in the case the device sent it. Any other transport text becomes udp.
            if (streamTransport.equalsIgnoreCase("tcp"))
                dev.streamTransport = streamTransport;
            else
                dev.streamTransport = "udp";
        }

        // Both fields are overwritten on every pass, and become null when their keys are absent.
        info.iccid=keyMap.get("Camera.Menu.ICCID".toLowerCase());
        info.imei=keyMap.get("Camera.Menu.IMEI".toLowerCase());
        // The QR step runs only when both ICCID and IMEI are present.
        boolean needCheckIccidAndImeiAsCanQRcode=!StringUtils.isEmpty(info.iccid)&&(!StringUtils.isEmpty(info.imei));

        if(needCheckIccidAndImeiAsCanQRcode){
            // The local file name is built from the IMEI. The canonical-path check below keeps it
            // in the skin folder, and a path that resolves anywhere else is only logged.
            String qrCodePath=StorageMgr.APP_SKIN_RES_PATH+info.imei+"-xiaochengxu.bmp";
            File localFile=new File(qrCodePath);
            if(!isInSkinFolder(localFile)){
                Logger.w("MStarDeviceMsgHelper","QR code path outside skin folder: " + qrCodePath);
            }else if(!localFile.exists()) {
                // The file is downloaded from the device's own address only when no local copy
                // exists; an existing file is reused as is.
                String qrCodeUrl = "http://" + dev.ipAddrStr + "/QR_small_routine.bmp";
                FileDownloader fileDownloader = new FileDownloader();
                try {
                    fileDownloader.download(qrCodeUrl, localFile, null, false);
                    if (localFile.exists()) {
                        // 文件过小视为无效下载
                        if (localFile.length() < 1000) {
                            // For example, a 600-byte result is deleted and xiaoCHXLocalPath stays
                            // unset, so a later pass tries the download again.
                            localFile.delete();
                        } else {
                            info.xiaoCHXLocalPath = qrCodePath;
                        }
                    }
                } catch (IOException e) {
                    // A failed download is logged and no path is recorded, so a later pass
                    // retries.
                    Logger.error("MStarDeviceMsgHelper", e);
                }
            }else{
                // The path is recorded only after the folder check, so a reused file is also known
                // to sit in the skin folder.
                info.xiaoCHXLocalPath = qrCodePath;
            }
        }
    }

    /**
     * Returns true only when the file's canonical parent equals the canonical parent of a probe
     * file built the same way as the QR path but without an IMEI. An IMEI holding separators or ..
     * changes the parent, which gives false. An IOException during canonicalisation also gives
     * false.
     */
    private static boolean isInSkinFolder(File file) {
        try {
            File folder = new File(StorageMgr.APP_SKIN_RES_PATH + "-xiaochengxu.bmp").getCanonicalFile().getParentFile();
            File parent = file.getCanonicalFile().getParentFile();
            return folder != null && folder.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores the EDog version and saves the device only when the key is present and non-empty.
     */
    public void updateEdogVersion(Device dev, Map<String,String> keyMap){
        String value = keyMap.get("Camera.Menu.EdogVersion".toLowerCase());
        if (!StringUtils.isEmpty(value)) {
            dev.setEdogVersion(value);
            DalterexSDK.getModule(CameraService.class).devDao.save(dev);
        }
    }

    /**
     * 更新Capacity标志
     * @param dev
     */
    public void updateCapability(Device dev,Map<String,String> keyMap){
        // The capability command is expected in the menu, because its property is read directly.
        // If the key is absent from the reply, null is passed to parseCapacityFlags.
        CgiCommand cgi = dev.cmdMap.getItems().get(AbsApi.Basic_Device_GetCapability.name());
        String value = keyMap.get(cgi.property.toLowerCase());
        SocUtils.parseCapacityFlags(dev, value);
    }

    /**
     * 更新设备GPS
     * @param dev
     * @param keyMap
     * @param msg
     */
    public void updateGps(Device dev, Map<String,String> keyMap, TransportMsg msg){
        // Nothing happens when the menu has no realtime GPS command. An empty value marks the
        // transport message as failed with code -1, so msg must not be null in that case. An
        // invalid fix is dropped silently, changing neither the status nor the reference point.
        CgiCommand cgi = dev.cmdMap.getItems().get(AbsApi.DEV_GET_REALTIME_GPS_POS.name());
        String value;
        GpsInfo gps;
        if (cgi != null && !StringUtils.isEmpty(cgi.property)) {
            value = keyMap.get(cgi.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {

                // The new fix is built against the last accepted point, which is held on this
                // instance.
                gps=new GpsInfo(value, this.lastGpsPoint);
                if(gps.isValid()){
                    // -99 is the initial status. The first valid fix adopts its status and posts
                    // it, and the change check below then sees equal values and posts nothing.
                    if (dev.status.gpsStatus == -99) {
                        dev.status.gpsStatus = gps.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg<Integer>(589831, dev.status.gpsStatus));
                    }
                    // A later status change posts the whole GpsInfo, not just the status.
                    if(dev.status.gpsStatus!=gps.gpsStatus){
                        dev.status.gpsStatus=gps.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg<Object>(265731,gps));
                    }
                    // Only fixes that GpsUtil judges a significant move become the new reference
                    // point and are posted; small moves leave lastGpsPoint where it was.
                    if(GpsUtil.isSignificantMove(gps)){
                        this.lastGpsPoint=gps;
                        EventBus.getDefault().post(new CameraEBusMsg<Object>(265729,gps));
                    }
                }
            }else {
                msg.code = -1;
            }
        }
    }

    /**
     * 更新设备信息
     * @param dev
     * @param keyMap
     */
    public void updateDeviceInfo(Device dev, Map<String,String> keyMap){

        // Copies the version, GPS id, customer model and version, and the EDog and radar
        // identifiers from the reply, each only when non-empty. The device is saved at the end
        // even when nothing changed.
        String innerDevid=keyMap.get("Camera.Menu.devid".toLowerCase());
        String innerGpsid=keyMap.get("Camera.Menu.gpsid".toLowerCase());
        String customId=keyMap.get("Camera.Menu.CustomerId".toLowerCase());
        String customVersion=keyMap.get("Camera.Menu.CustomerVersion".toLowerCase());
        String edogModel=keyMap.get("Camera.Menu.DataModel".toLowerCase());
        String edogVersion=keyMap.get("Camera.Menu.DataVersion".toLowerCase());
        String radarModel=keyMap.get("Camera.Menu.RadarModel".toLowerCase());
        String radarVersion=keyMap.get("Camera.Menu.RadarVersion".toLowerCase());

        //版本
        updateVersion(dev,keyMap);

        if (!StringUtils.isEmpty(innerGpsid)) {
            dev.setGpsid(innerGpsid);
        }

        if (!StringUtils.isEmpty(customId)) {
            dev.setInnerModel(customId);
        }
        // A customer version that arrives without a customer id uses the device's model as the
        // inner model.
        if (!StringUtils.isEmpty(customVersion)) {
            dev.setInnerVersion(customVersion);
            if(StringUtils.isEmpty(customId)){
                dev.setInnerModel(dev.model);
            }
        }

        // edog版本
        if (!StringUtils.isEmpty(edogModel)) {
            dev.setEdogModel(edogModel);
        }
        if (!StringUtils.isEmpty(edogVersion)) {
            dev.setEdogVersion(edogVersion);
        }

        // 雷达版本
        if (!StringUtils.isEmpty(radarModel)) {
            dev.setRadarModel(radarModel);
        }
        if (!StringUtils.isEmpty(radarVersion)) {
            dev.setRadarVersion(radarVersion);
        }
        DalterexSDK.getModule(CameraService.class).devDao.save(dev);
    }

    /**
     * Reads FWVersion, falling back to DevInfo.ver when it is empty or 0001, and strips the model
     * suffix. The device is saved only when the result is non-empty and differs from the current
     * version, ignoring case. For example, an FWVersion of 0001 with DevInfo.ver present takes
     * DevInfo.ver.
     */
    public final void updateVersion(Device dev,Map<String,String> keyMap)  {
        String version = keyMap.get("Camera.Menu.FWVersion".toLowerCase());
        if (StringUtils.isEmpty(version) || "0001".equals(version)) {
            version = keyMap.get("Camera.Menu.DevInfo.ver".toLowerCase());
        }
        if (!StringUtils.isEmpty(version)) {
            version=SocUtils.stripModelSuffix(dev,version);
            if (!StringUtils.isEmpty(version) && !version.equalsIgnoreCase(dev.version)) {
                dev.setVersion(version);
                DalterexSDK.getModule(CameraService.class).devDao.save(dev);
            }
        }
    }

    /**
     * Parses the eMMC status. NORMAL gives state 0 and NEED_FORMAT gives 9, and both build a
     * two-entry storage list. FORMAT_ING gives 13, and any other non-empty text gives 99 and
     * clears multi-storage. An empty value changes nothing, and an absent command returns at once.
     */
    public void updateEmmcStatus(Device dev, Map<String,String> keyMap){
        SettingsModel commandSet = dev.cmdMap;
        Map<String, CgiCommand> cmdMap = commandSet.getItems();
        String value;

        CgiCommand cgi = cmdMap.get(AbsApi.DEV_EMMC_STATUS_QUERY.name());
        if(cgi == null){
            return ;
        }

        value = keyMap.get(cgi.property.toLowerCase());

        DeviceSdCard emmc;
        DeviceSdCard tf;
        if(!StringUtils.isEmpty(value)){
            if(value.equalsIgnoreCase("EMMC_NORMAL") || value.equalsIgnoreCase("EMMC_NEED_FORMAT")){
                dev.status.emmcState= 0;
                if (value.equalsIgnoreCase("EMMC_NEED_FORMAT")) {
                    dev.status.emmcState = 9;
                }

                // The TF card comes first, with index 0. It copies the SD capacity and free space
                // set by updateSdCard, so its figures are only as recent as the last SD reply.
                List<DeviceSdCard> cardlist = new ArrayList<DeviceSdCard>();

                tf = new DeviceSdCard();
                tf.name="TF Card";
                tf.index="0";
                tf.sdCapacity = dev.sdCapacity;
                tf.sdFree = dev.params.sdFree;
                tf.sdUsed=tf.sdCapacity-tf.sdFree;
                tf.type = "1";
                emmc = new DeviceSdCard();
                emmc.name="EMMC";
                emmc.index="1";
                emmc.type = "0";
                cardlist.add(tf);
                cardlist.add(emmc);

                dev.params.storageList = cardlist;
                // isCanCopy is set whenever the eMMC is present, including when it needs
                // formatting.
                dev.params.isCanCopy=true;

                String emmccapacity=keyMap.get("Camera.Menu.EmmcInfo.LifeTimeTotal".toLowerCase());
                String emmcfreesize=keyMap.get("Camera.Menu.EmmcInfo.RemainLifeTime".toLowerCase());
                // Sizes are text with a trailing unit letter: M multiplies by 1048576 and any
                // other letter by 1073741824. For example, 512M gives 536870912 and 32G gives
                // 34359738368. A malformed size is swallowed and leaves the remaining eMMC figures
                // at their defaults.
                if(!StringUtils.isEmpty(emmccapacity)&&!StringUtils.isEmpty(emmcfreesize)){
                    try {
                        // 末位字符为单位：M 或 G
                        String tempunit = emmccapacity.substring(emmccapacity.length()-1);
                        emmc.sdCapacity = (long) (Float.valueOf(emmccapacity.substring(0,emmccapacity.length()-1)) * (tempunit.equalsIgnoreCase("M")?(1024 * 1024):(1024 * 1024 * 1024)));
                        tempunit = emmcfreesize.substring(emmcfreesize.length()-1);
                        emmc.sdFree =(long) (Float.valueOf(emmcfreesize.substring(0,emmcfreesize.length()-1)) * (tempunit.equalsIgnoreCase("M")?(1024 * 1024):(1024 * 1024 * 1024)));
                        emmc.sdUsed = emmc.sdCapacity - emmc.sdFree;
                    } catch (Exception e) { }
                }
                // Options and labels follow list order, giving options {0, 1} and labels {TF Card,
                // EMMC}.
                dev.params.sdcardOptions=new String[cardlist.size()];
                dev.params.sdcardLabels=new String[cardlist.size()];
                for(int index = 0; index <cardlist.size(); index++){
                    DeviceSdCard card=cardlist.get(index);
                    dev.params.sdcardOptions[index]=card.index;
                    dev.params.sdcardLabels[index]=card.name;
                }
            }else if(value.equalsIgnoreCase("EMMC_FORMAT_ING")){
                dev.status.emmcState=13;
            }else{
                dev.status.emmcState= 99;
                dev.params.cleanMultiStorage();
            }
        }
    }

    /**
     * Updates the recording state, the default camera choice and, for the MailBox_2 request, the
     * SD card state. A record status of Recording starts recording info, and any other non-empty
     * text stops it.
     */
    public void updateRecordStatus(AbsApi api, Device dev, Map<String,String> keyMap) {
        SettingsModel commandSet = dev.cmdMap;
        Map<String, CgiCommand> cmdMap = commandSet.getItems();
        String value;
        //更新录像状态
        value = keyMap.get("Camera.Preview.MJPEG.status.record".toLowerCase());
        if (!StringUtils.isEmpty(value)) {
            if(value.equalsIgnoreCase("Recording")){
                dev.recordInfo.started();
            }else{
                dev.recordInfo.stoped();
            }
        }

        value = keyMap.get("Camera.Preview.MJPEG.status.ahd_one".toLowerCase());
        // When ahd_one is Standby, a -1 camera index becomes 0 and null camera options are taken
        // from the SwitchCamera command.
        if("Standby".equalsIgnoreCase(value)){
            DeviceParamInfo info = dev.params;
            if(info.camNumIndex==-1){
                info.camNumIndex=0;
            }
            if(info.camNumOptions ==null){
                info.camNumOptions =cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).values;
            }
        }

        if (api == AbsApi.Basic_Msg_MailBox_2) {
            // The name info here holds the mailbox command, not the device params.
            CgiCommand info = dev.cmdMap.getItems().get(AbsApi.Basic_Msg_MailBox_2.name());
            if(info!=null&&info.property!=null){
                value = keyMap.get(info.property.toLowerCase());
            }else{
                value="";
            }
            // Falls back to CardStatus when the mailbox property is absent or gives an empty
            // value.
            if(StringUtils.isEmpty(value)){
                value=keyMap.get("Camera.Menu.CardInfo.CardStatus".toLowerCase());
            }

            String emmccapacity=keyMap.get("Camera.Menu.CardInfo.LifeTimeTotal".toLowerCase());

            if (!StringUtils.isEmpty(value) || !StringUtils.isEmpty(emmccapacity)) {

                // The state is decided in order. NONE gives 99. A value found within the joined
                // status text gives 12; this is a substring test, so FORMAT_ING matches and so
                // does a fragment such as FORMAT. Otherwise a capacity entry gives 0. If nothing
                // fits, the state is kept.
                int oldSDCardState = dev.status.sdcardState;
                //更新SD卡状态
                if ("NONE".equalsIgnoreCase(value)) {//无卡
                    dev.status.sdcardState = 99;
                } else if (!StringUtils.isEmpty(value) && "NEED_FORMAT|FORMAT_ING|FORMAT_FAILED|CARD_ERROR".contains(value.toUpperCase())) {
                    dev.status.sdcardState = 12;
                } else if(!StringUtils.isEmpty(emmccapacity)){
                    dev.status.sdcardState = 0;
                }
                // Only a change in state triggers a reaction. If storage is no longer OK,
                // recording stops, and the OK flag is posted in either case.
                if (oldSDCardState != dev.status.sdcardState) {
                    boolean isOk=dev .status.isStorageOk();
                    if(!isOk){
                        dev.recordInfo.stoped();
                    }

                    EventBus.getDefault().post(new CameraEBusMsg<Object>(589832,isOk));
                }
            }
        }
    }

    /**
     * Refreshes the SD state and sizes. The first SD status command is used, or the second when
     * the first is absent; with neither, nothing happens. on, ready and NORMAL give 0, FORMAT_ING
     * gives 13, and other non-empty text gives 99. An event carrying isStorageCanWork is posted
     * only when the state changed.
     */
    public void updateSdCard(Device dev, Map<String,String> keyMap) {
        SettingsModel commandSet = dev.cmdMap;
        Map<String, CgiCommand> cmdMap = commandSet.getItems();
        String value;

        CgiCommand cgi;
        cgi = cmdMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY.name());
        if(cgi == null){
            cgi = cmdMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY1.name());
            if(cgi == null){
                return ;
            }
        }

        int oldSDCardState = dev.status.sdcardState;
        value = keyMap.get(cgi.property.toLowerCase());
        if (!StringUtils.isEmpty(value)) {
            if (value.equalsIgnoreCase("on") || value.equalsIgnoreCase("ready")
                    || value.equalsIgnoreCase("NORMAL") || value.equalsIgnoreCase("READY")) {
                dev.status.sdcardState = 0;
            } else if (value.equalsIgnoreCase("FORMAT_ING")) {
                dev.status.sdcardState = 13;
            } else {
                dev.status.sdcardState = 99;
            }
        }
        String Rtos1ChangeBugTemp1 = keyMap.get("Camera.Menu.CardInfo.LifeTimeTotal".toLowerCase());
        String Rtos1ChangeBugTemp2 = keyMap.get("Camera.Menu.CardInfo.RemainLifeTime".toLowerCase());
        // Sizes use the same trailing-unit format as the eMMC figures; for example, 29.5G gives
        // 31675383808 bytes. A successful parse forces state 0 even after a 99 above. A malformed
        // size is swallowed, and the state from the status text is kept.
        if (!StringUtils.isEmpty(Rtos1ChangeBugTemp1) && !StringUtils.isEmpty(Rtos1ChangeBugTemp2)) {
            try {
                String capacityUnit = Rtos1ChangeBugTemp1.substring(Rtos1ChangeBugTemp1.length()-1);
                dev.sdCapacity = (long) (Float.valueOf(Rtos1ChangeBugTemp1.substring(0,Rtos1ChangeBugTemp1.length()-1)) * (capacityUnit.equalsIgnoreCase("M") ? (1024*1024) : (1024 * 1024 * 1024)));
                String freeUnit = Rtos1ChangeBugTemp2.substring(Rtos1ChangeBugTemp2.length()-1);
                dev.params.sdFree = (long) (Float.valueOf(Rtos1ChangeBugTemp2.substring(0,Rtos1ChangeBugTemp2.length()-1)) * (freeUnit.equalsIgnoreCase("M") ? (1024*1024) : (1024 * 1024 * 1024)));
                dev.status.sdcardState = 0;
            } catch (Exception e) { }
        }
        if(oldSDCardState != dev.status.sdcardState  ) {
            EventBus.getDefault().post(new CameraEBusMsg<Object>(589832, dev.status.isStorageCanWork()));
        }
    }

    /**
     * Builds the record-resolution choices from a comma-separated list, returning at once when the
     * capability command is absent. Empty entries are skipped but keep their positions, so
     * 1080P,,720P gives 720P index 2, while the labels keep all three raw entries. Trailing empty
     * entries are dropped by split.
     */
    public void updateResolutionCapability(Device dev ,Map<String,String> keyMap) {
        SettingsModel commandSet = dev.cmdMap;
        Map<String, CgiCommand> cmdMap = commandSet.getItems();
        String value;
        CgiCommand cgi = cmdMap.get(AbsApi.Config_Video_RecordResolution_Capability.name());
        
        if(cgi == null){
            return ;
        }

        value = keyMap.get(cgi.property.toLowerCase());
        if(!StringUtils.isEmpty(value)){
            String[] values = value.split(",");
            List<DeviceParamInfo.RecordResolutionInfo> recordlist = new ArrayList<DeviceParamInfo.RecordResolutionInfo>();
            DeviceParamInfo.RecordResolutionInfo info;
            for(int index = 0; index <values.length; index++){
                if(StringUtils.isEmpty(values[index])){
                    continue;
                }
                info = new DeviceParamInfo.RecordResolutionInfo();
                info.name = values[index];
                info.index = index;
                recordlist.add(info);
            }
            dev.params.videoGraphicQCOptions=recordlist;
            dev.params.videoGraphicQCLabels=values;
        }
    }

    /**
     * Selects the option whose name matches, ignoring case. With no match, the current selection
     * is kept, or the first option is taken when none was set. An empty list changes nothing.
     */
    public void selectRecordResolution(String option, DeviceParamInfo info){
        DeviceParamInfo.RecordResolutionInfo tempInfo;
        if(info.videoGraphicQCOptions.size() >0){
            for(int index=0; index < info.videoGraphicQCOptions.size();index++){
                tempInfo= info.videoGraphicQCOptions.get(index);
                if(tempInfo.name.equalsIgnoreCase(option)){
                    info.videoGraphicQC=tempInfo;
                    break;
                }
            }
            if( info.videoGraphicQC == null){
                info.videoGraphicQC=info.videoGraphicQCOptions.get(0);
            }
        }
    }
}
