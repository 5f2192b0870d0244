/*
 * A local album file whose constructor presets mediaType to 1, an image.
 */
package com.dalterex.app.core.modules.album.model;

public class VImage extends VBaseFile {

    public VImage() {
        mediaType = 1;
    }
}
