/*
 * Parses a JSON host-lookup response into HostInfo records, converts single records to and from
 * JSON, and keeps an extension config (cool time and timeout) both in memory and in a file.
 * parseResponse builds a HostInfo for each entry under "data" through buildRecord, then hands any
 * "dnsclient" object to updateConfig. updateConfig parses and defaults that object, replaces the
 * shared static memoryConfig only when it differs, notifies the listener, and writes it to
 * "Config_GSLB" when a directory is given. loadConfig reads that file back through the same
 * updateConfig path but with no directory, so a loaded config is not written again.
 */
package com.ju.lib.gslb;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import com.ju.lib.cache.util.StackLogger;
import com.ju.lib.gslb.config.HostInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GslbConfig {

    public static boolean isValidIp(String ip) {
        Pattern pattern = Pattern.compile(
                "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
        return pattern.matcher(ip).matches();
    }

    /**
     * Returns an empty list when retCode is not "0". Entries that buildRecord rejects are dropped,
     * while a missing retCode or data, or a non-object entry, throws JSONException.
     */
    public static List<HostInfo> parseResponse(File config, String response, ConfigListener listener)
            throws JSONException {
        JSONObject json = new JSONObject(response);
        String status = json.getString("retCode");
        if (!"0".equals(status))
            return Collections.emptyList();
        JSONObject records = json.getJSONObject("data");
        Iterator<String> hosts = records.keys();
        List<HostInfo> list = new ArrayList<HostInfo>();
        // One timestamp is shared by every record of this response; because it is positive,
        // buildRecord uses it instead of each record's own "time".
        long time = SystemClock.elapsedRealtime();
        while (hosts.hasNext()) {
            String host = hosts.next();
            JSONObject record = records.getJSONObject(host);
            HostInfo info = buildRecord(host, record, time);
            if (info != null)
                list.add(info);
        }
        // Config is applied only after all records parse, so a record that throws leaves the
        // config untouched.
        if (!json.has("dnsclient"))
            return list;
        JSONObject configs = json.getJSONObject("dnsclient");
        if (configs != null)
            updateConfig(config, configs, listener);
        return list;
    }

    /**
     * Passing -1 makes the expiry come from the stored "time" field that recordToJson writes, so
     * the two round-trip a cached record's ttl, time and primary IPs.
     */
    public static HostInfo parseRecord(String host, String record) throws JSONException {
        return buildRecord(host, new JSONObject(record), -1);
    }

    /**
     * Returns null when ttl is missing or not positive (optLong defaults to 0), when "ips" is
     * missing or empty, or when none of its entries is a valid IP.
     */
    public static HostInfo buildRecord(String host, JSONObject record, long time)
            throws JSONException {
        long ttl = record.optLong("ttl");
        if (ttl <= 0)
            return null;
        JSONArray ips = record.optJSONArray("ips");
        if (ips == null || ips.length() <= 0)
            return null;

        // LinkedHashSet drops duplicate IPs and keeps first-seen order; invalid entries are
        // skipped rather than failing the record.
        Set<String> primary = new LinkedHashSet<String>(ips.length());
        for (int i = 0; i < ips.length(); i++) {
            String ip = ips.getString(i);
            if (isValidIp(ip))
                primary.add(ip);
        }
        if (primary.isEmpty())
            return null;

        Set<String> fallback = new LinkedHashSet<String>(ips.length());
        JSONArray proxies = record.optJSONArray("proxy");
        if (proxies != null && proxies.length() > 0) {
            for (int j = 0; j < proxies.length(); j++) {
                String proxy = proxies.getString(j);
                if (isValidIp(proxy))
                    fallback.add(proxy);
            }
        }

        // A positive time is used as-is; otherwise the stored "time" is used, then the current
        // elapsed time. Example: parseRecord with {"time":5000} gives expiry 5000, and without
        // "time" it gives now.
        long expiry = time;
        if (time <= 0) {
            expiry = record.optLong("time", time);
            if (expiry <= 0)
                expiry = SystemClock.elapsedRealtime();
        }
        return new HostInfo.HostInfoBuilder().setHost(host).setTtl(ttl)
                .setExpiry(expiry).addPrimaryIps(primary).addFallbackIps(fallback).build();
    }

    /**
     * Only ttl, expiry (as "time") and primary IPs in order are written; fallback IPs are not.
     */
    public static String recordToJson(HostInfo record) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ttl", record.getTtl());
        json.put("time", record.getExpiry());
        List<String> ips = record.getPrimaryIps();
        JSONArray array = new JSONArray();
        for (int i = 0; i < ips.size(); i++) {
            array.put(i, ips.get(i));
        }
        json.put("ips", array);
        return json.toString();
    }

    /**
     * memoryConfig is the last config applied and fileConfig the last one successfully written;
     * both are read and assigned under the class lock.
     */
    private static ExtConfig memoryConfig;
    private static ExtConfig fileConfig;

    private static void updateConfig(File prefs, JSONObject configs, ConfigListener listener) {
        ExtConfig config = parseConfig(configs);
        if (config == null)
            return;
        // Compare and set under one lock so two identical concurrent updates notify the listener
        // only once; the listener itself runs outside the lock.
        synchronized (GslbConfig.class) {
            if (config.isSameAs(memoryConfig))
                return;
            memoryConfig = config;
        }
        if (listener != null)
            listener.onConfigUpdated(config);
        if (prefs == null)
            return;
        synchronized (GslbConfig.class) {
            // Writes only when the config differs from the last saved one, and records it only
            // after a successful save, so a failed write leaves fileConfig unchanged.
            if (!config.isSameAs(fileConfig) && saveConfig(prefs, config))
                fileConfig = config;
        }
    }

    /**
     * Keys are matched case-insensitively and values pass through GslbHelper's clamps; keys not
     * present keep -1.
     */
    private static ExtConfig parseConfig(JSONObject configs) {
        int coolTime = -1;
        double timeout = -1.0;
        Iterator<String> iterator = configs.keys();
        while (iterator != null && iterator.hasNext()) {
            String key = iterator.next();
            if ("timeout".equalsIgnoreCase(key))
                timeout = GslbHelper.clampRatio(configs.optDouble("timeout", 1.2));
            else if ("cooltime".equalsIgnoreCase(key))
                coolTime = GslbHelper.clampTimeout(configs.optInt("cooltime", 180));
        }
        // Returns null when neither key was set; otherwise withDefaults fills the missing one.
        // Example: {"timeout":2} gives coolTime -1, which becomes 180.
        if (coolTime < 0 && timeout < 0) {
            StackLogger.info(LogTags.GSLB, "ext is invalid");
            return null;
        }
        ExtConfig ext = new ExtConfig(coolTime, timeout);
        StackLogger.info(LogTags.GSLB, ext.toString());
        return ExtConfig.withDefaults(ext);
    }

    /**
     * Creates the file if needed and replaces its whole content with configToJson. Returns true
     * only after write and flush; any caught error is printed and yields false.
     */
    public static boolean saveConfig(File dir, ExtConfig config) {
        File file = new File(dir, "Config_GSLB");
        OutputStreamWriter writer = null;
        try {
            if (!file.exists()) {
                boolean created = file.createNewFile();
                StackLogger.info(LogTags.GSLB, "create GSLB config file : " + created);
                if (!created)
                    return false;
            }
            // FileOutputStream truncates an existing file, so no stale text is left behind.
            OutputStream output = new FileOutputStream(file);
            writer = new OutputStreamWriter(output, "UTF-8");
            writer.write(configToJson(config));
            writer.flush();
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        finally {
            // Closing the writer also closes the underlying FileOutputStream.
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * A missing file, I/O error or bad JSON is printed and ignored, leaving memoryConfig as it
     * was.
     */
    public static void loadConfig(File dir, ConfigListener listener) {
        File file = new File(dir, "Config_GSLB");
        BufferedReader reader = null;
        try {
            if (!file.exists()) {
                StackLogger.info(LogTags.GSLB, "GSLB config file doesn't exist");
                return;
            }
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (;;) {
                String line = reader.readLine();
                if (line == null)
                    break;
                // Lines are joined without separators, which JSON parsing tolerates.
                builder.append(line);
            }
            JSONObject config = new JSONObject(builder.toString());
            updateConfig(null, config, listener);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * json:{"timeout":"1.2","cooltime":180}
     */
    private static String configToJson(ExtConfig config) throws JSONException {
        if(config == null)
            return "";

        JSONObject json = new JSONObject();
        // timeout is stored as a string; org.json's optDouble in parseConfig converts it back when
        // loading.
        json.put("timeout", String.valueOf(config.timeout));
        json.put("cooltime", config.coolTime);
        return json.toString();
    }

    /**
     * Values are in seconds, with -1 meaning unset.
     */
    public static class ExtConfig {
        int coolTime = -1;
        double timeout = -1.0f;

        /**
         * Boxed arguments are unboxed here, so a null argument throws NullPointerException.
         */
        public ExtConfig(Integer coolTime, Double timeout) {
            this.coolTime = coolTime;
            this.timeout = timeout;
        }

        /**
         * Example: coolTime 180 gives 180000 milliseconds.
         */
        public long getCoolTime() {
            return secondsToMillis(coolTime);
        }

        public long getTimeout() {
            return secondsToMillis(timeout);
        }

        /**
         * null is never the same, so the first config after startup always applies; timeout is
         * compared with exact double equality.
         */
        public boolean isSameAs(ExtConfig ext) {
            return ext != null
                    && this.coolTime == ext.coolTime
                    && this.timeout == ext.timeout;
        }

        /**
         * Mutates and returns the same instance: 180 seconds for cool time and 1.2 for timeout
         * fill unset fields.
         */
        public static ExtConfig withDefaults(ExtConfig ext) {
            if (ext == null)
                return null;
            if (ext.coolTime < 0 && ext.timeout < 0)
                return null;
            if (ext.coolTime < 0)
                ext.coolTime = 180;
            if (ext.timeout < 0)
                ext.timeout = 1.2;
            return ext;
        }

        @Override
        public String toString() {
            return new StringBuffer().append("timeout")
                    .append(" = ").append(timeout)
                    .append(", ").append("coolTime")
                    .append(" = ").append(coolTime).toString();
        }
    }

    public interface ConfigListener {
        void onConfigUpdated(ExtConfig config);
    }

    /**
     * The cast truncates toward zero: 1.0009 seconds gives 1000 milliseconds.
     */
    public static long secondsToMillis(double seconds) {
        return (long) (seconds * 1e3);
    }
}
