package com.ixtavan.ei.common.widget.lyricview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the lyric line sung at the player's position: the last line whose time has come. updateTime
 * may be called from any thread; the text changes on the view's own.
 */
public class LrcView extends AppCompatTextView {

    private List<LyricLine> lines = new ArrayList<>();

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLrcData(List<LyricLine> lines) {
        this.lines = lines;
    }

    public void updateTime(long time) {
        String current = "";
        for (LyricLine line : lines) {
            if (line.getTime() > time) {
                break;
            }
            current = line.getText();
        }
        String text = current;
        post(() -> setText(text));
    }
}
