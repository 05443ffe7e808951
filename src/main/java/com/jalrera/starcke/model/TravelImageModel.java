/*
 * Describes one tile in the image grid. It is either a photo, kept both as base64 text and as a
 * bitmap, or the add-image tile.
 */
package com.jalrera.starcke.model;

import android.graphics.Bitmap;

/** An attached photo (base64 text and bitmap), or the "add image" placeholder tile. */
public class TravelImageModel {

    private String _b64String;
    private Bitmap bitmap;
    /**
     * The tile kind is fixed at construction; no setter exists to turn a placeholder into a photo.
     */
    private boolean isAddImageButton;

    public TravelImageModel(String _b64String, Bitmap bitmap, boolean isAddImageButton) {
        this._b64String = _b64String;
        this.bitmap = bitmap;
        this.isAddImageButton = isAddImageButton;
    }

    public String get_b64String() {
        return _b64String;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isAddImageButton() {
        return isAddImageButton;
    }
}
