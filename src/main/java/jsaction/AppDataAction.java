/*
 * Answers a page's app-data request with a JSON string of the version and current locale held in
 * ConfigMgr.appInfo.
 */
package jsaction;

import android.app.Activity;

import com.dalterex.app.core.modules.base.service.ConfigMgr;

import org.json.JSONException;
import org.json.JSONObject;

/** Tells the page the app's version and language, as JSON. */
public class AppDataAction {

    /**
     * The values are read at each call, so a locale change shows in the next answer.
     */
    public String getAppData(Activity activity, ActionParams params) throws JSONException {
        return new JSONObject()
                .put("appVersion", ConfigMgr.appInfo.appVersion)
                .put("language", ConfigMgr.appInfo.curLocale.toString())
                .toString();
    }
}
