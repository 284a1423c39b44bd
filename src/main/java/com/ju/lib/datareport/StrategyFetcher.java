/*
 * Obtains the reporting Strategy for one app key and device, preferring a fresh copy from the
 * server and falling back to the copy last saved in ReportDatabase. fetchStrategy loads the saved
 * row, and then requestStrategyWithRetry calls requestStrategy up to three times, each time
 * sending the saved policy sequence and device details. A successful response is unwrapped by
 * parseEncryptedStrategy (hex, decryption, Base64, gzip), and the resulting XML is passed to
 * parseStrategy, which saves any parsed result for later runs. The small get* helpers map missing
 * or malformed tag values to null, 0 or false.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ju.lib.network.http.client.AnalyticsAgent;
import com.ju.lib.http.request.SimpleRequestBuilder;
import com.ju.lib.gslb.config.Response;
import com.ju.lib.log.Logger;

/**
 * 获取服务端本地策略模块
 * 
 */
class StrategyFetcher {
    private static final String TAG = StrategyFetcher.class.getSimpleName();
    /**
     * Set by setStrategyUrl; when it is null, requestStrategy uses its built-in URL. It is read on
     * each attempt, so it must be set before fetchStrategy to affect that run.
     */
    private String strategyUrlExternal = null;
    
    private Encryptor cipher = new Encryptor("CIPHER_KEY_HERE_", "CIPHER_IV_HERE__");
    private GzipCodec compressor = new GzipCodec();
    private Context context;
    private String deviceId;
    private String appKey;
    private String appVersion;
    
    public StrategyFetcher(Context context, String appKey, String deviceId, String appVersion) {
        Logger.info(TAG, "getStrategy: " + deviceId + ", " + appKey);
        this.context = context;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
    }
    
    /**
     * Returns the server strategy when one was parsed, otherwise re-parses the saved XML. It
     * returns null only when neither source yields a strategy, and a saved row that fails to parse
     * is ignored silently.
     */
    public Strategy fetchStrategy() {
        ReportDatabase db = ReportDatabase.getInstance(context);
        StrategyBean last = db.queryStrategy(appKey);
        Strategy strategy = requestStrategyWithRetry(last);
        // A response that arrived but did not parse also comes back as null, so the saved copy is
        // used in that case too.
        if (strategy != null) {
            return strategy;
        }
        // 服务端没有下发策略时，使用历史策略
        if (last != null) {
            try {
                InputStream is = new ByteArrayInputStream(last.getContent());
                strategy = parseStrategy(is);
            } catch (Exception e) {
            }
        }
        return strategy;
    }
    
