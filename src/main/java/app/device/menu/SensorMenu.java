/*
 * Adds two sensor-level commands on top of the base camera menu and leaves loading to the parent.
 */
package app.device.menu;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.menu.CameraMenu;
import app.menu.CgiCommand;

/**
 *@description sensor menu
 *  1.Snapshot Sensor
 *  2.Parking Sensor
 */
public class SensorMenu extends CameraMenu {

    @Override
    public void init() {
        super.init();
        items.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CgiCommand("set&property=Gsensor&value=","Camera.Menu.Gsensor",new String[]{"High","Middle","Low","Off"}));
        // Values and labels differ here, with LEVEL2 sent for High down to OFF for OFF, while the
        // Gsensor command above passes no labels.
        items.put(AbsApi.Config_Parking_Sensor.name(),new CgiCommand("set&property=ParkingMonitor&value=","Camera.Menu.ParkingMonitor",
                new String[]{"LEVEL2","LEVEL1","LEVEL0","OFF"},new String[]{"High","Middle","Low","OFF"}));
    }


    @Override
    public void loadMenu(Device device) {
        super.loadMenu(device);
    }




}
