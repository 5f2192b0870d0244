package app.detect;

/**
 * Represents a setting menu item or category item on device's GUI menu.
 */
public class SettingItem {

    public static final int TYPE_TEXT   = 0;
    public static final int TYPE_SWITCH = 1;
    public static final int TYPE_SEEKBAR = 4;
    public static final int TYPE_INPUT = 5;
    public static final int TYPE_PAGE = 6;

    public String title;
    public int    type;//TYPE
    /**
     * -1 marks an unset value.
     */
    public int    position        = -1;

    public int    min             = -1;
    public int    max             = -1;
    public int    maxIndex;

    public int    index;
    
    public String[] values;

    
    public String onLabel;
    public String offLabel;
    public String[] options;


    /**
     * -1 means no value is known yet, which keeps most item types hidden.
     */
    public int    currentValue    = -1;
    public int    selectedIndex;
    public String summary         = "";

    public SettingItem(String title, int index, int itemType, int min, int max) {
        this.title = title;
        this.index = index;
        this.type = itemType;
        this.min = min;
        this.max = max;
    }

    /**
     * Create a SettingItem to represents a menu structure.
     *
     * @param title       menu title
     * @param index       item index
     * @param itemType    item type
     * @param onLabel     on label
     * @param offLabel    off label
     * @param options     option texts
     * @param values      option values
     */
    public SettingItem(String title, final int index, int itemType, String onLabel, String offLabel, String[] options, String[] values) {
        this.title = title;
        this.index = index;
        this.type = itemType;
        this.onLabel = onLabel;
        this.offLabel = offLabel;
        this.options = options;
        this.values = values;
    }

    /**
     * Returns the SettingItem setting, appropriate for switches or menu items.
     *
     * @param value current switch state
     * @return text label describing the current value
     */
    public String getValueText(int value) {
        // Fewer than two options falls back to plain ON/OFF.
        if (null != options && options.length >= 2) {
            // An option reading on or off is matched by its text wherever it sits, so its position
            // need not equal value.
            for (String option : options) {

                if (value == 1 && option.equalsIgnoreCase("on")) {
                    return option;
                }

                if (value == 0 && option.equalsIgnoreCase("off")) {
                    return option;
                }
            }

            // value is used as an index here; values past the end fall through to ON/OFF.
            if (value >= 0 && value < options.length) {
                return options[value];
            }

        }

        return (value == 1) ? "ON" : "OFF";
    }

    /**
     * TYPE_SWITCH stays a switch; TYPE_TEXT shows as a switch when it has neither values nor
     * options, or exactly two values whose first is on or off. All other types pass through
     * unchanged.
     */
    public int getDisplayType() {
        if ((type == TYPE_SWITCH || type == TYPE_TEXT)) {
            if (type == TYPE_SWITCH) return TYPE_SWITCH;
            if ((null == values && null == options)
                    || (null != values && values.length == 2 && (values[0].equalsIgnoreCase("on") || values[0].equalsIgnoreCase("off")))) {
                return TYPE_SWITCH;
            } else if (type == -1) return TYPE_TEXT;
        }

        return type;
    }

    /**
     * Input and page items always show; every other item needs a currentValue, and seekbar or text
     * items also need at least one option.
     */
    public boolean isVisible() {
        if (type == TYPE_INPUT || type == TYPE_PAGE) return true;
        if (currentValue == -1) return false;
        if ((type == TYPE_SEEKBAR || type == TYPE_TEXT) && (null == options || options.length < 1)) return false;
        return true;

    }
}
