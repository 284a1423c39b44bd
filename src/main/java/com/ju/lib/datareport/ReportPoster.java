/*
 * Turns a batch of report beans into one JSON array and passes its UTF-8 bytes through an encoder
 * chain chosen from the strategy. It posts the result as an octet-stream body. The constructor
 * picks one of four chains: compression, encryption, compression followed by encryption, or a
 * pass-through that sends the JSON unchanged. HTTP-layer exceptions, a null response and a
 * non-success status all reach the caller as IOException.
 */
package com.ju.lib.datareport;

import com.ju.lib.network.http.client.AnalyticsAgent;
import com.ju.lib.gslb.config.HttpException;
import com.ju.lib.gslb.config.Request;
import com.ju.lib.gslb.config.Response;
import com.ju.lib.network.http.client.model.body.PostBody;
import com.ju.lib.http.request.MethodRequestBuilder;
import com.ju.lib.log.Logger;

import java.io.IOException;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportPoster {
    private static final String logTag = ReportPoster.class.getSimpleName();
    private final PayloadEncoder encoder;

    /**
     * When both flags are set, KeyedEncoder becomes the next link of CompressingEncoder. The bytes
     * are therefore gzipped first, and the compressed bytes are then encrypted.
     */
    public ReportPoster(Strategy strategy) {
        if (strategy.isCompress()) {
            if (strategy.isEncrypt()) {
                encoder = new CompressingEncoder(new KeyedEncoder());
            } else {
                encoder = new CompressingEncoder();
            }
        } else {
            if (strategy.isEncrypt()) {
                encoder = new KeyedEncoder();
            } else {
                encoder = new PayloadEncoder();
            }
        }
    }

    public void upload(String url, Collection<ReportBean> data) throws IOException {
        JSONArray beans = new JSONArray();
        for (ReportBean bean: data) {
            try {
                // A bean whose data is not a JSON object is skipped silently, so the posted array
                // can hold fewer items than the collection. If every bean fails, the empty array
                // "[]" is still encoded and posted.
                beans.put(new JSONObject(bean.getData()));
            } catch (JSONException e) {
            }
        }
        String payload = beans.toString();
        byte[] bytes = payload.getBytes("UTF-8");
        post(url, encoder.encodeChain(bytes));
    }

    /**
     * Null or empty bytes only log and return, which upload's caller sees as a normal, successful
     * return.
     */
    private void post(String path, byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            Logger.error(logTag, "upload data length is 0");
            return;
        }
        Logger.info(logTag, "upload: ", path, ", length = ", bytes.length);
        Response response = null;
        try {
            PostBody body = new PostBody.Builder()
                    .contentType("application/octet-stream")
                    .content(Request.create("application/octet-stream", bytes))
                    .build();
            response = ((MethodRequestBuilder) AnalyticsAgent.getInstance().post()
                    .setUrl(path))
                    .setBody(body)
                    .execute();
            if(response != null) {
                Logger.info(logTag,"response_code==", response.getCode(),"---",response.getMessage());
            }
        } catch (HttpException e) {
            // HttpException is rewrapped so callers deal with a single IOException type for every
            // failure.
            throw new IOException("By HttpException:" + e.getMessage());
        }

        if (response == null) {
            throw new IOException("Response is null!");
        }

        // A response that arrives but is not successful is reported with its status code, so the
        // caller treats the batch as not delivered.
        if (!response.isSuccessful()) {
            throw new IOException("Response code: " + response.getCode());
        }
    }

    private static class PayloadEncoder {
        private PayloadEncoder next;

        public PayloadEncoder() { }

        public PayloadEncoder(PayloadEncoder next) {
            this.next = next;
        }

        /**
         * Applies this link's encode and then recurses into next with the result. For example,
         * CompressingEncoder(KeyedEncoder) gives encrypt(gzip(bytes)). The method is final, so
         * subclasses change only encode and the chain order holds.
         */
        public final byte[] encodeChain(byte[] bytes) {
            byte[] encoded = encode(bytes);
            if (next == null) {
                return encoded;
            } else {
               return next.encodeChain(encoded);
            }
        }

        /**
         * The base step returns its input as is, so a bare PayloadEncoder sends the raw JSON
         * bytes.
         */
        protected byte[] encode(byte[] bytes) {
            return bytes;
        }
    }

    private static class CompressingEncoder extends PayloadEncoder {
        private GzipCodec compressor = new GzipCodec();

        public CompressingEncoder() { }

        public CompressingEncoder(PayloadEncoder next) {
            super(next);
        }

        @Override
        protected byte[] encode(byte[] bytes) {
            return compressor.compress(bytes);
        }
    }

    /**
     * This encoder has only a no-argument constructor, so it never has a next link and always ends
     * the chain.
     */
    private static class KeyedEncoder extends PayloadEncoder {
        private Encryptor encryptor = new Encryptor("YOUR_AES_KEY_16B", "0000000000000005");

        public KeyedEncoder() { }

        @Override
        protected byte[] encode(byte[] bytes) {
            return encryptor.encrypt(bytes);
        }
    }
}
