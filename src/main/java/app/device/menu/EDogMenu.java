/*
 * Extends the camera menu with eDog settings for devices whose sp field matches one fixed value,
 * ignoring case. loadMenu runs the base load first. It then downloads edogmenu.xml from the
 * device's IP, parses each menu element into a CgiCommand and files those commands into a separate
 * SettingsTable. Last, it downloads param_pvlt.txt and copies its machine_type into
 * device.edogModel. The three capability checks and onInit's removal of the record-resolution
 * command all test the same sp condition, so a device gets either all of this behaviour or none of
 * it.
 */
package app.device.menu;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.camera.router.DeviceChecker;
import app.detect.SettingsTable;
import app.menu.CameraMenu;
import app.menu.CgiCommand;
import utils.FileUtils;
import b7.Logger;
import util.StringUtils;
import com.dalterex.libs.transport.model.ParseResult;
import xml.XmlParser;
import download.FileDownloader;

/**
 * @Description edog setting
 */
public class EDogMenu extends CameraMenu {

    public static final String RUI_CAM_EDOG_SETTING_MENU_KEY = "setting.ruicam.edgo";

    /**
     * Holds the eDog commands apart from the main items map. It stays null until loadEDogCommands
     * finds at least one command, and a later load that finds none does not clear it.
     */
    public SettingsTable eDogSender;

    @Override
    public void onInit() {
        super.onInit();
        // Runs after the parent's setup so that the record-resolution command is taken out of
        // whatever the parent left in items; a null device keeps every command.
        if (device != null && "JIUDI".equalsIgnoreCase(device.sp)){
            DeviceChecker.removeApi(items, AbsApi.Config_Video_RecordResolution);
        }
    }

    @Override
    public void loadMenu(Device device) {
        super.loadMenu(device);
        // Both helpers read the device field rather than this parameter, and each returns early
        // unless that device passes the sp check.
        loadEDogCommands();
        checkEDogModel();
    }

    @Override
    public void addBaseSettings() {
        super.addBaseSettings();
        items.put(AbsApi.Media_Video_SetRecordStatus.name(), new CgiCommand("set&property=Video&value=",null,new String[]{"record","record"}));
        items.put(AbsApi.Manage_Sdcard_Format.name(), new CgiCommand("set&property=Camera.Menu.SD0&value=format"));
        items.put(AbsApi.Manage_Reset_Config.name(), new CgiCommand("set&property=FactoryReset&value=FactoryReset"));
        items.put(AbsApi.DEV_GET_EDOG_VERSION.name(), new CgiCommand("get&property=Camera.Menu.EdogVersion"));
        items.put(AbsApi.DEV_SEND_UPDATE_CMD.name(), new CgiCommand("set&property=UIMode&value=SD_UPDATE"));
        // Calling onInit last lets the sp-based removal act on everything put so far, including
        // the parent's base settings.
        onInit();
    }

    public final void loadEDogCommands() {
        if (!hasEDogSupport()) {
            return;
        }
        // This local map shadows the items field, so the downloaded commands are handed to
        // addSettingItem with eDogSender.settings as the target and the items field is not touched
        // here.
        Map<String, CgiCommand> items = loadEDogMenu(device);
        if (items == null || items.isEmpty()) {
            return;
        }
        Logger.info(tag, "load eDog cmd");
        eDogSender = new SettingsTable(device);
        for (CgiCommand item : items.values()) {
            addSettingItem(item, eDogSender.settings);
        }
    }

    /**
     * getMachineType
     */
    public final void checkEDogModel() {
        if (!canUpgradeEDog()) {
            return;
        }
        Logger.info(tag, "handleEDogVersionUpgradesTxt");
        // Removing any earlier copy first means a file read below can only come from this
        // download.
        String url = String.format("http://%s/param_pvlt.txt", device.ipAddrStr);
        File file = new File(StorageMgr.DEV_FILE_PATH + "param_pvlt.txt");
        if (file.exists()) {
            file.delete();
        }
        FileDownloader fileDownloader = new FileDownloader();
        if (fileDownloader.download(url, file)) {
            try {
                String download= FileUtils.readText(file.getAbsolutePath());
                if (!StringUtils.isEmpty(download)){
                    JSONObject jsonObject= new JSONObject(download);
                    // optString yields an empty string when machine_type is absent, so edogModel
                    // keeps its old value; a body that is not a JSON object throws and is only
                    // logged.
                    String modelName = jsonObject.optString("machine_type");
                    if (!StringUtils.isEmpty(modelName)) {
                        device.edogModel = modelName;
                    }
                }
            } catch (Exception e) {
                Logger.error(tag, e);
            }
        }
    }

