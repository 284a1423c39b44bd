package com.ixtavan.ei.common.widget.lyricview;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an LRC lyric file from the app's assets: each "[mm:ss.xx]" tag of a line gives one LyricLine
 * with the text after the tags; lines without a time tag ([ti:...] and the like) are skipped. The
 * lines come back in time order; a file that can't be read gives none.
 */
public class LrcLoader {

    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)]");

    public static List<LyricLine> load(Context context, String assetName) {
        List<LyricLine> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8))) {
            String row;
            while ((row = reader.readLine()) != null) {
                Matcher matcher = TIME.matcher(row);
                int textStart = 0;
                List<Long> times = new ArrayList<>();
                while (matcher.find() && matcher.start() == textStart) {
                    times.add(Long.parseLong(matcher.group(1)) * 60_000 + Math.round(Double.parseDouble(matcher.group(2)) * 1000));
                    textStart = matcher.end();
                }
                for (long time : times) {
                    LyricLine line = new LyricLine();
                    line.setTime(time);
                    line.setText(row.substring(textStart).trim());
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            return lines;
        }
        lines.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        return lines;
    }
}
