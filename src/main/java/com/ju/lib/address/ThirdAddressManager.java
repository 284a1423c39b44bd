/*
 * Fetches the address list from the server with signed parameters and checks the signature of the
 * reply. It caches an accepted reply as JSON in THIRD_ADDRESS.json under the given directory,
 * where loadFromFile reads it back. Both loaders return responses whose addresses are still
 * undecoded; decrypting them is left to the caller.
 */
package com.ju.lib.address;

import android.text.TextUtils;

import com.ju.lib.network.http.client.AnalyticsAgent;
import com.ju.lib.cache.util.StackLogger;
import com.ju.lib.gslb.config.Response;
import com.ju.lib.sign.RequestSigner;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

class ThirdAddressManager {
    protected String secretKey;
    protected String secretIv;
    protected String filePath;

    public ThirdAddressManager(String path, String secretKey, String secretIv, AppInfo param) {
        StringBuilder builder = new StringBuilder();
        builder.append(path).append("/THIRD_ADDRESS.json");
        this.filePath = builder.toString();
        this.secretKey = secretKey;
        this.secretIv = secretIv;
        this.param = param;
    }

    private AppInfo param = null;

    /**
     * A missing file throws FileNotFoundException. A file that is empty, unreadable, or fails the
     * fromJson checks gives null.
     */
    public AddressResponse2 loadFromFile() throws Exception {
        AddressResponse2 addressResponse = null;
        if (AddressFileUtils.exists2(filePath)) {
            String json = AddressFileUtils.readFromFile2(filePath);
            if (json != null && !"".equals(json)) {
                addressResponse = AddressResponse2.fromJson(json);
            }
            StackLogger.info("ThirdDynamicAddressManager", "read from file success");
        } else {
            throw new FileNotFoundException("file not found");
        }
        return addressResponse;
    }

    public AddressResponse2 fetchFromServer() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Without AppInfo no request is made and null is returned, which the caller treats as a
        // failed load.
        if (param == null) {
            StackLogger.info("ThirdDynamicAddressManager", "mDynamicAddressParam is null");
            return null;
        }
        fillParams(params, param);
        // The request signature is computed over the parameter map and sent in the X-sign-For
        // header.
        String sin = RequestSigner.sign(params, param.getVersion());
        Response response = AnalyticsAgent.getInstance().newRequest()
                .setUrl("https://dynhost.example/pubdatasvc/getAppServiceListV2")
                .addParams(params)
                .setHeader("appKey", param.getId())
                .setHeader("X-sign-For", sin)
                .execute();
        AddressResponse2 addressResponse = null;

        if (null != response && response.isSuccessful() && response.getBody() != null) {
            String result = response.getBody().string();
            // The reply is checked by removing the signatureServer value from the body, signing
            // the rest with the same version, and comparing the result with that value. An empty
            // value on either side, or a mismatch, rejects the reply with null.
            String signatureServer = ValueExtractor.extractValue(result, "signatureServer");
            String contentStr = ValueExtractor.removeValue(result, "signatureServer");
            String localSin = RequestSigner.sign(contentStr, param.getVersion());
            if (TextUtils.isEmpty(signatureServer) || TextUtils.isEmpty(localSin)) {
                StackLogger.info("ThirdDynamicAddressManager", "signatureServer is empty or sin is empty");
                return null;
            } else if (!signatureServer.equals(localSin)) {
                StackLogger.info("ThirdDynamicAddressManager", "check sign error");
                return null;
            }
            // The full body, still containing signatureServer, is parsed; fromJson reads only the
            // keys it knows.
            addressResponse = AddressResponse2.fromJson(result);
            if (addressResponse != null) {
                // Save failures are only logged, so a verified reply is still returned and used
                // even when caching it fails.
                try {
                    if (addressResponse.code == 0) {
                        StackLogger.info("ThirdDynamicAddressManager", "filepath:" + filePath);
                        saveToFile(addressResponse);
                    }
                } catch (Exception e) {
                    StackLogger.info("ThirdDynamicAddressManager", "save file fail:" + e);
                }
            }
        }
        return addressResponse;
    }

    public void saveToFile(AddressResponse2 response) throws Exception {
        AddressFileUtils.saveToFile(AddressResponse2.toJson(response), filePath);
        StackLogger.info("ThirdDynamicAddressManager", "save file success");
    }

    /**
     * Each AppInfo value is added under its request key only when non-empty. timeStamp is always
     * added in whole seconds, so 12,345 ms becomes "12".
     */
    private void fillParams(Map<String, String> params, AppInfo info) {
        if (!TextUtils.isEmpty(info.getDeviceType())) {
            params.put("appVersion", info.getDeviceType());
        }
        if (!TextUtils.isEmpty(info.getId())) {
            params.put("refAppKey", info.getId());
        }
        if (!TextUtils.isEmpty(info.getKey())) {
            params.put("deviceId", info.getKey());
        }
        if (!TextUtils.isEmpty(info.appId)) {
            params.put("version", info.appId);
        }
        params.put("timeStamp", (System.currentTimeMillis() / 1000) + "");
        if (!TextUtils.isEmpty(info.appKey)) {
            params.put("format", info.appKey);
        }
        if (!TextUtils.isEmpty(info.appSecret)) {
            params.put("languageId", info.appSecret);
        }
        if (!TextUtils.isEmpty(info.channel)) {
            params.put("sourceType", info.channel);
        }
    }
}
