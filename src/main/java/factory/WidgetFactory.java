package factory;

import datastyle.DataStyleTemplate;
import style.Widget;

public class WidgetFactory {
    /** The widget record of a template "ui" entry; every widget_type shares the tag fields. */
    public static Widget create(int type, DataStyleTemplate template) {
        return new Widget(template);
    }
}
