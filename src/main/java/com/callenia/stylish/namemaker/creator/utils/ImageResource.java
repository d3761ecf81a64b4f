/*
 * Holds one drawable resource id, fixed at construction, which PicassoImageAdapter hands to
 * Picasso for each cell.
 */
package com.callenia.stylish.namemaker.creator.utils;

public class ImageResource {
    private final int resourceId;

    public ImageResource(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
