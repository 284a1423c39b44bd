/*
 * Queues report events and uploads them on a single background worker thread, using a strategy
 * supplied through onStrategy. report() wraps each event in its own batch, addressed to the URL of
 * the strategy item for the event's type. It adds the batch to a concurrent queue and starts a new
 * worker when none is alive. The worker polls batches until the queue is empty, posting each
 * through a ReportPoster built from the current strategy and re-queuing failed ones. report() and
 * hasPendingBatch share the object lock, so a batch added just as the worker finds the queue empty
 * still gets a new worker.
 */
package com.ju.lib.datareport;

import com.ju.lib.log.Logger;
import com.ju.lib.thread.NamedThread;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConstantlyReportExecutor implements Reporter.StrategyListener {

	/**
	 * Rebuilt from each new strategy in setStrategy; while it is null, the worker takes batches
	 * off the queue without uploading them.
	 */
	private ReportPoster reportHelper;
	private final String tag = "ConstantlyReportExecutor";
	private Strategy strategy;
	private Thread reportThread;
	private ConcurrentLinkedQueue<ReportBatch> queue = new ConcurrentLinkedQueue<>();
	/**
	 * Sequence number stamped on each accepted batch and used only in log lines; it grows by one
	 * per queued event.
	 */
	private int index = 0;
	private boolean strategyReady = false;

	/**
	 * The thread built here is not started; the first report() finds it not alive and replaces it
	 * with a fresh one before starting.
	 */
	public ConstantlyReportExecutor() {
		createReportThread();
	}

	/**
	 * Upload unit holding one event. appKey here holds the strategy item's URL, which the worker
	 * passes to upload as its first argument, and retryTimes counts failed uploads.
	 */
	private class ReportBatch {

		public ReportBatch(String appkey, ReportEvent event, int index) {
			this.appKey = appkey;
			reportEvents.add(event);
			this.index = index;
		}

		List<ReportEvent> reportEvents = new ArrayList<>();
		String appKey;
		int retryTimes = 0;
		int index;

		@Override
		public String toString() {
			try {
				return "ReportInfo :" + "index：" + index + "," + "retryTimes:" + retryTimes + "," + "mReportEventCode:" + reportEvents.get(0).getEventCode();
			} catch (Exception e) {
				return e.toString();
			}
		}

		List<ReportBean> toReportBeans() {
			List<ReportBean> reportBeans = new ArrayList<>();
			for (ReportEvent event : reportEvents) {
				reportBeans.add(event.toReportBean());
			}
			return reportBeans;
		}
	}

	public synchronized void report(ReportEvent reportEvent) {

		// Types outside 0 to 3 get no strategy item, so the event is dropped and no worker is
		// started.
		Strategy.TypeStrategy strategyItem = pickStrategyItem(reportEvent.getType(), strategy);
		if (strategyItem == null)
			return;
		String url = strategyItem.getUrl();

		if (reportEvent != null && url != null && !url.isEmpty()) {
			Logger.info(tag, "ReportInfo = index:" + index + ", " + reportEvent.getEventCode());
			ReportBatch batch = new ReportBatch(url, reportEvent, index);
			queue.add(batch);
			index++;
		}

		// This check runs under the same lock as hasPendingBatch, which nulls reportThread only
		// after seeing an empty queue, so a worker still alive here will also poll the batch just
		// added.
		if (reportThread != null && reportThread.isAlive()) {
			Logger.info(tag, "reportThread is alive so return!");
			return;
		} else {
			Logger.info(tag, "reportThread is not alive create new thread !");
			startReportThread();
		}
	}

	private void setStrategy(Strategy strategy) {
		if (strategy != null) {
			this.strategy = strategy;
			strategyReady = true;
			reportHelper = new ReportPoster(strategy);
		}
	}

	public boolean isStrategyReady() {
		return strategyReady;
	}

	public boolean isRealtime(ReportEvent reportEvent) {
		if (strategy == null)
			return false;
		if (!strategy.getTags().contains(reportEvent.getEventCode())) {
			Logger.info(tag, "strategy not contains the eventcode:" + reportEvent.getEventCode());
			return false;
		}
		Strategy.TypeStrategy strategyItem = pickStrategyItem(reportEvent.getType(), strategy);
		// Example: duration 0 or fileSize 1 makes the event realtime; duration 5 with fileSize 10
		// does not.
		boolean isRealtime = strategyItem != null && (strategyItem.getDuration() < 1 || strategyItem.getFileSize() <= 1);
		Logger.info(tag, "strategy is not realtime :" + reportEvent.getEventCode());
		return isRealtime;
	}

	// Types 0 and 3 both use the exception strategy.
	private Strategy.TypeStrategy pickStrategyItem(int type, Strategy strategy) {
		switch (type) {
			case 1: {
				return strategy.getDebug();
			}
			case 2: {
				return strategy.getBusiness();
			}
			case 3: {
				return strategy.getException();
			}
			case 0: {
				return strategy.getException();
			}
			default:
				break;
		}
		return null;
	}

	private void createReportThread() {
		reportThread = new NamedThread(new Runnable() {

			@Override
			public void run() {
				while (hasPendingBatch()) {
					ReportBatch batch = queue.poll();
					if (batch != null && reportHelper != null) {
						try {
							Logger.info(tag, batch);
							reportHelper.upload(batch.appKey,
									batch.toReportBeans());
							Logger.info(tag, "report success :" + batch);
						} catch (Exception e) {
							// A socket timeout with no message drops the batch without counting a
							// retry.
							if (e.getMessage() == null && e instanceof SocketTimeoutException || batch == null) {
								Logger.info(tag, "report fail read timeout:" + batch);
								continue;
							}
							batch.retryTimes++;
							Logger.info(tag, "report fail :" + batch);
							// retryTimes becomes 1, 2, then 3 on the third failure, so a batch is
							// tried at most three times; a re-queued batch goes to the tail,
							// behind newer batches.
							if (batch.retryTimes <= 2)
								queue.add(batch);
						}
					}
				}
			}
		}, tag);
	}

	/**
	 * Nulling reportThread under the lock lets the next report() call see no worker and start one.
	 */
	private synchronized boolean hasPendingBatch() {
		if (queue.isEmpty()) {
			reportThread = null;
			return false;
		}
		return true;
	}

	/**
	 * A new Thread object is created for each start, because a Thread that has run cannot be
	 * started again.
	 */
	private void startReportThread() {
		try {
			if ((reportThread != null && !reportThread.isAlive())
					|| reportThread == null) {
				createReportThread();
				reportThread.start();
				Logger.info(tag, "reportThread create finish !");
			}
		} catch (Exception e) {
			Logger.info(tag, e);
			// start() on a thread already started throws IllegalThreadStateException; its state is
			// logged, and the queued batch waits for the next report() call.
			if (e instanceof IllegalThreadStateException) {
				Logger.info(tag, "thread alive state:" + reportThread.isAlive() + ",state:" + reportThread.getState());
			}
		}
	}

	@Override
	public void onStrategy(Strategy strategy) {
		setStrategy(strategy);
	}
}
