/*
 * Stand-in for Logan's LoganConfig (com.dianping.android.sdk:logan, not on Maven Central).
 */
package com.dianping.logan;

public class LoganConfig {
    /**
     * Kept, but this stub's Logan never reads it; the real Logan keeps its memory-mapped cache
     * there.
     */
    String cachePath;
    String path;
    byte[] key;
    byte[] iv;
    long days = 7;
    long maxFileMb = 10;

    public static class Builder {
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            config.key = key;
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            config.iv = iv;
            return this;
        }

        public Builder setDay(long days) {
            config.days = days;
            return this;
        }

        public Builder setMaxFile(long maxFileMb) {
            config.maxFileMb = maxFileMb;
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
