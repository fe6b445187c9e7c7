/*
 * Stand-in for TakePhoto (org.devio.takephoto), not served by a registry: how a picked image is compressed.
 * maxSize in bytes (quality compression), maxPixel for the longer side (pixel compression).
 */
package org.devio.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {

    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;
    private boolean pixelCompress = true;
    private boolean qualityCompress = true;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isPixelCompress() {
        return pixelCompress;
    }

    public boolean isQualityCompress() {
        return qualityCompress;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder enablePixelCompress(boolean enable) {
            config.pixelCompress = enable;
            return this;
        }

        public Builder enableQualityCompress(boolean enable) {
            config.qualityCompress = enable;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
