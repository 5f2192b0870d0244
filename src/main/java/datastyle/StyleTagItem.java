package datastyle;

/**
 * Tag entry built from a template widget
 */
public class StyleTagItem {
    public String icon;
    public String title;
    public String key;
    public Boolean enabled = true;
}
