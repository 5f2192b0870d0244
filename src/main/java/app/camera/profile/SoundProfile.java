/*
 * Configures a camera menu in which init adds sound indicator, clip length, exposure, G-sensor,
 * screen timeout and reset commands to the base menu. onInit passes the startup voice, screen
 * light, power-off delay and motion detection keys to DeviceChecker. The screen-light key appears
 * in both methods, so which one runs first decides what DeviceChecker sees for it.
 */
package app.camera.profile;

import com.dalterex.app.core.custom.api.AbsApi;

import app.camera.router.DeviceChecker;
import app.menu.CameraMenu;
import app.menu.CgiCommand;

public class SoundProfile extends CameraMenu {

    @Override
    public void onInit(){
        DeviceChecker.apply(items,AbsApi.Config_Voice_StartUp);
        DeviceChecker.apply(items,AbsApi.Config_Device_ScreenLight);
        DeviceChecker.apply(items,AbsApi.Config_PowerOff_Delay);
        DeviceChecker.apply(items,AbsApi.Config_Motion_Detect);
    }
    @Override
    public void init(){
        super.init();

        // Both values are record, so either state sends the same command.
        items.put(AbsApi.Media_Video_SetRecordStatus.name(),new CgiCommand("set&property=Video&value=",null,new String[]{"record","record"}));
        items.put(AbsApi.Config_Voice_Tone.name(),new CgiCommand("set&property=SoundIndicator&value=","Camera.Menu.SoundIndicator",new String[]{"OFF","ON"}));
        items.put(AbsApi.Config_Video_FileDuration.name(),new CgiCommand("set&property=VideoClipTime&value=","Camera.Menu.VideoClipTime",new String[]{"1MIN","2MIN","3MIN","5MIN"}));
        // Seventeen EV codes pair with titles by position; EVN150 at index 2 is shown as -1.5, and
        // EV0 at index 8 as +0.0.
        items.put(AbsApi.Config_Video_Exposure.name(),new CgiCommand("set&property=Camera.Menu.EV&value=","Camera.Menu.EV",new String[]{"EVN200","EVN167","EVN150","EVN133","EVN100","EVN067","EVN050","EVN033","EV0","EVP033","EVP050","EVP067","EVP100","EVP133","EVP150","EVP167","EVP200"},new String[]{"-2.0","-1.6","-1.5","-1.3","-1.0","-0.6","-0.5","-0.3","+0.0","+0.3","+0.5","+0.6","+1.0","+1.3","+1.5","+1.6","+2.0"}));
        // The G-sensor values here are words (HIGH, MIDDLE, LOW) rather than level numbers.
        items.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CgiCommand("set&property=GSensor&value=","Camera.Menu.GSensor",new String[]{"HIGH","MIDDLE","LOW","OFF"},new String[]{"High","Middle","Low","Off"}));
        items.put(AbsApi.Config_Device_ScreenLight.name(),new CgiCommand("set&property=LCDPower&value=","Camera.Menu.LCDPower",new String[]{"OFF","10SEC","30SEC","1MIN","3MIN"},new String[]{"Off","10Sec","30Sec","1Min","3Min"}));
        items.put(AbsApi.Manage_Reset_Config.name(),new CgiCommand("set&property=FactoryReset&value=FactoryReset"));
    }
}
