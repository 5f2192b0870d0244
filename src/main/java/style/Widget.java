package style;

import org.json.JSONObject;

import datastyle.DataStyleTemplate;
import util.StringUtils;

/**
 * One entry of a data style template's "ui" list, with the tag that switches it on and off.
 */
public class Widget {
    public final DataStyleTemplate template;
    public String tagKey;
    public String tagTitle;
    public String tagIcon;
    public boolean tagEnabled = true;

    public Widget(DataStyleTemplate template) {
        this.template = template;
    }

    /** Reads the tag; its icon is a file in the template's directory, like the cover. */
    public void parse(JSONObject cfg) {
        tagKey = cfg.optString("tag_key");
        tagTitle = cfg.optString("tag_title");
        String icon = cfg.optString("tag_icon");
        tagIcon = StringUtils.isEmpty(icon) ? null : template.getDirectory() + icon;
        tagEnabled = cfg.optBoolean("tag_enabled", true);
    }
}
