/*
 * Adjusts the base camera menu for MT28 devices, matching the model without regard to case.
 * loadMenu adds a record-status command whose two values are both record. onInit passes the
 * file-duration key to DeviceChecker and does not call the base onInit.
 */
package app.camera.profile;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.router.DeviceChecker;
import app.menu.CameraMenu;
import app.menu.CgiCommand;

public class Mt28Profile extends CameraMenu {

    @Override
    public void onInit(){
        // Reads the inherited device field, while loadMenu reads its parameter; a null model only
        // fails the match, since equalsIgnoreCase returns false for null.
        if("MT28".equalsIgnoreCase(device.getModel())){
            DeviceChecker.apply(items,AbsApi.Config_Video_FileDuration);
        }
    }
    @Override
    public void loadMenu(Device device) {
        super.loadMenu(device);
        if("MT28".equalsIgnoreCase(device.getModel())){
            items.put(AbsApi.Media_Video_SetRecordStatus.name(),new CgiCommand("set&property=Video&value=",null,new String[]{"record","record"}));
        }
    }


}
