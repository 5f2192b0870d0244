/*
 * Turns a JSON config into the widget's image, background colour, visibility key and two lists of
 * text and image items, each item built field by field from its array entry. parse appends to the
 * lists created with the object, so each call adds its entries after those already held.
 */
package style;

import android.graphics.Paint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import datastyle.DataStyleTemplate;
import item.ImageItem;
import item.TextItem;

/** Texts and images over a background image or colour, shown while visibilityKey's value is "show". */
public class TxtImgStyle extends Widget {
    public String imagePath;
    public String backgroundColor;
    public String visibilityKey;
    public List<TextItem> textItems = new ArrayList<>();
    public List<ImageItem> imageItems = new ArrayList<>();

    public TxtImgStyle(DataStyleTemplate template) {
        super(template);
    }

    /** Texts and images come in the arrays "texts" and "images", placed within the widget. */
    @Override
    public void parse(JSONObject cfg) {
        super.parse(cfg);
        imagePath = cfg.optString("image", null);
        // Kept as the raw string, unlike the int colours the other widgets parse; null when
        // absent.
        backgroundColor = cfg.optString("background_color", null);
        visibilityKey = cfg.optString("visibility_key", null);
        JSONArray texts = cfg.optJSONArray("texts");
        // A missing "texts" array leaves the list empty, because the null check sits in the loop
        // condition.
        for (int i = 0; texts != null && i < texts.length(); i++) {
            JSONObject t = texts.optJSONObject(i);
            TextItem item = new TextItem();
            item.text = t.optString("text", null);
            item.valueKey = t.optString("value_key", null);
            item.resolveFlag = t.optString("resolve_flag", null);
            // valueOf needs an exact name such as LEFT, CENTER or RIGHT; any other string throws
            // IllegalArgumentException out of parse.
            item.align = Paint.Align.valueOf(t.optString("align", "LEFT"));
            // An absent key gives -1, all bits set (opaque white as ARGB); a key with an empty
            // value gives 0 through color.
            item.color = t.has("color") ? color(t, "color") : -1;
            item.length = t.optInt("length");
            item.x = t.optInt("x");
            item.y = t.optInt("y");
            textItems.add(item);
        }
        JSONArray images = cfg.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject m = images.optJSONObject(i);
            ImageItem item = new ImageItem();
            // optString without a fallback gives "" for a missing path, not the null the text
            // fields get.
            item.path = m.optString("path");
            item.x = m.optInt("x");
            item.y = m.optInt("y");
            item.width = m.optInt("width");
            item.height = m.optInt("height");
            imageItems.add(item);
        }
    }
}
