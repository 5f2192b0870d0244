package style;

import org.json.JSONObject;

import datastyle.DataStyleTemplate;
import paint.PaintUtils;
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
    /** The widget's text as the template writes it, and as resolved for the template's language. */
    public String rawText;
    public String resolvedText;
    public Resolver resolver = new Resolver() {
        public String resolve(String text) {
            return text == null ? null : Widget.this.template.translate(text);
        }
    };
    public int x;
    public int y;
    public int width;
    public int height;

    public interface Resolver {
        String resolve(String text);
    }

    public Widget(DataStyleTemplate template) {
        this.template = template;
    }

    /** A file of the template, named relative to its directory. */
    public String resolvePath(String name) {
        return template.getDirectory() + name;
    }

    /** A colour written "#RRGGBB" or "#AARRGGBB"; 0 (none) when absent. */
    public static int color(JSONObject cfg, String key) {
        String c = cfg.optString(key);
        return StringUtils.isEmpty(c) ? 0 : PaintUtils.parseColor(c);
    }

    /**
     * Reads the tag, the text, and the place (x, y) and size the widget takes over the video; the
     * tag's icon is a file in the template's directory, like the cover.
     */
    public void parse(JSONObject cfg) {
        rawText = cfg.optString("text", null);
        x = cfg.optInt("x");
        y = cfg.optInt("y");
        width = cfg.optInt("width");
        height = cfg.optInt("height");
        tagKey = cfg.optString("tag_key");
        tagTitle = cfg.optString("tag_title");
        String icon = cfg.optString("tag_icon");
        tagIcon = StringUtils.isEmpty(icon) ? null : template.getDirectory() + icon;
        tagEnabled = cfg.optBoolean("tag_enabled", true);
    }
}
