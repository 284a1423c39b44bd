/*
 * Keeps one per-key upload state machine driven by a Handler on the given looper. New events are
 * saved to the report database, a server strategy is fetched on the executor, and stored reports
 * of types 0 to 2 are uploaded in batches once the strategy enables them. Executor tasks hand
 * their results back as messages, 3 for a fetched strategy and 5 for an upload result, so counts
 * and statuses change on the handler thread. Message 0 checks once for leftover rows, 1 saves a
 * new event, and 4 fires a delayed upload. A successful batch deletion feeds back into tryUpload
 * until the rows run out or a delay is scheduled.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ju.lib.log.Logger;

import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

class ReportUploader {
    private static final String logTag = ReportUploader.class.getSimpleName();
    /**
     * Shared by every uploader; handleStrategyDone changes strategyStatus under it and calls
     * notifyAll after each strategy result.
     */
    private static final Object lock = new Object();
    /**
     * Static, so one listener set serves every uploader. notifyListeners locks the set itself
     * while it iterates.
     */
    private static Set<ReportListener> listeners = new HashSet<ReportListener>();
    private static volatile boolean enabled = false;

    private Context context;

    private Handler handler;
    /**
     * The return value only decides whether the Handler's own handleMessage runs next, and this
     * plain Handler leaves that method empty.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                return checkPending();

                case 1:
                // 保存TypeBean
                return handleReport(msg);

                case 2:
                // 仅请求strategy，并不关注结果
                if (strategyStatus == UploadStatus.UNDONE) {
                    requestStrategy();
                }
                return true;

                case 3:
                // 保存从服务器拿到的配置
                return handleStrategyDone(msg);

                case 4:
                // 取出type对象
                if (!(msg.obj instanceof UploadType)) {
                    Logger.error(logTag, "UPLOAD obj not TypeInfo！");
                    return true;
                }
                UploadType type = (UploadType)msg.obj;
                Logger.info(logTag, "UPLOAD handler step0");
                dispatchType(type);
                return false;

                case 5:
                return handleUploadDone(msg);
            }
            return false;
        }
    };

    /**
     * Shared by all three types and recomputed in delayUpload just before loadBuffer reads it, so
     * those two calls must stay in that order within tryUpload.
     */
    private int batchSize = 0;

    private enum UploadStatus {
        UNDONE, DOING, DONE, ERROR
    };

    private ReportPoster poster;

    /**
     * 上报Type信息
     */
    private static class UploadType {
        /**
         * Matched against ReportBean.getType() by findType; only the values 0, 1 and 2 have an
         * entry.
         */
        final int type;

        /** 上报对应的类别状态*/
        UploadStatus status;

        /** 当前类别在数据库中的总量 */
        long count;

        /** 待上报数据的缓存区*/
        List<ReportBean> buffer;

        /** 上报的策略参数*/
        Strategy.TypeStrategy strategyConfig;

        /**
         * Starts with count 0, no buffer and no strategy config, so cannotUpload rejects it until
         * handleStrategyDone fills the config and count.
         */
        public UploadType(int type) {
            this.type = type;
            count = 0;
            status = UploadStatus.UNDONE;
        }

        /**
         * 填充上报时间，只有type==0
         */
        public void appendReportTime() {
            // Only type 0 is stamped, and this runs on the executor thread just before posting.
            // Beans without an extraMessage key, or whose value already holds "reportTime:", are
            // left alone, so a retried batch is not stamped twice. For example, "a" becomes
            // "a,{reportTime:<millis>}". A bean whose data fails to parse is logged and skipped.
            if (buffer == null || type != 0) {
                return;
            }
            for (ReportBean bean : buffer) {
                try {
                    String data = bean.getData();
                    JSONObject obj = new JSONObject(data);
                    if (obj.has("extraMessage")) {
                        String extraMessage = obj.optString("extraMessage", "");
                        StringBuilder builder = new StringBuilder();
                        if (!extraMessage.contains("reportTime:")) {
                            obj.put("extraMessage", builder.append(extraMessage).append(",{")
                                    .append("reportTime:")
                                    .append("" + System.currentTimeMillis()).append("}").toString());
                            bean.setData(obj.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 获得缓存队列中第一条数据的key
         *
         * @return String
         */
        public String firstBeanKey() {
            // Returns an empty string when the buffer is null or empty or its first bean is null;
            // it is used only for logging.
            if (buffer != null && !buffer.isEmpty() && buffer.get(0) != null) {
                return buffer.get(0).getAppKey();
            }
            return "";
        }

        public String describeBuffer() {
            StringBuffer sb = new StringBuffer();
            if (buffer == null) {
                sb.append("buffer isnull");
            } else {
                for (ReportBean bean : buffer) {
                    try {
                        if (bean != null) {
                            sb.append("{ id=").append(bean.getId());
                            sb.append(",EventCode=").append(bean.getEventCode());
                            sb.append("},");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("TypeInfo: ");
            sb.append("mType = ").append(type);
            sb.append(", mStatus = ").append(status);
            sb.append(", mCount = ").append(count);
            return sb.toString();
        }
    }

    private Executor executor;

    /**
     * Only types 0 to 2 have entries, so findType(3) returns null. Beans of type 3 are saved by
     * handleReport, but this uploader never counts or dispatches them.
     */
    private final UploadType[] types = new UploadType[] {
            new UploadType(0), new UploadType(1), new UploadType(2) };

    private Strategy strategy;

    /*
     * p1: deviceId p2: appKey p3: version
     */
    private String deviceId;

    private String reportKey;

    private String version;

    private Reporter.StrategyListener strategyListener;

    /**
     * UNDONE means no fetch has been tried, DOING means a fetch is in flight, DONE means a
     * strategy is held, and ERROR means the last fetch returned null.
     */
    private UploadStatus strategyStatus = UploadStatus.UNDONE;

    private String strategyUrl = null;

    ReportUploader(Context context, Looper looper, Executor executor, String deviceId,
            String reportKey, String version, Reporter.StrategyListener listener) {
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
        this.reportKey = reportKey;
        this.version = version;
        this.executor = executor;
        this.strategyListener = listener;
        // The leftover check is only queued here. It runs on the looper thread after the
        // constructor returns, once every field is set.
        handler = new Handler(looper, messageCallback);
        handler.sendEmptyMessage(0);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * arg1 is 1 when startUpload counted the post as delivered and 0 otherwise; the buffer sent is
     * still attached to the type.
     */
    private boolean handleUploadDone(Message msg) {
        if (!(msg.obj instanceof UploadType)) {
            Logger.error(logTag, "UPLOAD_DONE obj not TypeInfo！");
            return true;
        }
        UploadType type = (UploadType)msg.obj;
        Logger.info(logTag, "UPLOAD_DONE: ", msg.arg1);
        // On success, the sent rows are deleted and the count drops by the number actually
        // deleted, clamped at zero. For example, count 25 with a batch of 10 gives 15, and
        // tryUpload loads the next batch. If nothing was deleted, the type goes back to UNDONE
        // with no retry until the next event or fetch.
        if (msg.arg1 != 0) {
            Logger.debug(logTag, "upload success count = ", type.count, ", buffer = ",
                    type.buffer.size(), ",key=", type.firstBeanKey(),
                            ",eventCodes=",type.describeBuffer());
            type.status = UploadStatus.DONE;
            // 删除已上报的数据
            int deleted = ReportDatabase.getInstance(context).delete(type.buffer);
            Logger.info(logTag, "delete: ", deleted);
            if (deleted > 0) {
                type.count = type.count - deleted;
                if (type.count < 0) {
                    type.count = 0;
                }
                type.buffer = null;
                // 这里有可能还有数据，递归进行
                tryUpload(type);
            } else {
                type.status = UploadStatus.UNDONE;
                Logger.info(logTag, "delete fail mBuffer: ", type.buffer);
                type.buffer = null;
            }
        } else {
            // 如果数据库数据积压过多就删除
            if (100 < ReportDatabase.getInstance(context).countReportsByType(type.type)) {
                type.status = UploadStatus.DONE;
                // 删除缓存区中的数据
                int deleted = ReportDatabase.getInstance(context).delete(type.buffer);
                if (deleted > 0) {
                    type.count = type.count - deleted;
                    if (type.count < 0) {
                        type.count = 0;
                    }
                    type.buffer = null;
                    // 这里有可能还有数据，递归进行
                    tryUpload(type);
                } else {
                    type.status = UploadStatus.UNDONE;
                    type.buffer = null;
                }
            } else {
                type.status = UploadStatus.UNDONE;
                type.buffer = null;
            }
        }

        return true;
    }

    private boolean handleStrategyDone(Message msg) {
        // A null strategy means the fetch failed. ERROR makes the next dispatchType start another
        // fetch.
        if (msg.obj == null) {
            Logger.info(logTag, "STRATEGY_DONE: obj is null");
            synchronized (lock) {
                strategyStatus = UploadStatus.ERROR;
                lock.notifyAll();
            }
        } else {
            synchronized (lock) {
                Logger.debug(logTag, "mStrategy Status is done");
                strategy = (Strategy)msg.obj;
                strategyStatus = UploadStatus.DONE;
                lock.notifyAll();
            }
            // Called outside the lock. Reporter passes its ConstantlyReportExecutor here, which is
            // how reportCached learns the strategy.
            strategyListener.onStrategy(strategy);
            // 删除在过滤列表中的数据
            ReportDatabase.getInstance(context).deleteByAppKeyAndEventCodes(reportKey,
                    strategy.getTags());
            // The poster is rebuilt for every strategy received, so the compress and encrypt flags
            // of the newest strategy apply to later uploads.
            poster = new ReportPoster(strategy);
            for (UploadType type : types) {
                type.strategyConfig = selectStrategy(type.type, strategy);
                // Enabled types take their count from the database, because events saved before
                // the strategy arrived were never counted, and then try an upload at once.
                if (type.strategyConfig != null && type.strategyConfig.getStatus()) {
                    type.count = ReportDatabase.getInstance(context).countReportsByAppKey(reportKey,
                            type.type);
                    Logger.info(logTag, reportKey, ", ", type.type, " init count: ", type.count);
                    tryUpload(type);
                } else {
                    ReportDatabase.getInstance(context).countFilteredReports(reportKey, type.type);
                }
            }
        }
        return true;
    }

    private boolean handleReport(Message msg) {
        if (!(msg.obj instanceof ReportEvent)) {
            Logger.error(logTag, "obj not ReportBeanData！");
            return true;
        }
        ReportEvent data = (ReportEvent)msg.obj;
        ReportBean bean = data.toReportBean();
        // Once a strategy is held, events whose code is not in its tags are dropped without
        // saving. Before any strategy arrives, every event is saved. Both drop paths start a fetch
        // only if none has been tried.
        if (strategy != null && !strategy.getTags().contains(bean.getEventCode())) {
            Logger.info(logTag, "filter: ", bean.getEventCode());
            if (strategyStatus == UploadStatus.UNDONE) {
                requestStrategy();
            }
            return true;
        }
        UploadType type = findType(bean.getType());
        // A type whose config is known but disabled also drops the event. A type with no config
        // yet saves it.
        if (null != type && type.strategyConfig != null && type.strategyConfig.getStatus() != true) {
            Logger.info(logTag, "don't save bean.getEventCode(): ", bean.getEventCode(),
                    "strategy status:false");
            if (strategyStatus == UploadStatus.UNDONE) {
                requestStrategy();
            }
            return true;
        }
        long id = ReportDatabase.getInstance(context).insert(bean);
        if (isEnabled()) {
            notifyListeners(bean.toString());
        }
        Logger.info(logTag, "save: ", id,", ",type,",eventCode:",bean.getEventCode());
        // The database id must be positive before the bean counts. A bean of unknown type is
        // saved, but it is neither counted nor dispatched.
        if (type != null && id > 0) {
            type.count++;
            dispatchType(type);
        }
        return true;
    }

    // 这个handler只能被执行一次
    private boolean checkPending() {
        // 以防数据库中有上次没有上传的数据
        for (UploadType type : types) {
            long count = ReportDatabase.getInstance(context).countReportsByAppKey(reportKey,
                    type.type);
            if (count > 0) {
                Logger.info(logTag, "type = ", type, ", count = ", count);
                requestStrategy();
                return true;
            }
        }
        return true;
    }

    public void enqueue(final ReportEvent event) {
        handler.obtainMessage(1, 0, 0, event).sendToTarget();
    }

    /**
     * Type 3 shares the exception config with type 0. Any other value returns null, which
     * cannotUpload treats as not enabled.
     */
    private Strategy.TypeStrategy selectStrategy(int type, Strategy strategy) {
        switch (type) {
            case 0:
                return strategy.getException();
            case 1:
                return strategy.getDebug();
            case 2:
                return strategy.getBusiness();
            case 3:
                return strategy.getException();
        }
        return null;
    }

    private UploadType findType(int type) {
        for (int i = 0; i < types.length; i++) {
            if (types[i].type == type) {
                return types[i];
            }
        }
        return null;
    }

    /**
     * DOING does nothing, because the pending message 3 will call tryUpload for every enabled
     * type. ERROR retries the fetch the same way as UNDONE.
     */
    private void dispatchType(UploadType type) {
        Logger.info(logTag, "mStrategyStatus = ", strategyStatus);
        switch (strategyStatus) {
            case UNDONE:
            case ERROR:
                requestStrategy();
                break;
            case DOING:
                break;
            case DONE:
                tryUpload(type);
                break;
        }
    }

    /**
     * Only one fetch runs at a time per uploader. The result is posted back to this handler's
     * single thread, so it cannot be handled before the status below is set to DOING.
     */
    private void requestStrategy() {
        Logger.info(logTag, "requestStrategy");
        if (strategyStatus == UploadStatus.DOING) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // strategyUrl is read when the task runs, so a URL set after queueing but before
                // the task starts is still used.
                Strategy strategy = new StrategyFetcher(context, reportKey, deviceId, version)
                    .setStrategyUrl(strategyUrl)
                    .fetchStrategy();
                handler.obtainMessage(3, strategy).sendToTarget();
            }
        });
        strategyStatus = UploadStatus.DOING;
    }

    /**
     * Each step returns true to stop the upload attempt. delayUpload must run before loadBuffer
     * because it sets batchSize.
     */
    private void tryUpload(UploadType type) {
        if (cannotUpload(type)) {
            return;
        }
        if (delayUpload(type)) {
            return;
        }
        if (loadBuffer(type)) {
            return;
        }
        startUpload(type);
    }

    private boolean delayUpload(final UploadType type) {
        int fileSize = type.strategyConfig.getFileSize();
        Logger.debug(logTag, "fileSize = ", fileSize, ", type.mCount = ", type.count);
        batchSize = batchSize(type);
        // A full batch uploads at once. With fileSize 0 or less, this holds for any positive
        // count, since cannotUpload has already required count > 0, so such types never wait.
        if (fileSize <= type.count) {
            return false;
        }
        if (type.buffer == null || type.buffer.isEmpty()) {
            try {
                // 从数据库取出batchSize条数据
                type.buffer = ReportDatabase.getInstance(context).queryReportsWithLimit(reportKey,
                        type.type,
                        batchSize);
            } catch (IllegalArgumentException e) {
                type.buffer = ReportDatabase.getInstance(context).queryReportsByAppKey(reportKey,
                        type.type);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       // 这里需要非空判断，否则type.buffer.get(0)的get操作会爆 array out of bounds
        if (type.buffer == null || type.buffer.isEmpty()) {
            Logger.info(logTag, "Buffer isEmpty! ");
            return true;
        }
        // 计算开始上传的时间
        long time = type.buffer.get(0).getTime() + type.strategyConfig.getDuration();
        long delay = time * 1000 - System.currentTimeMillis();
        Logger.debug(logTag, "delay: ", delay,",Duration:",type.strategyConfig.getDuration(),",buffer beans:",type.describeBuffer());
        if (delay > 0) {
            // 延迟时间最长30分钟
            if (delay > 1800000L) {
                delay = 1800000L;
            }
            handler.removeMessages(4, type);
            Message message = handler.obtainMessage(4, type);
            handler.sendMessageDelayed(message, delay);
            return true;
        }
        return false;
    }

    /**
     * The same fileSize serves as the delayUpload threshold and the row limit, with 10 used when
     * it is 0 or less.
     */
    private int batchSize(final UploadType type) {
        int size = type.strategyConfig.getFileSize();
        return size <= 0 ? 10 : size;
    }

    private boolean loadBuffer(final UploadType type) {
        // The upload goes now, so any pending delayed message for this type is cancelled.
        handler.removeMessages(4, type);
        Logger.debug(logTag, "type.mBuffer: ", (type.buffer == null ? 0 : type.buffer.size()));
        // && binds tighter than ||, so a non-null buffer is reloaded only when it is smaller than
        // a batch and also not equal to the whole count. With batchSize 10, a buffer of 4 and
        // count 25 reloads; a buffer of 4 with count 4 is kept.
        if (type.buffer == null || type.buffer.size() < batchSize && type.buffer.size() != type.count) {
            try {
                type.buffer = ReportDatabase.getInstance(context).queryReportsWithLimit(reportKey,
                        type.type,
                        batchSize);
            } catch (IllegalArgumentException e) {
                type.buffer = ReportDatabase.getInstance(context).queryReportsByAppKey(reportKey,
                        type.type);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 这里需要非空判断，否则type.buffer.get(0)的get操作会爆 array out of bounds
        if (type.buffer == null || type.buffer.isEmpty()) {
            Logger.info(logTag, "Buffer isEmpty again! ");
            return true;
        }
        Logger.info(logTag, "UPLOAD: ", type.type, ", ", type.buffer.size());
        // DOING blocks further tryUpload calls for this type in cannotUpload until message 5
        // resets the status.
        type.status = UploadStatus.DOING;
        return false;
    }

    private void startUpload(final UploadType type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    type.appendReportTime(); //mType==0
                    poster.upload(type.strategyConfig.getUrl(), type.buffer);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A SocketTimeoutException with no message counts as delivered, so the batch
                    // is deleted as after a success.
                    if (e.getMessage() == null && e instanceof SocketTimeoutException) {
                        Logger.info(logTag, "UPLOAD: finish is read time out");
                        success = true;
                    }
                }
                int result = success ? 1: 0;
                handler.obtainMessage(5, result, 0, type).sendToTarget();
            }
        });
    }

    private boolean cannotUpload(UploadType type) {
        if (type == null) {
            Logger.info(logTag, "upload type == null");
            return true;
        }
        Logger.debug(logTag, "upload step1 type = ", type.type, ", status = ", type.status,
                ", count = ", type.count, ",buffer beans:",type.describeBuffer());
        // Checks run in order. A null poster means no strategy has been applied yet, because
        // poster is only created in handleStrategyDone.
        if (type.status == UploadStatus.DOING) {
            Logger.info(logTag, "Status uninit! ");
            return true;
        }
        if (type.count <= 0) {
            Logger.info(logTag, "Count uninit! ");
            return true;
        }
        if (poster == null) {
            Logger.info(logTag, "Poster uninit! ");
            return true;
        }
        if (type.strategyConfig == null || !type.strategyConfig.getStatus()) {
            Logger.info(logTag, "Strategy uninit! type.mStrategy = ", type.strategyConfig);
            return true;
        }
        return false;
    }

    public void setStrategyUrl(final String url) {
        strategyUrl = url;
    }

    /**
     * Runs on the caller's thread, which is the handler thread for saved reports, while it holds
     * the set's lock, so a slow listener delays every message behind it.
     */
    public static void notifyListeners(String data) {
        synchronized (listeners) {
            for (ReportListener listener: listeners) {
                listener.onData(data);
            }
        }
    }
}
