package style;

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
}
