/*
 * Client-facing entry for one report key. It turns a parameter map into a ReportEvent and passes
 * it to its ReportUploader. reportCached instead passes it to a ConstantlyReportExecutor when that
 * executor has a strategy and treats the event as realtime. The executor is also the uploader's
 * strategy listener, which is how it gets the strategy. The first digit of eventType selects the
 * report type, and the event code is eventType followed by eventPos.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.ju.lib.log.Logger;

import java.util.Map;
import java.util.concurrent.Executor;

public class Reporter {
    private static final String logTag = Reporter.class.getSimpleName();

    private Context context;

    private Map<String, String> commonParams;

    /** 缓存数据 */
    private ConstantlyReportExecutor cache;

    private ReportUploader uploader;

    private String deviceId;

    private String reportKey;

    private String version;

    private String externalStrategyUrl = null;

    Reporter(Context context, Looper looper, Executor executor, String deviceId,
            String reportKey, String version) {

        this.context = context;

        cache = new ConstantlyReportExecutor();

        uploader = new ReportUploader(context, looper, executor, deviceId, reportKey, version,
                cache);

        this.reportKey = reportKey;
        this.deviceId = deviceId;
        this.version = version;
    }

    /**
     * The caller's map is changed in place, since common params are merged into it first. An event
     * missing eventType or eventPos is dropped without notice.
     */
    public void report(Map<String, String> params) {
        mergeCommonParams(params);
        ReportEvent data = buildBean(params);
        if (data == null) {
            return;
        }
        uploader.enqueue(data);
    }

    public void reportCached(Map<String, String> params) {
        mergeCommonParams(params);
        ReportEvent data = buildBean(params);
        if (data == null) {
            return;
        }
        // 缓存数据
        if (cache.isStrategyReady() && cache.isRealtime(data)) {
            cache.report(data);
        } else { // 快速上报数据
            uploader.enqueue(data);
        }

    }

    /**
     * The three values travel as Intent extras; a null URL is stored as a null extra.
     */
    static void startReportService(Context context, String deviceId, String version, String url) {
        Intent intent = new Intent(context, ReportService.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("version", version);
        intent.putExtra("external_strategy_url", url);
        context.startService(intent);
    }

    /**
     * The timestamp is in seconds, which delayUpload multiplies by 1000. For example, eventType
     * "201" with eventPos "05" gives code "20105" and type 2.
     */
    private ReportEvent createBean(int type, Map<String, String> params) {
        String eventType = getEventType(params);
        String eventPos = getEventPos(params);
        if (TextUtils.isEmpty(eventPos) || TextUtils.isEmpty(eventType)) {
            Logger.debug(logTag, "eventPos:", eventPos, ", eventType:", eventType);
            return null;
        }
        String eventCode = eventType + eventPos;
        return new ReportEvent(reportKey, type, eventCode, params,
                System.currentTimeMillis() / 1000);
    }

    private ReportEvent buildBean(Map<String, String> params) {
        String eventType = getEventType(params);
        if (TextUtils.isEmpty(eventType)) {
            return null;
        }
        // A non-digit first character makes parseInt throw NumberFormatException to the caller.
        return createBean(Integer.parseInt(eventType.substring(0, 1)), params);
    }

    private void mergeCommonParams(Map<String, String> params) {
        if (params == null || commonParams == null) {
            return;
        }
        String eventType = getEventType(params);
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        // Only type-2 events get the common params, and putAll overwrites any caller value under
        // the same key.
        if (Integer.parseInt(eventType.substring(0, 1)) == 2) {
            params.putAll(commonParams);
        }
    }

    private String getEventType(Map<String, String> params) {
        return getParam(params, "eventType");
    }

    private String getEventPos(Map<String, String> params) {
        return getParam(params, "eventPos");
    }

    /**
     * An empty or missing value falls back to the all-lowercase key, so "eventType" and
     * "eventtype" are both accepted.
     */
    private String getParam(Map<String, String> params, String dst) {
        String value = params.get(dst);
        if (TextUtils.isEmpty(value)) {
            return params.get(dst.toLowerCase());
        } else {
            return value;
        }
    }

    public void setCommonParams(Map<String, String> params) {
        commonParams = params;
    }

    /**
     * Forwarded right away, so the uploader's next strategy fetch uses this URL.
     */
    public void setExternalUrl(final String url) {
        externalStrategyUrl = url;
        uploader.setStrategyUrl(externalStrategyUrl);
    }

    public interface StrategyListener {
        void onStrategy(Strategy strategy);
    }
}
