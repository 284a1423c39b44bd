/*
 * Holds one address-list response and converts it to and from JSON; payload lists address types,
 * each with its address strings. fromJson accepts only a non-empty body with code 0 and a
 * non-empty payload, and returns null otherwise. toJson writes only code, timeStamp and payload,
 * so subErrCode and desc do not survive a round trip.
 */
package com.ju.lib.address;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressResponse2 {
    public int code;
    public int subErrCode;
    public String desc;
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so iterating while another thread adds
     * entries throws no ConcurrentModificationException.
     */
    public List<AddressInfo> payload = new CopyOnWriteArrayList<AddressInfo>();
    public long timeStamp;

    public AddressResponse2() {

    }

    public static AddressResponse2 fromJson(String jsonStr) throws Exception {
        if (jsonStr == null || "".equals(jsonStr)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(jsonStr);
        // optInt gives 0 when code is absent, so a body without code is accepted as a success.
        int code = jsonObject.optInt("code");
        if (code != 0) {
            return null;
        }
        AddressResponse2 response = new AddressResponse2();
        response.code = code;
        // getLong throws when timeStamp is missing or cannot be read as a number, so such a body
        // fails with an exception rather than returning null.
        response.timeStamp = jsonObject.getLong("timeStamp");
        JSONArray jsonArray2 = jsonObject.optJSONArray("payload");
        if (jsonArray2 == null || jsonArray2.length() == 0) {
            return null;
        }
        List<AddressInfo> payList = new CopyOnWriteArrayList<AddressInfo>();
        for (int i = 0; i < jsonArray2.length(); i++) {
            AddressInfo info = new AddressInfo();
            JSONObject object = jsonArray2.getJSONObject(i);
            info.addressType = object.optString("addressType");
            JSONArray addressJsonArray = object.optJSONArray("addressList");
            List<String> addressList = new ArrayList<String>();
            if (addressJsonArray != null) {
                for (int j = 0; j < addressJsonArray.length(); j++) {
                    // Empty strings are skipped, so ["a", ""] keeps only a. An entry without
                    // addressList still gets an empty list.
                    String addressStr = addressJsonArray.optString(j);
                    if (!TextUtils.isEmpty(addressStr)) {
                        addressList.add(addressStr);
                    }
                }
            }
            info.addressList = addressList;
            payList.add(info);
        }
        response.payload = payList;
        return response;
    }


    public static String toJson(AddressResponse2 response) throws Exception {
        if (response == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", response.code);
        jsonObject.put("timeStamp", response.timeStamp);
        JSONArray jsonArray = new JSONArray();
        // A null payload or addressList is written as an empty array rather than being omitted.
        if (response.payload != null) {
            for (AddressInfo addressInfo : response.payload) {
                JSONObject object = new JSONObject();
                object.put("addressType", addressInfo.addressType);
                JSONArray array = new JSONArray();
                if (addressInfo.addressList != null) {
                    for (String addre : addressInfo.addressList) {
                        array.put(addre);
                    }
                }
                object.put("addressList", array);
                jsonArray.put(object);
            }
        }
        jsonObject.put("payload", jsonArray);
        return jsonObject.toString();
    }
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("code:").append(code).append(";");
        sb.append("subErrCode:").append(subErrCode).append(";");
        sb.append("desc:").append(desc).append(";");
        sb.append("timeStamp:").append(timeStamp).append(";");
        sb.append("payload:");
        for (AddressInfo info : payload) {
            sb.append("addressInfo:").append(info.toString()).append(";");
        }
        sb.append("}");
        return sb.toString();
    }
}
