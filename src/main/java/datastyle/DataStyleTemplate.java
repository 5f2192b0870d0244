/*
 * Loads a display template from a JSON config file in its directory, plus an optional
 * language.json. It builds Widgets through WidgetFactory, gathers their tag entries, and restores
 * each tag's on/off state from PrefStore, keyed by the template code. Callers construct it with
 * the directory, call loadFromFile (parseConfig, then loadLanguages) and setScreenSize to get
 * scale factors against 1920×1080. saveTagStates writes tag states back under the key that
 * restoreTagStates reads. Templates sort by index through compareTo.
 */
package datastyle;

import util.IoUtil;
import b7.Logger;
import util.StringUtils;

import com.dalterex.app.core.fw.db.PrefStore;

import factory.WidgetFactory;

import style.Widget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data file style template object
 */
public class DataStyleTemplate implements Cloneable, Comparable<DataStyleTemplate> {
    public static final String TAG = "DataStyleTpl";
    public static final int STORAGE_TYPE_LOCAL = 1;
    public static final int STORAGE_TYPE_CLOUD = 2;
    public static final int DFT_SCREEN_WIDTH = 1920; //Default screen width
    public static final int DFT_SCREEN_HEIGHT = 1080;//Default screen height
    public int storageType = STORAGE_TYPE_LOCAL;//Save location, 1: local, 2: cloud
    public String name;//Template name
    public String title;
    public String directory;//Directory where the template is located
    public String language;//Template language
    public String[] languages;//All supported languages
    public int selectedIndex = -1;
    public String code;//Template code

    //Mapping table of language and multi-language string, key：language, value Key: original text Value: translated text
    public Map<String, Map<String, String>> translations = new HashMap<>(10);
    public String coverPath;//Template cover image path
    public int index = 1;//Template sorting serial number
    //Screen size
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Stays 0, like the two factors below, until setScreenSize runs.
     */
    public float scale = 0;
    public float widthScale = 0, heightScale = 0;
    public boolean valid = true;//Template validity
    public List<Widget> widgets = new ArrayList<>();//Widget list
    public Map<String, StyleTagItem> tags = new HashMap<>();//Tag list

    public DataStyleTemplate(String directory) {
        // The trailing separator lets coverPath and the language.json path be built by plain
        // concatenation.
        this.directory = directory + File.separator;
    }

    public String getDirectory() {
        return directory;
    }

    public String translate(String src) {
        return translateIn(src, language);
    }

    public String translateIn(String src, String language) {
        // A null language falls back to en_US. A missing language map returns src unchanged, and
        // so does a key whose translation StringUtils.isEmpty reports empty.
        if (language == null) {
            language = "en_US";
        }
        Map<String, String> translateMap = translations.get(language);
        if (translateMap == null) {
            return src;
        }
        String out = translateMap.get(src);
        return StringUtils.isEmpty(out)?src:out;
    }

