package style;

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
}
