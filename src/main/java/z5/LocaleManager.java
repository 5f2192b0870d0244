package z5;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dalterex.app.core.modules.base.service.ConfigMgr;

/**
 * Shows a screen in the language chosen in the app's settings (ConfigMgr.appInfo.curLocale).
 */
public class LocaleManager {
    private static final LocaleManager INSTANCE = new LocaleManager();

    public static LocaleManager getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        if (ConfigMgr.appInfo.curLocale == null) {
            return;
        }
        Resources res = activity.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(ConfigMgr.appInfo.curLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /** Nothing is held for a screen once it goes. */
    public void detach(Activity activity) {
    }
}
