/*
 * Lazily creates one process-wide manager that hands out one Reporter per key. The first
 * successful getInstance call fixes the context, device id and version, and later calls return
 * that instance and ignore their arguments. getReporter first starts the report service when the
 * database holds type-3 reports. Then, under the manager's lock, it creates the shared background
 * looper thread and cached thread pool on first use. It caches each Reporter by key and reapplies
 * the common params and external strategy URL on every call.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.ju.lib.log.Logger;
import com.ju.lib.thread.NamedThreadFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ReportManager {
    private static final String logTag = ReportManager.class.getSimpleName();
    /** 为每个相同的key只生成一个Reporter */
    private Map<String, Reporter> reporters;
    /** 保证上报独立的线程 */
    private HandlerThread workerThread;
    /** 保证请求的线程池 */
    private Executor executor;
    /** 上报时附加的公共参数 */
    private Map<String, String> commonParams;
    /** 从外部传入的strategy url */
    private String externalStrategyUrl = null;
    private Context context;
    private String deviceId;
    private String version;
    /**
     * Volatile so the unsynchronized first null check in getInstance sees a fully constructed
     * manager published by another thread.
     */
    private static volatile ReportManager instance;

    /**
     * Double-checked locking: the empty-deviceId check runs only while no instance exists, so once
     * a manager exists, a later call with an empty id still returns it without throwing.
     */
    public static final ReportManager getInstance(final Context context, final String deviceId,
            final String version) {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    if (!TextUtils.isEmpty(deviceId)) {
                        instance = new ReportManager(context, deviceId, version);
                    } else {
                        throw new IllegalArgumentException("deviceId is empty! ");
                    }
                }
            }
        }
        return instance;
    }

    private ReportManager(final Context context, final String deviceId,
            final String version) {
        // Keeps the application context so the long-lived singleton does not hold a shorter-lived
        // context such as an activity.
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
        this.version = version;
    }

    public Reporter getReporter(final String key) {
        // This check runs on every call, even one that then fails because the key is empty, so
        // each call with type-3 rows stored starts the service again.
        long count = ReportDatabase.getInstance(context).countReportsByType(3);
        Logger.debug(logTag, "crash count: ", count, "  mStrategyUrlExternal:", externalStrategyUrl);
        if (count > 0) {
            Reporter.startReportService(context, deviceId, version, externalStrategyUrl);
        }
        if (!TextUtils.isEmpty(key)) {
            Reporter reporter = null;
            synchronized (this) {
                // A null map marks the first call, so the thread, the pool and the map are created
                // together. Every Reporter shares this one looper and executor, and the lookup is
                // skipped because the new map is empty.
                if (reporters == null) {
                    workerThread = new HandlerThread("REPORT",
                            Process.THREAD_PRIORITY_BACKGROUND);
                    workerThread.start();
                    executor = Executors.newCachedThreadPool(new NamedThreadFactory(
                            "baseLib-ReportManager"));
                    reporters = new HashMap<String, Reporter>();
                } else {
                    reporter = reporters.get(key);
                }
                if (reporter == null) {
                    reporter = new Reporter(context, workerThread.getLooper(),
                            executor, deviceId, key, version);
                    Logger.info(logTag, "Reporter: " + key);
                    reporters.put(key, reporter);
                }
                // Runs on cache hits too, so the newest common params replace any earlier ones. A
                // null external URL leaves a reporter's previously set URL in place.
                reporter.setCommonParams(commonParams);
                if (externalStrategyUrl != null) {
                    reporter.setExternalUrl(externalStrategyUrl);
                }
            }
            return reporter;
        } else {
            throw new IllegalArgumentException("key is empty! ");
        }
    }


}
