package style;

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
}