    /**
     * Precondition: node must carry an id attribute, since it is read without a null check, and
     * loadEDogMenu filters for that. For id Mode, the command is built from setCommandTemplate
     * with Mode substituted, and its property becomes Camera.Menu.Mode.
     */
    public final CgiCommand parseEDogMenuItem(org.w3c.dom.Node node) {
        String id = node.getAttributes().getNamedItem("id").getNodeValue();
        CgiCommand mItem = new CgiCommand(String.format(setCommandTemplate, id));
        mItem.property = "Camera.Menu."+id;
        mItem.id = id;
        Logger.info(tag,"the eDog id is:"+id);
        NodeList subNodes = node.getChildNodes();
        if (subNodes != null && subNodes.getLength() > 0) {
            List<String> itemValues = new ArrayList<>();
            List<String> itemNames = new ArrayList<>();
            for (int index = 0; index < subNodes.getLength(); index++) {
                org.w3c.dom.Node subNode = subNodes.item(index);
                // Each child element with an id becomes one option: the id is the value sent and
                // the element text is its label, so an item with id A and text Auto adds value A
                // and label Auto. Text nodes and elements without an id are skipped.
                if (subNode instanceof Element) {
                    org.w3c.dom.Node idNode = subNode.getAttributes().getNamedItem("id");
                    if (idNode != null) {
                        String idValue = idNode.getNodeValue();
                        String nameValue = subNode.getTextContent();
                        itemValues.add(idValue);
                        itemNames.add(nameValue);
                        String nodeName = subNode.getNodeName();
                        // A description element is seen here only when it has an id, and it is
                        // then both stored as the description and counted as an option.
                        if (nodeName.equalsIgnoreCase("description")) {
                            mItem.description = subNode.getTextContent();
                        }
                    }
                }
            }
            // The title is read only when the menu node has child nodes, so a childless menu keeps
            // the constructor's title.
            org.w3c.dom.Node titleNode = node.getAttributes().getNamedItem("title");
            if (titleNode != null) {
                mItem.title = titleNode.getNodeValue();
            }
            if (itemValues.size() > 0) {
                // Only the exact pair ON then OFF, ignoring case, is reversed to OFF, ON; any
                // other list, such as OFF, ON, keeps document order. With no option children,
                // values and labels stay as the constructor left them.
                if (itemValues.size() == 2 && itemValues.get(0).equalsIgnoreCase("ON") && itemValues.get(1).equalsIgnoreCase("OFF")) {
                    mItem.values = new String[]{itemValues.get(1), itemValues.get(0)};
                    mItem.labels = new String[]{itemNames.get(1), itemNames.get(0)};
                } else {
                    mItem.values = itemValues.toArray(new String[]{});
                    mItem.labels = itemNames.toArray(new String[]{});
                }
            }
        }
        return mItem;
    }


    /**
     * Returns commands keyed by property in document order. It returns an empty map when the XML
     * parses but holds no usable menu element, and null when the download leaves no file, parsing
     * fails or an IOException is thrown.
     */
    public Map<String,CgiCommand> loadEDogMenu(Device device) {
        Logger.info(tag, "loadEDogSettingFromFile");
        String url = String.format("http://%s/edogmenu.xml", device.ipAddrStr);
        // The old copy is deleted so that a failed download shows up as a missing file rather than
        // as an earlier menu being parsed again.
        File menuFile = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.toFileName(url));
        if (menuFile.exists() && menuFile.isFile()) {
            menuFile.delete();
        }
        FileDownloader fileDownloader = new FileDownloader();
        try {
            fileDownloader.downloadFile(url, menuFile,null,false);
            if (menuFile.exists()) {
                Logger.info(tag, "parser AI menu file:" + menuFile.getAbsolutePath());
                // The parser is created once and then reused by later loads.
                if (menuParser == null) {
                    menuParser = new XmlParser();
                }
                ParseResult retCode = menuParser.parse(menuFile);
                if (retCode.isSuccess()) {
                    Map<String,CgiCommand> items = new LinkedHashMap<>();
                    // getElementsByTagName matches menu elements at any depth, nested ones
                    // included, in document order.
                    NodeList itemNodes = retCode.document.getElementsByTagName("menu");
                    if (itemNodes != null && itemNodes.getLength() > 0) {
                        for (int index = 0; index < itemNodes.getLength(); index++) {
                            org.w3c.dom.Node node = itemNodes.item(index);
                            org.w3c.dom.Node idNode = node.getAttributes().getNamedItem("id");
                            if (idNode != null) {
                                CgiCommand aiItem = parseEDogMenuItem(node);
                                // Two menus with the same id share a property key; the later one
                                // replaces the earlier but keeps the earlier one's position in the
                                // LinkedHashMap.
                                items.put(aiItem.property,aiItem);
                            }
                        }
                    }
                    return items;
                }
            }
        } catch (IOException e) {
            Logger.error(tag, e);
        }
        return null;
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public boolean usesMenuXml(){
        if (device != null && "JIUDI".equalsIgnoreCase(device.sp)){
            return true;
        }
        return false;
    }

    /**
     * A null device yields false here, as in usesMenuXml and canUpgradeEDog, which apply the same
     * sp test.
     */
    public boolean hasEDogSupport(){
        if (device != null && "JIUDI".equalsIgnoreCase(device.sp)){
            return true;
        }
        return false;
    }

    public boolean canUpgradeEDog(){
        if (device != null && "JIUDI".equalsIgnoreCase(device.sp)){
            return true;
        }
        return false;
    }


}
