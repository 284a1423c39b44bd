/*
 * Stand-in for the vendor HTTP library's engine (not served anywhere): sends the library's Request
 * through OkHttp and the library's own interceptors (retry, https degrade, dynamic domain choice,
 * Host header, Content-Length, timing, log). The hosts the code names go to the server that the
 * maodou.server setting names (ServerSetting), the way the GSLB lookup would point them at an
 * address. A request that carries a SignatureVerifier gets its answer checked before the caller
 * reads it: an answer that fails the check is an HttpException.
 */
package com.ju.lib.gslb.config;

import com.ixtavan.ei.common.config.ServerSetting;
import com.ju.lib.address.AddressResolver;
import com.ju.lib.network.http.gslb.interceptor.GslbCall;
import com.ju.lib.network.interceptor.ContentLengthInterceptor;
import com.ju.lib.network.interceptor.DomainSelectInterceptor;
import com.ju.lib.network.interceptor.HttpsDegradeInterceptor;
import com.ju.lib.network.interceptor.RetryInterceptor;
import com.ju.lib.network.interceptor.misc.HostHeaderInterceptor;
import com.ju.lib.network.interceptor.misc.LogInterceptor;
import com.ju.lib.network.interceptor.misc.TimingInterceptor;
import com.ju.lib.sign.VerifyException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GslbConfig {
    public interface HostResolver {
        HostInfo resolve(String host);

        void reportFailure(String host, Exception error);
    }

    public interface BackoffPolicy {
        long delayFor(int attempt);
    }

    private final OkHttpClient client;

    private GslbConfig(Builder builder) {
        OkHttpClient.Builder ok = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .followRedirects(builder.followRedirects);
        if (builder.retryEnabled) {
            ok.addInterceptor(new RetryInterceptor(attempt -> 1000L * (attempt + 1)));
        }
        ok.addInterceptor(new HttpsDegradeInterceptor());
        if (builder.addressResolver != null) {
            ok.addInterceptor(new DomainSelectInterceptor(builder.addressResolver));
        }
        ok.addInterceptor(new HostHeaderInterceptor())
                .addInterceptor(new ContentLengthInterceptor())
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(ServerSetting.apply(chain.request().url().toString())).build()))
                .addNetworkInterceptor(new TimingInterceptor())
                .addNetworkInterceptor(new LogInterceptor());
        client = ok.build();
    }

    public Response execute(Request request) throws HttpException {
        GslbCall.CallTag tag = new GslbCall.CallTag(request);
        okhttp3.Request.Builder call = new okhttp3.Request.Builder().url(request.url).tag(tag);
        for (int i = 0; i < request.headers.size(); i++) {
            call.addHeader(request.headers.name(i), request.headers.value(i));
        }
        okhttp3.RequestBody body = request.body != null ? request.body.content : null;
        if (body == null && okhttp3.internal.http.HttpMethod.requiresRequestBody(request.method.name())) {
            body = okhttp3.RequestBody.create(null, new byte[0]);
        }
        call.method(request.method.name(), body);
        try (okhttp3.Response answer = client.newCall(call.build()).execute()) {
            byte[] bytes = answer.body() != null ? answer.body().bytes() : new byte[0];
            if (request.verifier != null && answer.isSuccessful()) {
                bytes = request.verifier.verifyJson(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            Response.ResponseBuilder response = new Response.ResponseBuilder().setRequest(request)
                    .setCode(answer.code()).setMessage(answer.message()).setConnection(tag.connection)
                    .setBody(new Body(bytes));
            for (int i = 0; i < answer.headers().size(); i++) {
                response.addHeader(answer.headers().name(i), answer.headers().value(i));
            }
            return response.build();
        } catch (IOException e) {
            throw new HttpException(String.valueOf(e.getMessage()), e);
        } catch (VerifyException e) {
            throw new HttpException("answer refused: " + e.getMessage(), e);
        }
    }

    public void execute(Request request, Call callback) {
        new Thread(() -> {
            try {
                callback.onResult(execute(request), null);
            } catch (HttpException e) {
                callback.onResult(null, e);
            }
        }, "GslbCall").start();
    }

    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    private static final class Body extends Response.ResponseBody {
        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public InputStream byteStream() {
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public String string() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public static final class Builder {
        private long connectTimeout = 10000L;
        private long readTimeout = 10000L;
        private boolean retryEnabled = true;
        private boolean followRedirects = true;
        private AddressResolver addressResolver;

        public Builder setConnectTimeout(long ms) {
            connectTimeout = ms;
            return this;
        }

        public Builder setReadTimeout(long ms) {
            readTimeout = ms;
            return this;
        }

        public Builder setRetryEnabled(boolean enabled) {
            retryEnabled = enabled;
            return this;
        }

        public Builder setFollowRedirects(boolean follow) {
            followRedirects = follow;
            return this;
        }

        /** The dynamic address list that DomainSelectInterceptor picks hosts from */
        public Builder setAddressResolver(AddressResolver resolver) {
            addressResolver = resolver;
            return this;
        }

        /** debug and the device id are the real engine's log switch and GSLB key; dnsDir holds its DNS cache */
        public GslbConfig build(boolean debug, String deviceId, File dnsDir) {
            return new GslbConfig(this);
        }
    }
}
