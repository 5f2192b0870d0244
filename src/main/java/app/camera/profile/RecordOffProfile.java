/*
 * Configures a camera menu whose record switch sends recordoff or recordon. On top of the base
 * menu, init adds that switch plus front and rear album listings, sound, G-sensor, power-off
 * delay, screen timeout and reset commands. onInit passes the mirror, display-mode and
 * startup-voice keys to DeviceChecker without calling the base onInit.
 */
package app.camera.profile;

import com.dalterex.app.core.custom.api.AbsApi;

import app.camera.router.DeviceChecker;
import app.menu.CameraMenu;
import app.menu.CgiCommand;

public class RecordOffProfile extends CameraMenu {

    @Override
    public void onInit(){
        DeviceChecker.apply(items,AbsApi.Config_Video_ALL_MIRROR);
        DeviceChecker.apply(items,AbsApi.Config_Video_DisplayMode);
        DeviceChecker.apply(items,AbsApi.Config_Voice_StartUp);
    }
    @Override
    public void init(){
        // Unlike OuliProfile.init, this init does not call onInit itself.
        super.init();

        // Passes null where other commands name a Camera.Menu property; the two state values are
        // recordoff first, then recordon.
        items.put(AbsApi.Media_Video_SetRecordStatus.name(),new CgiCommand("set&property=Video&value=",null,new String[]{"recordoff","recordon"}));

        items.put(AbsApi.Album_Event_FileList.name(),new CgiCommand("dir&property=Event&format=all"));
        items.put(AbsApi.Album_Photo_FileList.name(),new CgiCommand("dir&property=Photo&format=all"));
        // Normal recordings are listed under the Video folder here, not Normal as in OuliProfile.
        items.put(AbsApi.Album_Video_FileList.name(),new CgiCommand("dir&property=Video&format=all"));
        items.put(AbsApi.Album_Park_FileList.name(),new CgiCommand("dir&property=Parking&format=all"));

        items.put(AbsApi.Album_Event_Rear_FileList.name(),new CgiCommand("reardir&property=Event&format=all"));
        items.put(AbsApi.Album_Photo_Rear_FileList.name(),new CgiCommand("reardir&property=Photo&format=all"));
        items.put(AbsApi.Album_Video_Rear_FileList.name(),new CgiCommand("reardir&property=Video&format=all"));
        items.put(AbsApi.Album_Park_Rear_FileList.name(),new CgiCommand("reardir&property=Parking&format=all"));

        items.put(AbsApi.Config_Voice_Tone.name(),new CgiCommand("set&property=SoundIndicator&value=","Camera.Menu.SoundIndicator",new String[]{"OFF","ON"}));
        // The microphone setting has only its set command and property, with no option list.
        items.put(AbsApi.Config_Voice_Microphone.name(),new CgiCommand("set&property=Camera.Menu.SoundRecord&value=","Camera.Menu.SoundRecord"));

        // Values pair with titles by position, so LEVEL0 is shown as High here, while OuliProfile
        // shows LEVEL4 as High.
        items.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CgiCommand("set&property=GSensor&value=","Camera.Menu.GSensor",new String[]{"LEVEL0","LEVEL2","LEVEL4","OFF"},new String[]{"High","Middle","Low","Off"}));
        items.put(AbsApi.Config_PowerOff_Delay.name(),new CgiCommand("set&property=Camera.Menu.PowerOffDelay&value=","Camera.Menu.PowerOffDelay",new String[]{"OFF","5SEC","10SEC","30SEC"}));
        items.put(AbsApi.Config_Device_ScreenLight.name(),new CgiCommand("set&property=Camera.Menu.LCDPower&value=","Camera.Menu.LCDPower",new String[]{"1MIN","3MIN"}));

        items.put(AbsApi.Manage_Reset_Config.name(),new CgiCommand("set&property=FactoryReset&value=FactoryReset"));

    }


}
