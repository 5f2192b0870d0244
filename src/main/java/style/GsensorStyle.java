/*
 * Parses the G-sensor disc's colours, ring, dot and centre sizes from JSON on top of the common
 * widget fields; absent colours and sizes both come back as 0.
 */
package style;

import org.json.JSONObject;

import datastyle.DataStyleTemplate;

/** The G-sensor disc. */
public class GsensorStyle extends Widget {
    public int labelColor;
    public float labelTextSize;
    public int backgroundColor;
    public int ringColor;
    public float ringWidth;
    public float ringRadius;
    public float dotRadius;
    public int dotColor;
    public int centerColor;
    public float centerRadius;

    public GsensorStyle(DataStyleTemplate template) {
        super(template);
    }

    @Override
    public void parse(JSONObject cfg) {
        // Runs first, so position, size, text and tag are read before the disc's own keys.
        super.parse(cfg);
        labelColor = color(cfg, "label_color");
        // Sizes are read as doubles and narrowed to float; an absent or non-numeric value gives
        // the fallback 0.
        labelTextSize = (float) cfg.optDouble("label_text_size", 0);
        backgroundColor = color(cfg, "background_color");
        ringColor = color(cfg, "ring_color");
        ringWidth = (float) cfg.optDouble("ring_width", 0);
        ringRadius = (float) cfg.optDouble("ring_radius", 0);
        dotRadius = (float) cfg.optDouble("dot_radius", 0);
        dotColor = color(cfg, "dot_color");
        centerColor = color(cfg, "center_color");
        centerRadius = (float) cfg.optDouble("center_radius", 0);
    }
}
