package link;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A tappable piece of text drawn in a link colour, underlined or not; fromWhere tells the page it opens which text it is. */
public abstract class ClickableLinkSpan extends ClickableSpan {

    public int fromWhere;
    private int linkColor;
    private boolean underline;

    public void setLinkColor(int color) {
        this.linkColor = color;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(underline);
    }
}
