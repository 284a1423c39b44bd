/* Stand-in for mobile-ffmpeg's LogCallback (see FFmpeg.java) */
package com.arthenica.mobileffmpeg;

public interface LogCallback {

    void apply(LogMessage message);
}
