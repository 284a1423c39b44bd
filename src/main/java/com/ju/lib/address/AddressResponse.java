/*
 * Models the address table reply and converts it between XML from the network, through fromXml,
 * and JSON on disk, through toJson and fromJson. The repository parses each reply with fromXml,
 * writes it with toJson after a zero resultCode, and reads it back with fromJson on the next
 * start. The JSON layout wraps every address in an object with an "address" key, and the two JSON
 * methods mirror that layout.
 */
package com.ju.lib.address;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class AddressResponse {
    public int resultCode;
    public String domainVersion;
    public long timeStampRet;
    /**
     * Starts as an empty copy-on-write list; fromJson keeps that list type, while fromXml installs
     * a plain ArrayList once it meets an appServiceList element.
     */
    public List<AddressInfo> appServiceList = new CopyOnWriteArrayList<AddressInfo>();

    public AddressResponse() {
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        stringBuffer.append("resultCode:" + resultCode);
        stringBuffer.append(";");

        stringBuffer.append("timeStampRet:" + timeStampRet);
        stringBuffer.append(";");

        stringBuffer.append("domainVersion:" + domainVersion);
        stringBuffer.append(";");

        stringBuffer.append("appServiceList:");
        for (AddressInfo addressInfo : appServiceList) {
            stringBuffer.append("addressInfo:" + addressInfo.toString());
            stringBuffer.append(";");
        }

        stringBuffer.append("}");
        return stringBuffer.toString();
    }



    /**
     * Returns null for empty text, for a nonzero resultCode and for a missing or empty
     * appServiceList, so a saved table with no services reads back as null; a missing timeStampRet
     * throws because getLong is used.
     */
    public static AddressResponse fromJson(String jsonAddressResponse) throws Exception{
        if(jsonAddressResponse==null || "".equals(jsonAddressResponse)){
            return null;
        }
        AddressResponse addressResponse = null;
        JSONObject jsonObject = new JSONObject(jsonAddressResponse);
        // optInt yields 0 when the key is absent, so a document without resultCode counts as
        // successful.
        int resultCode = jsonObject.optInt("resultCode");
        if(resultCode!=0){
            return null;
        }

        addressResponse = new AddressResponse();
        addressResponse.resultCode = resultCode;
        addressResponse.domainVersion = jsonObject.optString("domainVersion");
        addressResponse.timeStampRet = jsonObject.getLong("timeStampRet");

        JSONArray jsonArray = jsonObject.optJSONArray("appServiceList");
        if(jsonArray==null || jsonArray.length()==0){
            return null;
        }

        List<AddressInfo> appServiceList = new CopyOnWriteArrayList<AddressInfo>();
        for(int i = 0;i < jsonArray.length();i++){
            AddressInfo addressInfo = new AddressInfo();
            JSONObject addressInfoJSONObj = jsonArray.getJSONObject(i);
            addressInfo.addressType = addressInfoJSONObj.optString("addressType");
            JSONArray array1 = addressInfoJSONObj.optJSONArray("addressList");
            List<String> addressList = new ArrayList<String>();
            if(array1!=null){
                for(int j = 0;j < array1.length();j++){
                    // Entries that are not objects become empty strings, so the list keeps one
                    // element per array entry, e.g. [{"address":"a"}, 5] gives ["a", ""].
                    JSONObject item = array1.optJSONObject(j);
                    if(item!=null){
                        addressList.add(item.optString("address"));
                    }else{
                        addressList.add("");
                    }
                }
            }
            addressInfo.addressList = addressList ;
            appServiceList.add(addressInfo);
        }
        addressResponse.appServiceList = appServiceList;

        return addressResponse;
    }

    /**
     * Null address lists are written as empty arrays, and an empty or null appServiceList still
     * produces an empty array, which fromJson then reads back as null.
     */
    public static String toJson(AddressResponse addressResponse) throws Exception{
        if(addressResponse==null){
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("resultCode", addressResponse.resultCode);
        jsonObject.put("domainVersion", addressResponse.domainVersion);
        jsonObject.put("timeStampRet", addressResponse.timeStampRet);

        JSONArray jsonArray = new JSONArray();
        List<AddressInfo> appServiceList = addressResponse.appServiceList;
        if(appServiceList!=null){
            for(AddressInfo addressInfo:appServiceList){
                JSONObject addressInfoJSONObj = new JSONObject();
                addressInfoJSONObj.put("addressType", addressInfo.addressType);
                JSONArray addressListJSONArray = new JSONArray();
                List<String> addressList = addressInfo.addressList;
                if(addressList!=null){
                    for(String address:addressList){
                        JSONObject item = new JSONObject();
                        item.put("address", address);
                        addressListJSONArray.put(item);
                    }
                }
                addressInfoJSONObj.put("addressList", addressListJSONArray);
                jsonArray.put(addressInfoJSONObj);
            }
        }
        jsonObject.put("appServiceList", jsonArray);
        return jsonObject.toString();
    }

    /**
     * Walks the pull-parser events with three holders, the current appServiceList, addressInfo and
     * addressList: a start tag creates a holder and the matching end tag attaches it to its parent
     * and clears it. Any exception during parsing, including a non-numeric resultCode, makes the
     * method return null.
     */
    public static AddressResponse fromXml(String xml) {
        if(TextUtils.isEmpty(xml)) {
            return null;
        }
        XmlPullParser parser = null;
        AddressResponse response = new AddressResponse();
        AddressInfo addressInfo = null;
        List<AddressInfo> appServiceList = null;
        List<String> addressList = null;
        InputStream inputStream = null;
        try{
            try {
                inputStream= new ByteArrayInputStream(xml.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                inputStream = null;
            }
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The response tag carries nothing itself; only its children are read. The
                        // response, resultCode and timeStampRet names match regardless of case,
                        // while the other start tags must match exactly.
                        if (name.equalsIgnoreCase("response")) {
                        } else if (name.equalsIgnoreCase("resultCode")) {
                            // nextText moves the parser to this element's end tag, so the END_TAG
                            // case below never sees text-only elements.
                            String value = parser.nextText();
                            if(value != null && !value.equals("")) {
                                response.resultCode = Integer.valueOf(value);
                            }
                        } else if (name.equalsIgnoreCase("timeStampRet")) {
                            String TimeStampRet = parser.nextText();
                            // Only plain digits are accepted, so "-5" or "12a" leaves timeStampRet
                            // at 0 instead of failing the parse.
                            if(!TextUtils.isEmpty(TimeStampRet) && TextUtils.isDigitsOnly(TimeStampRet)){
                                response.timeStampRet= Long.valueOf(TimeStampRet);
                            }
                        }else if (name.equals("domainVersion")) {
                            String domainVersion = parser.nextText();
                            if(domainVersion != null && !domainVersion.equals("")) {
                                response.domainVersion = domainVersion ;
                            }
                        }else if (name.equals("appServiceList")) {
                            appServiceList = new ArrayList<>();
                        }else if (name.equals("addressInfo")) {
                            addressInfo = new AddressInfo();
                        } else if (name.equals("addressType")) {
                            String addressType = parser.nextText();
                            if(addressType != null && !addressType.equals("")) {
                                // If addressType appears outside an addressInfo, addressInfo is
                                // null here and the throw is turned into a null result by the
                                // catch.
                                addressInfo.addressType = addressType ;
                            }
                        }else if (name.equals("addressList")) {
                            addressList = new ArrayList<>();
                        } else if (name.equals("address")) {
                            String address = parser.nextText();
                            if(address != null && !address.equals("")) {
                                // Empty address elements are dropped here, whereas fromJson keeps
                                // empty entries as empty strings.
                                addressList.add(address);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String addressInfoName = parser.getName();
                        // The nesting must be appServiceList, then addressInfo, then addressList;
                        // a closing tag met while its parent holder is null throws and yields
                        // null.
                        if (addressInfoName.equals("addressList")) {
                            addressInfo.addressList = addressList;
                            addressList = null;
                        }else if(addressInfoName.equalsIgnoreCase("addressInfo")){
                            appServiceList.add(addressInfo);
                            addressInfo=null;
                        }else if(addressInfoName.equalsIgnoreCase("appServiceList")){
                            // If the reply has no appServiceList element, the empty list from the
                            // field initializer stays.
                            response.appServiceList = appServiceList;
                            appServiceList=null;
                        }
                        break;
                }
                eventType = parser.next();
            }
            return response;
        } catch(Exception e){
            e.printStackTrace();
            response=null;
        }finally {
            // The stream is closed on both the success and the failure path.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, so this returns null.
        return response;
    }
}
