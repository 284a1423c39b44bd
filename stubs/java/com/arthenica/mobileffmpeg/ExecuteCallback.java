/* Stand-in for mobile-ffmpeg's ExecuteCallback (see FFmpeg.java) */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {

    void apply(long executionId, int returnCode);
}
