/*
 * Stand-in for Logan, Meituan-Dianping's log library (com.dianping.android.sdk:logan, not on Maven
 * Central). It keeps one file a day in the configured folder, named by the day's start in
 * milliseconds; each entry is a JSON line (content, level, time, thread), AES/CBC-encrypted with
 * the configured key and IV and written as one Base64 line. s() uploads a day's file by HTTP POST.
 */
package com.dianping.logan;

import android.util.Base64;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Logan {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static LoganConfig config;

    public static void init(LoganConfig loganConfig) {
        config = loganConfig;
        new File(config.path).mkdirs();
        // Days past the kept number are dropped
        File[] files = new File(config.path).listFiles();
        long oldest = today() - config.days * DAY;
        if (files != null) {
            for (File file : files) {
                try {
                    if (Long.parseLong(file.getName()) < oldest) file.delete();
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /**
     * An empty body in this stub, so the flag is dropped, whereas the real Logan uses it to switch
     * its own debug output on or off.
     */
    public static void setDebug(boolean debug) {
    }

    /**
     * Encrypts and appends on the caller's thread and turns any failure into a RuntimeException,
     * whereas the real Logan hands each entry to its own worker thread.
     */
    public static synchronized void w(String log, int type) {
        if (config == null) {
            throw new RuntimeException("Please initialize Logan first");
        }
        File file = new File(config.path, String.valueOf(today()));
        if (file.length() > config.maxFileMb * 1024 * 1024) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            JSONObject entry = new JSONObject().put("c", log).put("f", type)
                    .put("l", System.currentTimeMillis()).put("n", Thread.currentThread().getName());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(config.key, "AES"), new IvParameterSpec(config.iv));
            byte[] sealed = cipher.doFinal(entry.toString().getBytes("UTF-8"));
            // The stub writes each entry as one Base64 line of AES-encrypted JSON, not in the real
            // library's compressed binary format.
            out.write((Base64.encodeToString(sealed, Base64.NO_WRAP) + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Each day's file, by its date (yyyy-MM-dd), with its size in bytes */
    public static Map<String, Long> getAllFilesInfo() {
        if (config == null) {
            return null;
        }
        Map<String, Long> infos = new HashMap<>();
        File[] files = new File(config.path).listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    infos.put(dateFormat().format(Long.parseLong(file.getName())), file.length());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return infos;
    }

    /** Uploads the file of the day date (yyyy-MM-dd) to url on a worker thread */
    public static void s(final String url, final String date, final String appId, final String unionId,
                         final String deviceId, final String buildVersion, final String appVersion,
                         final SendLogCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                byte[] reply = null;
                try {
                    File file = new File(config.path, String.valueOf(dateFormat().parse(date).getTime()));
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "binary/octet-stream");
                    connection.setRequestProperty("fileDate", date);
                    connection.setRequestProperty("appId", appId);
                    connection.setRequestProperty("unionId", unionId);
                    connection.setRequestProperty("deviceId", deviceId);
                    connection.setRequestProperty("buildVersion", buildVersion);
                    connection.setRequestProperty("appVersion", appVersion);
                    connection.setRequestProperty("platform", "1");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(Files.readAllBytes(file.toPath()));
                    }
                    status = connection.getResponseCode();
                    reply = connection.getInputStream().readAllBytes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onLogSendCompleted(status, reply);
                }
            }
        }, "logan-send").start();
    }

    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private static long today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
