/*
 * Capability profile that reuses the base option and parameter loaders with its own smaller
 * property ID table. Because initIds does not call the base version, every ID not set there stays
 * -1, and the base loaders skip that setting.
 */
package device.capability;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.TransportResult;

public class FenghangICatchCapability extends ICatchBaseCapability {
	public final String capabilityTag = "FenghangICatchCapability";

	public FenghangICatchCapability(Device device) {
		super(device);
	}
	
	@Override
	public void initIds() {
		gSensorId = 0x0000D7B2  ;
		parkProtectId = 0x0000D7B3  ;
		timelapseRecFrameRateId = 0x0000D7C5 ;
		voiceMicrophoneId = 0x0000D7B1 ;
		recordFileDurationId = 0x0000D725 ;

		camNumId = 0x0000D7C0 ;
		extraSwitchId = 0x0000D7C1 ;
		extraOptionId = 0x0000D7C2 ;
		extraOption2Id = 0x0000D7C3 ;
		extraId = 0x0000D7C3 ;
	}

	@Override
	public void populateWhiteBalanceLabels(Device device) {
	}

	@Override
	public void afterLoad(Device device) {
	}

	@Override
	public void populateOptions(Device device) {
		super.populateOptions(device) ;
	}

	@Override
	public TransportResult loadParams(Device device) {
		super.loadParams(device);
	
		// super.loadParams already ends with afterLoad, so the hook runs twice per load, and the
		// base result is dropped for a fresh TransportResult.
		afterLoad(device) ;
		return new TransportResult();
	}
	
	
}
