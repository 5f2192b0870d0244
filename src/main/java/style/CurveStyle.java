package style;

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
}
