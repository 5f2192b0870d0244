package z5;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;

import util.StringUtils;

/**
 * Turns an option label a camera reports ("OFF", "1MIN", "1080P" ...) into the app's text for it:
 * the string resource "label_" + the label in lower case (other characters as '_'), or the label
 * itself when the app has none.
 */
public class LabelTranslator {

    public static String translate(String label) {
        if (StringUtils.isEmpty(label)) {
            return label;
        }
        Context ctx = DalterexSDK.getContext();
        String name = "label_" + label.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return id != 0 ? ctx.getString(id) : label;
    }

    /** The labels are the same for every camera family. */
    public static String translate(String label, int devType) {
        return translate(label);
    }

    /** After a language change: the app's texts (labels, error messages) follow ConfigMgr.appInfo.curLocale. */
    public static void loadErrorCodes(Context context) {
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(ConfigMgr.appInfo.curLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
