/*
 * Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg, not served): each command is handed
 * with the same arguments to the ffmpeg program that org.bytedeco's ffmpeg package carries for this
 * platform (linux-x86_64, linux-arm64). Its log lines go to Config's log callback; the exit code is the
 * return code. executeAsync runs on a worker and calls back on the main thread, as mobile-ffmpeg does.
 */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final AtomicLong executionIds = new AtomicLong(3000);
    private static File program;

    /** Runs the command on this thread; returns ffmpeg's exit code */
    public static int execute(String command) {
        List<String> arguments = new ArrayList<>();
        try {
            arguments.add(program().getPath());
            arguments.addAll(parseArguments(command));
            ProcessBuilder builder = new ProcessBuilder(arguments).redirectErrorStream(true);
            builder.environment().putAll(Config.environment);
            builder.environment().put("LD_LIBRARY_PATH", program().getParent());
            Process process = builder.start();
            process.getOutputStream().close();
            try (BufferedReader log = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = log.readLine()) != null; ) {
                    Config.log(line + "\n");
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            Config.log(e + "\n");
            return 1;
        }
    }

    public static long executeAsync(String command, ExecuteCallback callback) {
        long id = executionIds.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            int rc = execute(command);
            main.post(() -> callback.apply(id, rc));
        });
        return id;
    }

    /** Splits the command at spaces; single or double quotes keep a part whole and are dropped */
    public static List<String> parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            } else if (c == ' ' && quote == 0) {
                if (current.length() > 0) {
                    arguments.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            arguments.add(current.toString());
        }
        return arguments;
    }

    private static synchronized File program() throws Exception {
        if (program == null) {
            Loader.cacheResources("/org/bytedeco/ffmpeg/" + Loader.getPlatform());
            File ffmpeg = Loader.cacheResource("/org/bytedeco/ffmpeg/" + Loader.getPlatform() + "/ffmpeg");
            ffmpeg.setExecutable(true);
            program = ffmpeg;
        }
        return program;
    }
}
