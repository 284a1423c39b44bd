/*
 * Keeps the current service address table in memory and refreshes it on a background handler
 * thread. start posts a read of the saved file. A non-null read publishes the table and schedules
 * a check 30 seconds later that works out when the next remote fetch is due, while an empty or
 * failed read fetches remotely at once. Each successful remote fetch decodes the addresses,
 * publishes the new table and reschedules itself one day later; each failure retries after a delay
 * that grows by three minutes per attempt. Callers on any thread read the published table through
 * getAddressList and pickAddress.
 */
package com.ju.lib.address;

import android.os.Handler;
import android.os.HandlerThread;

import com.ju.lib.cache.util.StackLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DynamicAddressManager implements AddressResolver {


    private static final String LOG_TAG = DynamicAddressManager.class.getSimpleName();
    private Handler handler;
    private HandlerThread handlerThread;
    private AddressRepository addressRepository;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DynamicAddressManager s_instance;
    /**
     * Replaced as a whole on the handler thread only after its addresses are decoded, and volatile
     * so callers on other threads see the new table.
     */
    private volatile AddressResponse addressResponse;

    /**
     * Retry delay is 3 × retryCount minutes, using the value before the increment: 3, then 6, then
     * 9 minutes and so on. The cap is 480 × 3 = 1440 minutes, one day, which still fits in an int
     * of milliseconds.
     */
    private int retryCount = 1;

    private Runnable getFromLocalTask = new Runnable() {
        @Override
        public void run() {
            try {
                StackLogger.info(LOG_TAG,"get from local start:");
                AddressResponse response = addressRepository.readFromFile();
                if(response!=null){
                    resolveAddresses(response);
                    addressResponse = response;
                    // Rather than fetching now, checks in 30 seconds how much of the saved table's
                    // one-day period remains.
                    postTask(updateTimeTask,30*1000);

                    if (StackLogger.isLoggable()) {
                        StackLogger.debug(LOG_TAG, "doGetFromLocal mAddressResponse :", addressResponse);
                    }
                }else{
                    StackLogger.info(LOG_TAG,"doGetFromLocal mAddressResponse is null");
                    postTask(getFromRemoteTask,0); //local is null, loading from remote
                }
            } catch (Exception e) {
                //Local file failure, load from remote
                postTask(getFromRemoteTask,0);
                StackLogger.info(LOG_TAG, "get from local fail:" + e);
            }
        }
    };

    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            // addressResponse is non-null here because this task is posted only after the local
            // read assigns it.
            long delay = calcNextUpdateDelay(addressResponse.timeStampRet);
            StackLogger.info(LOG_TAG,"next update time:"+delay);
            postTask(getFromRemoteTask,delay);
        }
    };

    private Runnable getFromRemoteTask = new Runnable() {
        @Override
        public void run() {

            try {
                StackLogger.info(LOG_TAG,"get from remote start:");
                // "0" is sent when no table has been loaded yet or it carries no version.
                String domainVersion = "0";
                if(addressResponse!=null && addressResponse.domainVersion!=null && !"".equals(addressResponse.domainVersion)){
                    domainVersion = addressResponse.domainVersion;
                }
                AddressResponse response = addressRepository.fetchRemote(domainVersion);
                if(response !=null && response.resultCode==0){
                    resolveAddresses(response);
                    addressResponse = response;
                    // 86400000 ms is 24 hours.
                    postTask(getFromRemoteTask,86400000);
                    if (StackLogger.isLoggable()) {
                        StackLogger.debug(LOG_TAG, "doGetFromRemote mAddressResponse :", addressResponse);
                    }
                }else{
                    //Remote acquisition failed, retry after retryCount * 3 minutes
                    postTask(getFromRemoteTask,3*retryCount*60*1000);
                    if(480 > retryCount){
                        retryCount++;
                    }
                }
            }catch (Exception e) {
                //Remote acquisition failed, retry after retryCount * 3 minutes
                postTask(getFromRemoteTask,3*retryCount*60*1000);
                if(480 > retryCount){
                    retryCount++;
                }
                StackLogger.info(LOG_TAG, "get from remote fail:" + e);
            }
        }
    };

    private DynamicAddressManager(String saveDir,String appVersion,String deviceId) {
        addressRepository = new AddressRepository(saveDir,appVersion,deviceId);

        handlerThread = new HandlerThread("DnamicAddress");
        handlerThread.start();
        initHandler();
    }

    /**
     * Only the first call's arguments build the instance; later calls get the same manager and
     * their arguments are ignored.
     */
    public final static DynamicAddressManager getInstance(String saveDir,String appVersion,String deviceId) {
        if (s_instance == null) {
            synchronized (DynamicAddressManager.class) {
                if (s_instance == null) {
                    s_instance = new DynamicAddressManager(saveDir,appVersion,deviceId);
                }
            }
        }

        return s_instance;
    }

    private void initHandler(){
        // The handler runs every task on the background thread's looper, so the tasks never run
        // concurrently with each other.
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void start() {
        //load from local first
        postTask(getFromLocalTask,0);
    }

    /**
     * Returns the stored list of the first service whose type equals appServiceType, without
     * copying it. When no service matches, the table is missing, the match has no addresses or an
     * exception occurs, it returns a new list whose only entry is appServiceType itself, e.g. "x"
     * gives ["x"].
     */
    public List<String> getAddressList(String appServiceType) {
        List<String> addressList = new ArrayList<String>();
        try{
            if (addressResponse != null && addressResponse.appServiceList != null) {
                List<AddressInfo> appServiceList = addressResponse.appServiceList;
                for (AddressInfo addressInfo : appServiceList) {
                    if (appServiceType.equals(addressInfo.addressType)) {
                        if(addressInfo.addressList != null && !addressInfo.addressList.isEmpty()){
                            addressList=addressInfo.addressList;
                            if (StackLogger.isLoggable()) {
                                StackLogger.info(LOG_TAG, "get address sucess:" + addressList);
                            }
                            return addressList;
                        } else {
                            if (StackLogger.isLoggable()) {
                                StackLogger.info(LOG_TAG, "address found null:" + appServiceType);
                            }
                            addressList.add(appServiceType);
                            return addressList;
                        }
                    }
                }
            }
            addressList.add(appServiceType);
        } catch (Exception e) {

            StackLogger.info(LOG_TAG, "get address fail:" + e);
            addressList = new ArrayList<String>();
            addressList.add(appServiceType);
        }

        return addressList;
    }

    @Override
    public String pickAddress(String appServiceType) {

        String address;
        List<String> addressList = getAddressList(appServiceType);
        if(addressList!=null && !addressList.isEmpty()){
            Random random = new Random();
            address = addressList.get(random.nextInt(addressList.size()));
        } else {
            address = appServiceType;
        }
        return address;
    }

    private void postTask(Runnable task,long delay){
        // Removing pending runs first keeps at most one scheduled run per task, so a new post
        // replaces the earlier schedule instead of adding to it.
        handler.removeCallbacks(task);
        handler.postDelayed(task,delay);
    }

    /**
     * Replaces each address of the given response with its decoded form.
     */
    private void resolveAddresses(AddressResponse response) {
        // Works on the response in place before it is published, and leaves null or empty lists
        // untouched.
        for (AddressInfo addressInfo : response.appServiceList) {
            if (addressInfo.addressList == null || addressInfo.addressList.isEmpty()) {
                continue;
            }
            List<String> addressList = new ArrayList<>();
            for (String url : addressInfo.addressList) {
                addressList.add(AddressFileUtils.decrypt(url));
            }
            if (!addressList.isEmpty()) {
                addressInfo.addressList = addressList;
            }
        }
    }

    /**
     * Delay until the next remote update, one day after timeStampRet;
     * 0 if the timestamp is invalid, in the future or older than one day.
     *
     * @param timeStampRet
     * @return
     */
    private long calcNextUpdateDelay(long timeStampRet) {
        long delay = 0;
        long nowTime = System.currentTimeMillis();
        StackLogger.info(LOG_TAG,"next update time nowTime:"+nowTime,",timeStampRet:"+timeStampRet);

        if(timeStampRet<=0){
            return delay;
        }
        if(nowTime<timeStampRet){
            return delay;
        }

        if(nowTime-timeStampRet>=86400000L){
            return delay;
        }

        // Example: a table stamped one hour ago gives 86400000 − 3600000 = 82800000 ms, 23 hours;
        // a returned 0 makes the remote fetch run at once.
        delay = timeStampRet + 86400000L - nowTime;
        return delay;
    }
}
