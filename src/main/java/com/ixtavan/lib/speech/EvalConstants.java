/*
 * Integer codes for audio file type and mode; EvalSession compares the configured type only
 * against TYPE_MP3 to pick a recorder.
 */
package com.ixtavan.lib.speech;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EvalConstants {
    public static int TYPE_WAV = 1;
    public static int TYPE_MP3 = 5;

    public static int MODE_NONE = 0;
    public static int MODE_OFFLINE = 0;
    public static int MODE_ONLINE = 2;
    public static int MODE_DEFAULT = 1;
}
