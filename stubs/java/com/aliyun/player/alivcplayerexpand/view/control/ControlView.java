/*
 * Stand-in for the Aliyun player demo module's ControlView (a source module, not served by any
 * registry): the play control bar, a seek bar and the position as text, and its seek listener.
 */
package com.aliyun.player.alivcplayerexpand.view.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class ControlView extends LinearLayout {

    public interface OnSeekListener {
        void onSeekStart(int position);

        void onProgressChanged(int progress);

        void onSeekEnd(int position);
    }

    private final SeekBar seekBar;
    private final TextView positionText;

    public ControlView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        positionText = new TextView(context);
        positionText.setTextColor(Color.WHITE);
        addView(positionText);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setVisibility(GONE);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /** Shows the position and duration (milliseconds) as m:ss / m:ss */
    public void setPosition(long position, long duration) {
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        setLargePositionText(position);
    }

    public void setLargePositionText(long position) {
        long seconds = position / 1000;
        long total = seekBar.getMax() / 1000;
        positionText.setText(String.format(Locale.ROOT, "%d:%02d / %d:%02d", seconds / 60, seconds % 60, total / 60, total % 60));
    }
}