    /**
     * Makes at most retries.length + 1 = 3 attempts, blocking the calling thread for 3 and then 5
     * minutes between them. It stops at the first attempt whose response arrived and returns that
     * attempt's strategy, even if it is null. It returns null after the last failure or on
     * interrupt.
     */
    private Strategy requestStrategyWithRetry(StrategyBean last) {
        int[] retries = {3, 5};      // 重试间隔时间，分钟
        for (int i = 0; i <= retries.length; i++) {
            Pair<Strategy, Boolean> result = requestStrategy(last);
            if (result.second) {
                return result.first;
            }
            
            // After the final attempt there is no interval left to wait, and this check keeps
            // retries[i] in bounds.
            if (i >= retries.length) {
                break;
            }
            Logger.info(TAG, "requestServer fail, will retry after ", retries[i], "min");
            try {
                // Minutes to milliseconds, e.g. 3 * 60 * 1000 = 180000. An interrupt ends the
                // retries and keeps the thread's interrupt status set.
                Thread.sleep(retries[i] * 60 * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        
        return null;
    }
    
    /**
     * The Boolean is true only when a successful HTTP response with a body arrived, which ends the
     * retry loop; the Strategy is the parsed result or null. Any exception, such as failing to
     * reach the server, yields (null, false) so that the caller retries.
     */
    private Pair<Strategy, Boolean> requestStrategy(StrategyBean last) {
        Logger.info(TAG, "last = " + last);
        InputStream is = null;
        try {
            String strategyUrlTemp = "https://api-gps.vendor.example/log/get_dotexception_strategy";
            Logger.info(TAG, "requestServer mStrategyUrlExternal = " + this.strategyUrlExternal);
            if (this.strategyUrlExternal != null) {
                strategyUrlTemp = this.strategyUrlExternal;
            }
            Logger.info(TAG, "requestServer strategyUrlTemp = ", strategyUrlTemp);
            // Sends the last saved policy sequence, or "0" when nothing is saved yet, along with
            // the device id, app key and app version.
            SimpleRequestBuilder reqTemp = AnalyticsAgent
                    .getInstance()
                    .newRequest().setUrl(strategyUrlTemp)
                    .putParam("version", "7.3")
                    .putParam("policySeq", last == null ? "0" : String.valueOf(last.getPolicy()))
                    .putParam("deviceId", deviceId)
                    .putParam("appKey", appKey)
                    .putParam("reportTag","1")
                    .putParam("receiveTag", "0")
                    .putParam("appVersion", appVersion);
            Logger.info(TAG, "request strategy: ", reqTemp.toString());
            Response res = reqTemp.execute();
            if (res == null || !res.isSuccessful() || res.getBody() == null) {
                return new Pair<Strategy, Boolean>(null, false);
            }
            
            is = res.getBody().byteStream();
            return new Pair<Strategy, Boolean>(parseEncryptedStrategy(is), true);
        } catch (Exception e) {
            Logger.error(TAG, e, "requestServer strategy error! ");
        } finally {
            StreamUtils.close(is);
        }
        return new Pair<Strategy, Boolean>(null, false);     
    }
    
    private DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE，防止外部实体注入
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时保持默认配置
        }
        return factory;
    }
    
    /**
     * Unwraps the server envelope in order. First, resultCode must read as 0, and a missing or
     * non-numeric code also reads as 0. Then policyContent is hex-decoded, decrypted, read as
     * UTF-8 Base64 text, Base64-decoded and gunzipped into the strategy XML. Any failure along
     * this chain is logged and gives null.
     */
    private Strategy parseEncryptedStrategy(InputStream is) {
        try {
            DocumentBuilderFactory docBuilderFactory = newDocumentBuilderFactory(); 
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(is);
            Element root = doc.getDocumentElement();
            int code = getIntValue(root, "resultCode");
            Logger.info(TAG, "resultCode = " + code);
            if (code != 0) {
                return null;
            }
            String policyContent = getTextValue(root, "policyContent");
            Logger.info(TAG, "policyContent = " + policyContent);
            byte[] encrypted = hexToBytes(policyContent);
            byte[] decrypted = cipher.decrypt(encrypted);
            String base64 = new String(decrypted, "UTF-8");
            byte[] compressed = Base64.decode(base64, Base64.DEFAULT);
            byte[] strategyContent = compressor.uncompress(compressed);
            // 一定需要解析成功才保持到本地
            Strategy strategy = parseStrategy(new ByteArrayInputStream(strategyContent));
            // The decompressed XML is stored rather than the encrypted text, so fetchStrategy can
            // feed it straight to parseStrategy later.
            if (strategy != null) {
                Logger.info(TAG, "content: " + new String(strategyContent, "UTF-8"));
                StrategyBean newStrategy = new StrategyBean(appKey, strategyContent, strategy.getPolicySeq());
                ReportDatabase.getInstance(context).saveStrategy(newStrategy);
            }
            return strategy;
        } catch (Exception e) {
            Logger.error(TAG, e, "");
        }
        return null;
    }
    
    /**
     * Builds a Strategy from plain strategy XML. It returns null when the XML cannot be parsed,
     * when resultCode is non-zero, or when any unguarded step throws. Each category block is
     * guarded on its own, so one unreadable category falls back to the shared EMPTY value instead
     * of failing the whole parse.
     */
    private Strategy parseStrategy(InputStream is) {
        try {
            DocumentBuilderFactory docBuilderFactory = newDocumentBuilderFactory(); 
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(is);
            
            Element root = doc.getDocumentElement();
            Strategy info = new Strategy();
            // 请求结果，0-成功，非0-失败
            int code = getIntValue(root, "resultCode");
            Logger.info(TAG, "resultCode = " + code);
            if (code != 0) {
                return null;
            }
            info.setResultCode(code);
            // 网络类型
            info.setNetType(getIntValue(root, "netType"));
            // 策略版本
            info.setPolicySeq(getIntValue(root, "policySeq"));
            // 是否加密，0-明文，1-密文
            info.setEncrypt(getBooleanValue(root, "encrypt"));
            // 是否压缩，0-不压缩，1-压缩
            info.setCompress(getBooleanValue(root, "compress"));
            try {
                // An address element that exists but is empty makes getTextValue throw on its
                // missing first child, which selects EMPTY. An absent address gives a null URL,
                // which TypeStrategy turns into status false.
                info.setBusiness(new Strategy.TypeStrategy(getBooleanValue(root, "serStatus"),
                        getTextValue(root, "serAddress"), getLongValue(root, "serduration"),
                        getIntValue(root, "serfileSize")));
            } catch (Exception e) {
                info.setBusiness(Strategy.DefaultTypeHolder.EMPTY);
            }
            try {
                info.setDebug(new Strategy.TypeStrategy(getBooleanValue(root, "dotStatus"),
                        getTextValue(root, "dotAddress"), getLongValue(root, "dotduration"),
                        getIntValue(root, "dotfileSize")));
            } catch (Exception e) {
                info.setDebug(Strategy.DefaultTypeHolder.EMPTY);
            }
            try {
                info.setException(new Strategy.TypeStrategy(getBooleanValue(root, "excStatus"),
                        getTextValue(root, "excAddress"), getLongValue(root, "excduration"),
                        getIntValue(root, "excfileSize")));
            } catch (Exception e) {
                info.setException(Strategy.DefaultTypeHolder.EMPTY);
            }
            // Keeps only tags whose eventStatus reads as non-zero, using their eventCode text. For
            // example, a child with eventStatus 1 and eventCode A adds "A", while eventStatus 0 or
            // a missing eventStatus skips it. A missing list gives an empty set.
            NodeList tags = getChildNodes(root, "dotExcTagList");
            Set<String> tagSet = new HashSet<String>(tags != null ? tags.getLength() : 0);
            Logger.info(TAG, new Object[] {
                    "count = " + (tags != null ? tags.getLength() : "null")});
            for (int i = 0, count = tags != null ? tags.getLength() : 0; i < count; i++) {
                Element ele = getElementAt(tags, i);
                // 打点监控标签状态，0关闭监控，1开启监控,只要开启监控才需要记录
                if (getBooleanValue(ele, "eventStatus")) {
                    tagSet.add(getTextValue(ele, "eventCode"));
                }
            }

            info.setTags(tagSet);
            
            // Each child of paramsTagList becomes an entry keyed by its element name, holding its
            // first child's value, or "" when the element is empty. Without the list, ext is an
            // empty immutable map.
            Element params = getElement(root, "paramsTagList");
            if (params != null) {
                tags = params.getChildNodes();
                int count = tags.getLength();
                Map<String, String> ext = new HashMap<String, String>(count);
                for (int i = 0; i < count; i++) {
                    Element ele = getElementAt(tags, i);
                    if (ele.getChildNodes().getLength() == 0) {
                        ext.put(ele.getNodeName(), "");
                    } else {
                        ext.put(ele.getNodeName(), ele.getChildNodes().item(0).getNodeValue());
                    }
                }
                
                info.setExt(ext);
            } else {
                info.setExt(Collections.<String, String> emptyMap());
            }
            
            Logger.info(TAG, "BEAN: " + info);
            return info;
        } catch (Exception e) {
            Logger.error(TAG, e, "parseContent error! ");
        }
        return null;
    }
    
    /**
     * Missing tags and non-numeric text both give 0, because parseInt throws on null or bad input
     * and the exception is swallowed.
     */
    private int getIntValue(Element ele, String tagName) {
        try {
            return Integer.parseInt(getTextValue(ele, tagName));
        } catch (Exception e) {
        }
        return 0;
    }
    
    private long getLongValue(Element ele, String tagName) {
        try {
            return Long.parseLong(getTextValue(ele, tagName));
        } catch (Exception e) {
        }
        return 0;
    }
    
    /**
     * Any non-zero integer counts as true, so "1" and "2" are true, while "0", a missing tag or
     * non-numeric text are false.
     */
    private boolean getBooleanValue(Element ele, String tagName) {
        return getIntValue(ele, tagName) != 0;
    }
    
    /**
     * Returns the value of the first child node of the first matching element, or null when no
     * element matches. An element with no children throws a NullPointerException here.
     */
    private String getTextValue(Element doc, String tag) {
        String value = null;
        Element nl = getElement(doc, tag);
        if (nl != null) {
            value = nl.getFirstChild().getNodeValue();
        } else {
            Logger.info(TAG, "unless: " + tag);
        }
        return value;
    }
    
    /**
     * getElementsByTagName searches all descendants, so this returns the first match in document
     * order at any depth, not only a direct child.
     */
    private Element getElement(Element doc, String tag) {
        Node node = doc.getElementsByTagName(tag).item(0);
        if (node == null) {
            Logger.info(TAG, "unless: " + tag);
            return null;
        }
        return (Element) node;
    }

    private Element getElementAt(NodeList list, int index) {
        return (Element) list.item(index);
    }
    
    private NodeList getChildNodes(Element parent, String tag) {
        Node node = parent.getElementsByTagName(tag).item(0);
        if (node == null) {
            Logger.info(TAG, "unless: " + tag);
            return null;
        }
        return node.getChildNodes();
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first; for example "1aF0" gives 0x1A
     * and 0xF0 (-16 as a byte). A trailing unpaired digit is ignored because the length is halved.
     */
    private byte[] hexToBytes(String hex) {
        char[] hc = hex.toCharArray();
        byte[] bs = new byte[hex.length() / 2];
        int n;

        for (int i = 0; i < bs.length; i++) {
            n = Character.digit(hc[2 * i], 16) << 4;
            n |= Character.digit(hc[2 * i + 1], 16);
            bs[i] = (byte) n;
        }
        return bs;
    }
    
    /**
     * Overrides the built-in strategy endpoint and returns this for chaining; passing null
     * restores the default.
     */
    public StrategyFetcher setStrategyUrl(String url) {
        this.strategyUrlExternal = url;
        return this;
    }
}
