/*
 * Holds an image's path together with its position and size.
 */
package item;

public class ImageItem {
    public String path;
    public int x;
    public int y;
    public int width;
    public int height;
}
