/*
 * Keeps one process-wide table of address lists per address type and picks a random address for a
 * given type. All loading runs on one HandlerThread. start posts the local load; on success it
 * schedules a refresh timed from the response timestamp, and on failure it goes straight to the
 * server. Server loads repeat daily and back off after failures. response is replaced and
 * decrypted under the instance lock, which getAddresses also holds.
 */
package com.ju.lib.address;

import android.os.Handler;
import android.os.HandlerThread;

import com.ju.lib.cache.util.StackLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DynamicAddressManager2 implements AddressResolver {
    private static final String TAG = DynamicAddressManager2.class.getSimpleName();

    private static volatile DynamicAddressManager2 instance = null;
    private AddressResponse2 response;
    private HandlerThread handlerThread;
    private Handler handler;
    private ThirdAddressManager addressManager;
    /**
     * Each failed server load waits retryCount × 3 minutes and then adds one to retryCount, up to
     * 480. The waits go 3, 6, 9 minutes and stop growing at 1440 minutes, which is 24 hours. The
     * count keeps its value after a success.
     */
    private int retryCount = 1;
    private DynamicAddressManager2(String path, String secretKey, String secretIV, AppInfo param) {
        addressManager = new ThirdAddressManager(path, secretKey, secretIV, param);
        handlerThread = new HandlerThread("DnamicAddress");
        handlerThread.start();
        initHandler();
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance. The arguments
     * only matter on the first call; later calls return the existing instance whatever they pass.
     */
    public static final DynamicAddressManager2 getInstance(String path, String secretKey, String secretIV, AppInfo param) {
        if (instance == null) {
            synchronized ((DynamicAddressManager2.class)) {
                if (instance == null)
                    instance = new DynamicAddressManager2(path, secretKey, secretIV, param);
            }
        }
        return instance;
    }

    private void initHandler() {
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void start() {
        postTask(localRunnable, 0);
    }

    /**
     * Returns the list of the entry whose addressType equals mainAddress. It returns a one-element
     * list of mainAddress when there is no response, no matching entry, an empty list, or an
     * exception. A found list is the stored list itself, not a copy, so callers must not modify
     * it.
     */
    public synchronized List<String> getAddresses(String mainAddress) {
        List<String> returnList = new ArrayList<String>();
        try {
            if (response == null || response.payload == null) {
                returnList.add(mainAddress);
                return returnList;
            }
            List<AddressInfo> payList = response.payload;
            for (AddressInfo addressInfo : payList) {
                if (mainAddress.equals(addressInfo.addressType)) {
                    if (addressInfo.addressList == null || addressInfo.addressList.isEmpty()) {
                        if (StackLogger.isLoggable()) {
                            StackLogger.info(TAG, "address found null:" + mainAddress);
                        }
                        returnList.add(mainAddress);
                    } else {
                        returnList = addressInfo.addressList;
                        if (StackLogger.isLoggable()) {
                            StackLogger.info(TAG, "get address sucess:" + returnList);
                        }
                    }
                    return returnList;
                }
            }
            // no entry for this address type: fall back to the address itself
            returnList.add(mainAddress);
        } catch (Exception e) {
            StackLogger.info(TAG, "get address fail:" + e);
            List<String> fallbackList = new ArrayList<String>();
            fallbackList.add(mainAddress);
            return fallbackList;
        }
        return returnList;
    }
    @Override
    public String pickAddress(String originalAddress) {
        List<String> addList = getAddresses(originalAddress);
        if (addList == null || addList.isEmpty()) {
            return originalAddress;
        }
        Random random = new Random();
        return addList.get(random.nextInt(addList.size()));
    }

    /**
     * Removing pending posts of the same runnable first keeps at most one scheduled run per
     * runnable, and a new post replaces the old delay.
     */
    private void postTask(Runnable runnable, long delay) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    private Runnable localRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                StackLogger.info(TAG, "get from local start:");
                AddressResponse2 tempResponse = addressManager.loadFromFile();
                if (tempResponse != null) {
                    synchronized (DynamicAddressManager2.this) {
                        response = tempResponse;
                        decodeResponse();
                    }
                    // After a local load, waits 30 seconds, then lets updateRunnable schedule the
                    // server load relative to the cached timestamp.
                    postTask(updateRunnable, 30000);
                    if (StackLogger.isLoggable()) {
                        StackLogger.debug(TAG, "doGetFromLocal mAddressResponse :", response);
                    }
                } else {
                    StackLogger.info(TAG, "doGetFromLocal mAddressResponse is null");
                    postTask(remoteRunnable, 0);
                }

            } catch (Exception e) {
                // A missing file makes loadFromFile throw, which lands here and starts a server
                // load at once.
                postTask(remoteRunnable, 0);
                StackLogger.info(TAG, "get from local fail:" + e);
            }
        }
    };

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            long delay = computeNextUpdateDelay(response.timeStamp);
            StackLogger.info(TAG, "next update time:" + delay);
            postTask(remoteRunnable, delay);
        }
    };

    private  Runnable remoteRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                StackLogger.info(TAG, "get from remote start:");
                AddressResponse2 tempResponse = addressManager.fetchFromServer();
                if (tempResponse != null && tempResponse.code == 0) {
                    synchronized (DynamicAddressManager2.this) {
                        response = tempResponse;
                        decodeResponse();
                    }
                    // A successful server load schedules the next one 24 hours (86,400,000 ms)
                    // later.
                    postTask(remoteRunnable, 24 * 60 * 60 * 1000);
                    if (StackLogger.isLoggable()) {
                        StackLogger.debug(TAG,
                                "doGetFromRemote mAddressResponse :", response);
                    }
                } else {
                    postTask(remoteRunnable, retryCount * 3 * 60 * 1000);
                    if (8 * 60 > retryCount) retryCount++;
                }
            }
            catch (Exception e) {
                postTask(remoteRunnable, retryCount * 3 * 60 * 1000);
                if (8 * 60 > retryCount) retryCount++;
                StackLogger.info(TAG, "get from remote fail:" + e);
            }
        }
    };

    /**
     * Replaces each non-empty addressList with a list of decrypted values. A value that fails to
     * decrypt becomes null at the same position, so list sizes are kept. This runs on every load,
     * because the cached file holds the strings as they were before decoding.
     */
    private void decodeResponse() {
        List<AddressInfo> list = response.payload;
        for (AddressInfo addressInfo : list) {
            if (addressInfo.addressList != null && !addressInfo.addressList.isEmpty()) {
                List<String> decodeList = new ArrayList<String>();
                for (String inStr : addressInfo.addressList) {
                    decodeList.add(AddressFileUtils.decrypt(inStr));
                }
                if (!decodeList.isEmpty()) {
                    addressInfo.addressList = decodeList;
                }
            }
        }
        if (StackLogger.isLoggable()) {
            StackLogger.info(TAG, "decode end mAddressResponse.payload :", response.payload);
        }
    }

    /**
     * Returns the time left until 24 hours after timeStampRet, in milliseconds; a timestamp 6
     * hours old gives 18 hours. A timestamp that is zero or negative, in the future, or at least
     * 24 hours old gives 0, meaning an immediate server load.
     */
    private long computeNextUpdateDelay(long timeStampRet) {
        long nowTime = System.currentTimeMillis();
        StackLogger.info(TAG, "next update time nowTime:" + nowTime, ",timeStampRet:" + timeStampRet);
        if (timeStampRet <= 0) {
            return 0;
        }
        if (nowTime < timeStampRet) {
            return 0;
        }
        if (nowTime - timeStampRet >= 24 * 60 * 60 * 1000) {
            return 0;
        }
        return (timeStampRet + 24 * 60 * 60 * 1000) - nowTime;
    }

}
