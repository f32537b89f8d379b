/*
 * Records images whose reported size in MB is over a settable threshold (1.0 by default) in one
 * process-wide instance, and logs a warning for each. Entries are keyed by URL in an
 * insertion-ordered synchronized map, so a repeated URL replaces its info but keeps its first
 * position. getLargeImages returns that live map, so iterating it needs a lock on the map itself.
 */
package com.priberix.burycode.bigimg;

import com.priberix.gacommon.log.GALog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the images loaded bigger in memory than the threshold (MB), one entry per URL, newest
 * kept, so that oversized pictures can be found.
 */
public class LargePictureManager {

    private static final LargePictureManager instance = new LargePictureManager();

    private double threshold = 1.0;
    private final Map<String, ImageInfo> largeImages = Collections.synchronizedMap(new LinkedHashMap<String, ImageInfo>());

    public static LargePictureManager getInstance() {
        return instance;
    }

    public void setThreshold(double thresholdMb) {
        threshold = thresholdMb;
    }

    public void saveImageInfo(String url, double sizeMb, int width, int height, String framework) {
        // A size equal to the threshold is not kept: with 1.0, an image of exactly 1.0 MB returns
        // here, while one of 1.01 MB is stored.
        if (sizeMb <= threshold) {
            return;
        }
        largeImages.put(url, new ImageInfo(url, sizeMb, width, height, framework));
        GALog.w("large picture %.2f MB (%dx%d, %s): %s", sizeMb, width, height, framework, url);
    }

    public Map<String, ImageInfo> getLargeImages() {
        return largeImages;
    }

    public static class ImageInfo {
        public final String url;
        public final double sizeMb;
        public final int width;
        public final int height;
        public final String framework;

        ImageInfo(String url, double sizeMb, int width, int height, String framework) {
            this.url = url;
            this.sizeMb = sizeMb;
            this.width = width;
            this.height = height;
            this.framework = framework;
        }
    }
}
