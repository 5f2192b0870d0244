package factory;

import datastyle.DataStyleTemplate;
import style.CurveStyle;
import style.GsensorStyle;
import style.SpeedStyle;
import style.TxtImgStyle;
import style.Widget;

public class WidgetFactory {
    /** The widget_type of a template "ui" entry: texts and images, speed gauge, curve, G-sensor disc. */
    public static final int TYPE_TXT_IMG = 1;
    public static final int TYPE_SPEED = 2;
    public static final int TYPE_CURVE = 3;
    public static final int TYPE_GSENSOR = 4;

    /** The style record of a template "ui" entry by its widget_type; an unknown type only has the tag fields. */
    public static Widget create(int type, DataStyleTemplate template) {
        switch (type) {
            case TYPE_TXT_IMG:
                return new TxtImgStyle(template);
            case TYPE_SPEED:
                return new SpeedStyle(template);
            case TYPE_CURVE:
                return new CurveStyle(template);
            case TYPE_GSENSOR:
                return new GsensorStyle(template);
            default:
                return new Widget(template);
        }
    }
}
