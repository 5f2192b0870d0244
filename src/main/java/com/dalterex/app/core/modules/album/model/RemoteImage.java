/*
 * A camera file whose constructor presets mediaType to 1, an image.
 */
package com.dalterex.app.core.modules.album.model;

public class RemoteImage extends RemoteFile {

    public RemoteImage() {
        mediaType = 1;
    }
}
