/*
 * Holds one lyric line: its text and a time value, set and read through plain accessors with no
 * checks.
 */
package com.ixtavan.ei.common.widget.lyricview;

public class LyricLine {

    private long time;
    private String text;

    public void setTime(long time) {
        this.time = time;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
