/*
 * Fetches the service address table from a remote endpoint and keeps a JSON copy of it on disk.
 * fetchRemote signs a parameter map, parses the XML reply with AddressResponse.fromXml, and saves
 * it through AddressResponse.toJson only when resultCode is 0. readFromFile turns that file back
 * into a response with AddressResponse.fromJson. Both methods share the file path fixed in the
 * constructor.
 */
package com.ju.lib.address;

import com.ju.lib.network.http.client.AnalyticsAgent;
import com.ju.lib.cache.util.StackLogger;
import com.ju.lib.gslb.config.Response;
import com.ju.lib.sign.RequestSigner;
import com.ju.lib.sign.ResponseParser;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class AddressRepository {

    private String filePath;
    private String appVersion;
    private String deviceId;

    public AddressRepository(String saveDir,String appVersion,String deviceId) {
        this.filePath = saveDir + "/ADDRESS.json";
        this.appVersion = appVersion;
        this.deviceId = deviceId;
    }

    public AddressResponse fetchRemote(String domainVersion) throws Exception {

        AddressResponse mAddressResponse = null;
        String url = "https://api-dynhost.example/pds/getAppPlatformDomainList";

        Map<String, String> params = new HashMap<String, String>();
        params.put("domainVersion", domainVersion);

        fillParams(params);

        // The signature is computed over the map as filled so far, so every parameter must be
        // added before this chain; the sign value goes onto the request and is not part of the
        // signed map.
        Response response = AnalyticsAgent.getInstance().newRequest().setUrl(url).addParams(params)
                .putParam("sign", RequestSigner.sign(params, RequestSigner.getSignKey()))
                .addHeaders(new ResponseParser()).execute();
        if (response != null && response.isSuccessful() && response.getBody() != null) {
            mAddressResponse = AddressResponse.fromXml(response.getBody().string());
            // A failed save is only logged, so the caller still receives the parsed response.
            try {
                if (mAddressResponse != null && mAddressResponse.resultCode == 0) {
                    StackLogger.info("DynamicAddressManager","filepath:"+filePath );
                    saveToFile(mAddressResponse);
                }
            } catch (Exception e) {
                StackLogger.info("DynamicAddressManager", "save file fail:" + e);
            }
        }
        return mAddressResponse;

    }

    private void saveToFile(AddressResponse addressResponse) throws Exception {
        String json = AddressResponse.toJson(addressResponse);
        AddressFileUtils.saveToFile(json, filePath);
        StackLogger.info("DynamicAddressManager", "save file success");
    }

    public AddressResponse readFromFile() throws Exception {
        AddressResponse addressResponse = null;
        // A missing file throws FileNotFoundException, while an existing but empty file returns
        // null; the manager falls back to a remote fetch in both cases.
        if(AddressFileUtils.exists2(filePath)){
            String json = AddressFileUtils.readFromFile2(filePath);
            if(json !=null && !"".equals(json)){
                addressResponse = AddressResponse.fromJson(json);
            }
            StackLogger.info("DynamicAddressManager", "read from file success");
        }else{
            throw new FileNotFoundException("file not found");
        }
        return addressResponse;
    }

    private void fillParams(Map<String, String> params) {
        params.put("appVersion", "" + appVersion);
        params.put("refAppKey", "YOUR_REF_APP_KEY");
        params.put("version", "7.4");
        // Seconds, not milliseconds: 12345678 ms becomes 12345.
        params.put("timeStamp", "" + System.currentTimeMillis() / 1000);
        params.put("format", "0");// xml
        params.put("languageId", "0");
        params.put("sourceType", "1");
        params.put("deviceId", deviceId);

    }

}