    /**
     * Set the screen size, to zoom the coordinate point
     *
     * @param width  screen width
     * @param height screen height
     */
    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        // Example: 1280×720 gives 0.667 for both factors and scale 0.667. 1920×1200 gives 1.0 and
        // 1.111, so scale is 1.0, the smaller factor, so scaled content fits both dimensions.
        widthScale = width * 1.0f / DFT_SCREEN_WIDTH;
        heightScale = height * 1.0f / DFT_SCREEN_HEIGHT;
        scale = Math.min(widthScale, heightScale);
        Logger.w(TAG, "screenScale:" + scale);
    }

    public List<StyleTagItem> getTags() {
        // Returns a new list of the map's values, in HashMap iteration order. The StyleTagItem
        // objects themselves are shared.
        List<StyleTagItem> out = new ArrayList<>(tags.size());
        out.addAll(tags.values());
        return out;
    }

    public boolean loadFromFile(File cfgFile) {
        String content = readFile(cfgFile);
        // Empty content (for example after a read error) returns false without clearing valid.
        // Only a JSON error marks the template invalid.
        if (!StringUtils.isEmpty(content)) {
            try {
                JSONObject config = new JSONObject(content);
                parseConfig(config);
                // Language loading comes after parsing and logs its own errors, so a bad
                // language.json does not fail the load.
                loadLanguages();
                return true;
            } catch (JSONException e) {
                valid = false;
                Logger.error(TAG, e);
            }
        }
        return false;
    }

    public final void loadLanguages() {
        String lanPath = directory + "language.json";
        File lanFile = new File(lanPath);
        if (lanFile.exists()) {
            String content = readFile(lanFile);
            if (StringUtils.isEmpty(content)) return;
            try {
                JSONObject config = new JSONObject(content);
                // Expects "lans" such as "en#zh", and data entries whose "value" holds one
                // translation per language in the same order, for example "Hello#Ni hao".
                String[] lans = config.getString("lans").split("#");
                JSONArray array = config.getJSONArray("data");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String key = item.getString("key");
                        // The -1 limit keeps trailing empty fields, so "Hi#" still yields two
                        // values that line up with two languages.
                        String[] values = item.getString("value").split("#", -1);

                        for (int n = 0; n < lans.length; ++n) {
                            String language = lans[n];
                            // Maps are merged into the existing translations without clearing, so
                            // a second call overwrites matching keys and keeps the rest.
                            Map<String, String> value = translations.get(language);
                            if (value == null) {
                                value = new HashMap<>();
                                translations.put(language, value);
                            }
                            String val = values[n];
                            value.put(key, val);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    public final void restoreTagStates() {
        //Restore the status of the label, and the previous settings will also be restored when the template is imported next time.
        String cfgString = PrefStore.get(code + "-data_tpl_config_tagstring", "{}");
        try {
            JSONObject cfg = new JSONObject(cfgString);
            for (Widget widget : widgets) {
                // A missing key restores true, replacing any default the widget parsed. The shared
                // tag item is kept in step with the widget.
                widget.tagEnabled = cfg.optBoolean(widget.tagKey, true);
                StyleTagItem it = tags.get(widget.tagKey);
                if (it != null) {
                    it.enabled = widget.tagEnabled;
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
    }

    public final void parseConfig(JSONObject jsonObject) throws JSONException {
        name = jsonObject.getString("name");
        code = jsonObject.getString("code");
        // index defaults to 1, and the language list defaults to "en".
        index = jsonObject.optInt("index", 1);
        String language = jsonObject.optString("language", "en");
        // Example: "en,zh_CN" gives two entries. The language field used by translate is not set
        // here.
        languages = language.split(",");
        // getString throws if "cover" is missing, and so does getJSONArray for "ui". loadFromFile
        // then marks the template invalid.
        String cover = jsonObject.getString("cover");
        if (!StringUtils.isEmpty(cover)) {
            coverPath = directory + cover;
        }
        JSONArray array = jsonObject.getJSONArray("ui");
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject widgetCfg = array.getJSONObject(i);
                int type = widgetCfg.getInt("widget_type");
                // Each widget is created with a reference to this template, then parses its own
                // config.
                Widget widget = WidgetFactory.create(type, this);
                widget.parse(widgetCfg);
                widgets.add(widget);
                // Only the first widget with a given tag key defines that tag's title, icon and
                // default. Widgets with an empty key get no tag entry.
                StyleTagItem tagItem = tags.get(widget.tagKey);
                if (tagItem == null && !StringUtils.isEmpty(widget.tagKey)) {
                    StyleTagItem it = new StyleTagItem();
                    it.key = widget.tagKey;
                    it.title = widget.tagTitle;
                    it.icon = widget.tagIcon;
                    //default value
                    it.enabled = widget.tagEnabled;
                    tags.put(it.key, it);
                }
            }
            // Saved states are applied only when the ui array has entries.
            restoreTagStates();
        }
    }

    public final String readFile(File file) {
        BufferedReader br = null;
        String line;
        StringBuilder buf = new StringBuilder();
        try {
            br = new BufferedReader(new FileReader(file));

            // Lines are joined with no separator between them.
            while ((line = br.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            // On a read error, whatever was read so far is returned, possibly empty.
            Logger.error(TAG, e);
        } finally {
            IoUtil.close(br);
        }

        return buf.toString();
    }

    public void saveTagStates() {
        JSONObject json = new JSONObject();
        try {
            for (Widget w : widgets) {
                // When several widgets share a tag key, the last widget's state is the one stored.
                json.put(w.tagKey, w.tagEnabled);
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
        // This key matches the one restoreTagStates reads, so states persist per template code.
        PrefStore.put(code + "-data_tpl_config_tagstring", json.toString());
    }

    @Override
    public int compareTo(DataStyleTemplate o) {
        if (o == null) {
            return 1;
        }
        // Ascending by index: 1 against 3 gives -1. Any non-null template compares greater than
        // null, so null sorts first.
        return this.index > o.index ? 1 : (this.index < o.index ? -1 : 0);
    }

}
