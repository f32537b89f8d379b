package com.priberix.share.image;

/**
 * Loads the image at a path or url for a share; the app supplies it in GAShare.init.
 */
public interface LoadImage {
    void onLoadImage(String path, LoadCallback loadCallback);
}
