/*
 * Android service that uploads stored crash reports in the background. Each start with a device_id
 * extra posts a task to a handler thread, and a start without one stops the service. The handler
 * reads all type 3 rows, groups them by app key and fetches and caches a Strategy per key. It
 * posts each group to the strategy's exception URL and deletes the group only after the upload
 * succeeds. A partial wake lock, held from onCreate to onDestroy, keeps the CPU running, and the
 * service stops itself once no further request is queued.
 */
package com.ju.lib.datareport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ju.lib.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportService extends Service {

	private PowerManager.WakeLock wakeLock;

	private HandlerThread handlerThread;

	private Handler handler;

	/**
	 * Strategy cache per app key, touched only on the handler thread; a null fetch result is
	 * stored too, and because get then returns null it is fetched again next time.
	 */
	private Map<String, Strategy> strategies = new HashMap<String, Strategy>();

	private final Object startLock = new Object();

	/**
	 * Latest startId, written and read under startLock so that the handler stops the service with
	 * the id of the newest request it has absorbed.
	 */
	private int lastStartId;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info("ReportService", "ReportService onCreate");

		handlerThread = new HandlerThread("REPORT", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), callback);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.ju.crash.wakelock");
		// Not reference counted, so the single release in onDestroy frees it however often acquire
		// ran.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
	}

	@Override
	public void onDestroy() {
		Logger.info("ReportService", "ReportService onDestroy");
		handlerThread.quit();
		wakeLock.release();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		VdsAgent.onServiceStartCommand(this, intent, flags, startId);

		String deviceId = null;
		String version = null;
		String externalStrategyUrl = null;
		if (null != intent) {
			deviceId = intent.getStringExtra("device_id");
			version = intent.getStringExtra("version");
			externalStrategyUrl = intent.getStringExtra("external_strategy_url");
		}
		Logger.info("ReportService", "deviceId = " + deviceId + ", version = " + version + ", externalStrategyUrl = " + externalStrategyUrl);

		if (TextUtils.isEmpty(deviceId)) {
			stopSelf();
		} else {
			synchronized (startLock) {
				lastStartId = startId;
				// Posting under startLock pairs the message with lastStartId; the handler removes
				// messages and reads the id under the same lock.
				handler.obtainMessage(1, new ReportTask(deviceId, version, externalStrategyUrl)).sendToTarget();
			}
		}

		super.onStartCommand(intent, flags, startId);
		// START_REDELIVER_INTENT has the system redeliver the last intent if the process is killed
		// before stopSelf, so the task is run again with the same extras.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			if (1 != msg.what) {
				return true;
			}
			final int handledStartId;
			synchronized (startLock) {
				// One pass handles every stored row, so queued duplicates are dropped and their
				// startId is absorbed through handledStartId; only this message's extras are used.
				handler.removeMessages(1);
				handledStartId = lastStartId;
			}
			
			ReportTask reportTask = (ReportTask)msg.obj;
			String deviceId = reportTask.deviceId;
			String version = reportTask.version;
			String externalStrategyUrl = reportTask.externalStrategyUrl;
			Logger.info("ReportService", "handleMessage strategyUrlExternal = " + externalStrategyUrl);

			// Crash reports are stored with type 3
			List<ReportBean> list = ReportDatabase.getInstance(getApplicationContext()).queryReportsByType(3);
			Logger.info("ReportService", "crash list = " + list);

			Map<String, List<ReportBean>> groups = groupByAppKey(list);
			for (Map.Entry<String, List<ReportBean>> entry : groups.entrySet()) {

				String key = entry.getKey();
				Logger.info("ReportService", "key = " + key);
				Strategy strategy = getStrategy(deviceId, key, version, externalStrategyUrl);

				if (null == strategy || null == strategy.getException() || TextUtils.isEmpty(strategy.getException().getUrl())) {
					Logger.info("ReportService", "strategy = " + strategy);
					// break, not continue: the first app key without a usable exception URL ends
					// the pass, and its rows and those of any later groups stay in the database.
					break;
				}
				ReportPoster poster = new ReportPoster(strategy);
				try {
					List<ReportBean> reports = entry.getValue();

					poster.upload(strategy.getException().getUrl(), reports);
					// Deletion follows the upload, so a failed post throws past it and the rows
					// stay for the next start.
					ReportDatabase.getInstance(getApplicationContext()).delete(reports);

				} catch (Exception e) {
					Logger.error("ReportService", e, "post log error! ");
				}
			}

			// A request posted after removeMessages gets its own pass; otherwise
			// stopSelf(handledStartId) stops the service, which the platform ignores if a newer
			// startId has arrived since.
			if (!handler.hasMessages(1)) {
				Logger.info("ReportService", "stop service! ");
				stopSelf(handledStartId);
			} else {
				Logger.info("ReportService", "crash message loop! ");
			}

			return true;
		}

		private Strategy getStrategy(String deviceId, String appKey, String version, String externalStrategyUrl) {

			Strategy strategy = strategies.get(appKey);
			if (null == strategy) {
				StrategyFetcher fetcher = new StrategyFetcher(getApplicationContext(), appKey, deviceId, version);
				strategy = fetcher.setStrategyUrl(externalStrategyUrl).fetchStrategy();
				strategies.put(appKey, strategy);
			}

			return strategy;
		}

		// Returns an immutable empty map for null or empty input; otherwise each group keeps its
		// beans in query order.
		private Map<String, List<ReportBean>> groupByAppKey(List<ReportBean> beans) {

			if (null == beans || beans.isEmpty()) {
				return Collections.emptyMap();
			}

			Map<String, List<ReportBean>> map = new HashMap<String, List<ReportBean>>();
			for (ReportBean bean : beans) {
				List<ReportBean> result = map.get(bean.getAppKey());
				if (null == result) {
					result = new ArrayList<ReportBean>();
					map.put(bean.getAppKey(), result);
				}

				result.add(bean);
			}

			return map;
		}
	};

	private static final class ReportTask {

		final String deviceId;
		final String version;
		String externalStrategyUrl = null;
		
		public ReportTask(String deviceId, String version, String externalStrategyUrl) {
			this.deviceId = deviceId;
			this.version = version;
			this.externalStrategyUrl = externalStrategyUrl;
		}
	}
}
