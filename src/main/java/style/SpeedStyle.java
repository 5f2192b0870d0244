/*
 * Parses the speed gauge's layout type, widths, colours, text sizes and image names from JSON over
 * the common widget fields. Absent integers and sizes become 0 and absent colours 0.
 */
package style;

import org.json.JSONObject;

import datastyle.DataStyleTemplate;

/** The speed gauge: layoutType 1 a dial image with a needle, otherwise a drawn ring. */
public class SpeedStyle extends Widget {
    public int layoutType;
    public int arcWidth;
    public int bandWidth;
    public int arcColor;
    public int speedColor;
    public int unitColor;
    public int backgroundColor;
    public int trackColor;
    public float trackWidth;
    public float speedTextSize;
    public float unitTextSize;
    public String dialImage;
    public String needleImage;

    public SpeedStyle(DataStyleTemplate template) {
        super(template);
    }

    @Override
    public void parse(JSONObject cfg) {
        super.parse(cfg);
        // optInt without a fallback yields 0 when the key is missing or not a number, so a config
        // lacking layout_type gets 0.
        layoutType = cfg.optInt("layout_type");
        arcWidth = cfg.optInt("arc_width");
        bandWidth = cfg.optInt("band_width");
        arcColor = color(cfg, "arc_color");
        speedColor = color(cfg, "speed_color");
        unitColor = color(cfg, "unit_color");
        backgroundColor = color(cfg, "background_color");
        trackColor = color(cfg, "track_color");
        trackWidth = (float) cfg.optDouble("track_width", 0);
        speedTextSize = (float) cfg.optDouble("speed_text_size", 0);
        unitTextSize = (float) cfg.optDouble("unit_text_size", 0);
        // Image names are kept as written, null when absent; unlike the tag icon they are not
        // joined to the template directory here, which resolvePath can do.
        dialImage = cfg.optString("dial_image", null);
        needleImage = cfg.optString("needle_image", null);
    }
}
