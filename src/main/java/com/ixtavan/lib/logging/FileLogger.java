/*
 * Logger that writes each message to the Android log and also, for debug and error, appends a
 * timestamped line to a file. Calling threads only add lines to a queue and schedule a delayed
 * write. A background HandlerThread then drains the queue into the file. enqueue and writePending
 * both lock the instance, so the queue is never changed while it is being written.
 */
package com.ixtavan.lib.logging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class FileLogger implements Logger {


    private static final int MSG_TYPE_WRITE_PENDING = 0x65;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private Queue<String> pending = new LinkedList<String>();
    private File file;
    private final HandlerThread thread;
    private Handler handler;

    public FileLogger(File logFile) {

        file = logFile;

        // An existing file over 10,000,000 bytes is deleted only here; its size is not checked
        // again, so it can grow past that while running.
        if (logFile.exists() && logFile.length() > 10000000L) {
            logFile.delete();

            Log.d("FileLogger", "FileLogger: delete");
        }

        this.thread = new HandlerThread("FileLogger");
        this.thread.start();

        // Bound to the background thread's looper, so file I/O runs off the callers' threads.
        handler = new Handler(this.thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TYPE_WRITE_PENDING) {
                    writePending();
                }
            }
        };

    }

    // Appends the queued lines to the log file.
    private synchronized void writePending() {

        FileOutputStream os = null;
        OutputStreamWriter writer = null;

        try {
            // Opens in append mode, so lines from earlier instances are kept.
            os = new FileOutputStream(file, true);
            writer = new OutputStreamWriter(os, "UTF-8");

            for (String data : pending) {

                writer.write(data + "\n");
            }
            // Clears only after every line was written; on an exception the queue stays intact and
            // the lines are retried at the next scheduled write.
            pending.clear();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (null != writer) {
                    writer.flush();
                    writer.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }

    }

    @Override
    public void debug(String tag, String msg) {

        Log.d(tag, msg);

        enqueue(format("D", tag, msg));
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);

        enqueue(format("E", tag, msg));

    }

    @Override
    public void verbose(String tag, String msg) {

        // Verbose messages go only to the Android log and are never queued for the file.
        Log.v(tag, msg);
    }

    private synchronized void enqueue(String msg) {

        pending.add(msg);

        // A flush is scheduled only if none is pending, so the file is written at most 5 seconds
        // after a line is queued.
        if (!handler.hasMessages(MSG_TYPE_WRITE_PENDING)) {
            handler.sendEmptyMessageDelayed(MSG_TYPE_WRITE_PENDING, 5000L);
        }
    }

    /**
     * Produces lines such as format("E", "Net", "timeout") giving "<yyyy-MM-dd HH:mm:ss.SSS>
     * E/Net: timeout". SimpleDateFormat is not thread-safe, and callers on any thread reach this
     * outside the instance lock, so formatting locks dateFormat itself.
     */
    public String format(String level, String tag, String msg) {
        String time;
        synchronized (dateFormat) {
            time = dateFormat.format(new Date());
        }
        return time + " " + level + "/" + tag + ": " + msg;
    }


}
