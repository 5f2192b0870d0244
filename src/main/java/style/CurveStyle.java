/*
 * Reads a curve widget's colours, sizes, gradient, image and plot size from its JSON config, after
 * the base widget fields. The fields stay zero or null until parse fills them.
 */
package style;

import org.json.JSONObject;

import datastyle.DataStyleTemplate;

/** A speed or altitude curve (valueKind "speed" / "altitude"). */
public class CurveStyle extends Widget {
    public int dotColor;
    public int lineColor;
    public int labelColor;
    public float lineWidth;
    public float labelSize;
    public float dotRadius;
    /** The area's gradient colours, top to bottom. */
    public int[] gradientEnd;
    public String backgroundImage;
    public String valueKind;
    public int plotWidth;
    public int plotHeight;

    public CurveStyle(DataStyleTemplate template) {
        super(template);
    }

    @Override
    public void parse(JSONObject cfg) {
        super.parse(cfg);
        dotColor = color(cfg, "dot_color");
        lineColor = color(cfg, "line_color");
        labelColor = color(cfg, "label_color");
        lineWidth = (float) cfg.optDouble("line_width", 0);
        labelSize = (float) cfg.optDouble("label_size", 0);
        dotRadius = (float) cfg.optDouble("dot_radius", 0);
        // Each end goes through color, so a missing key makes that end 0.
        gradientEnd = new int[]{color(cfg, "gradient_top"), color(cfg, "gradient_bottom")};
        // null, not an empty string, when no image is given.
        backgroundImage = cfg.optString("background_image", null);
        valueKind = cfg.optString("value_kind", "speed");
        // Falls back to the widget's own width and height, so super.parse must run first. For
        // example, no plot_width and width 200 gives 200.
        plotWidth = cfg.optInt("plot_width", width);
        plotHeight = cfg.optInt("plot_height", height);
    }
}
