/*
 * Loads setting capabilities and current values from the device through ApiExecutor, then replaces
 * raw option labels with the app's own string arrays. The capability step runs the base class
 * loading first, then the capability and resolution requests, and ends with updateLabels, so the
 * labels are swapped only after those requests.
 */
package app.camera.router2;

import android.content.Context;

import w2.ApiExecutor;

import com.dalterex.app.core.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

public class NvtDeviceSettingRouter extends AbsDeviceSettingRouter {

	public NvtDeviceSettingRouter(Context context) {
		super(context);
	}

	@Override
	public void loadingSettingCapability(Device device) {
		super.loadingSettingCapability(device);
		DeviceParamInfo params = device.params;
		AbsApi ACap = AbsApi.Config_All_Capability;
		//retry once if the first request failed
		if (!ApiExecutor.execute(device, ACap).isSuccess()) {
			ApiExecutor.execute(device, ACap);
		}
		//get video resolution options
		ApiExecutor.execute(device, AbsApi.Config_Video_RecordResolution_Capability);
		updateLabels(device);
	}

	@Override
	public com.dalterex.libs.transport.model.ApiResult loadingSettingItems(Device device) {
		AbsApi AApi = AbsApi.Config_All_Items_Value;
		//retry once if the first request failed
		com.dalterex.libs.transport.model.ApiResult atmr = ApiExecutor.execute(device, AApi);
		// A failed first attempt is retried once, and the second result is returned whatever its
		// outcome.
		if (!atmr.isSuccess()){
			atmr =  ApiExecutor.execute(device, AApi);
		}
		return atmr;
	}

	@Override
	public void updateLabels(Device device) {
		DeviceParamInfo params = device.params;
		//update format options to new formats lable
		if(params.formateTypeLabels != null){
			// Only a format list of 3 or 2 entries is replaced by the matching app array. Any
			// other length keeps the device labels; for example, 3 entries take app_format_type3.
			if(params.formateTypeLabels.length == 3){
				params.formateTypeLabels = mContext.getResources().getStringArray(R.array.app_format_type3);
			} else if (params.formateTypeLabels.length == 2){
				params.formateTypeLabels = mContext.getResources().getStringArray(R.array.app_format_type2);
			}
		}
		//update workmode options to new labels
		params.devWorkModeLabels = params.devWorkModeOptions;
		String[] mWorkMode = mContext.getResources().getStringArray(R.array.app_dev_workmode);
		// Work-mode labels start as the raw option values. They are swapped for the app array only
		// when both have the same count, such as 4 and 4, and a null option list stays null.
		if(params.devWorkModeLabels != null && mWorkMode.length == params.devWorkModeLabels.length){
			params.devWorkModeLabels = mWorkMode;
		}
	}
}
