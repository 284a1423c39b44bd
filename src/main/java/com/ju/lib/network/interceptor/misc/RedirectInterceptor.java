/*
 * Sends the request, then rewrites the host in a redirect response's Location header to the domain
 * that resolveDomain gives for it. The request is never changed; only the response headers are
 * rebuilt. Any other status code, and any exception while rewriting, returns the response as
 * received.
 */
package com.ju.lib.network.interceptor.misc;

import android.text.TextUtils;

import com.ju.lib.network.http.gslb.interceptor.CustomInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;
import com.ju.lib.cache.util.StackLogger;

import java.io.IOException;
import java.net.URL;

import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * 服务器有可能返回未解析的域名，此种情况需要重建Location响应头<br>
 */
public class RedirectInterceptor extends CustomInterceptor {

    public RedirectInterceptor(String host) {
        super(host);
    }

    @Override
    protected InterceptorType getType() {
        return InterceptorType.NORMAL;
    }

    @Override
    protected Response interceptCustom(Interceptor.Chain chain) throws IOException {

        // The isLoggable checks keep the request and header strings from being built when logging
        // is off.
        if (StackLogger.isLoggable()){
            StackLogger.info(getTag(), "interceptCustomImp(), request = ", chain.request());
        }

        Response originalResponse = chain.proceed(chain.request());
        Response response = handleRedirect(originalResponse);

        if (StackLogger.isLoggable()){
            StackLogger.info(getTag(), "interceptCustomImp(), originalResponse = ", originalResponse.toString(), " ,-------- header = ", originalResponse.headers().toString());
            StackLogger.info(getTag(), "interceptCustomImp(), response = ", response.toString(), " ,-------- header = ", response.headers().toString());
        }

        return response;
    }

    /**
     * 307,308重定向策略
     * a. 仅处理GET和HEAD请求
     *
     * 300,301,302,303
     * a. 直接处理Location
     *
     * @param response 原始响应
     * @return         重建响应
     */
    private Response handleRedirect(Response response){
        if (response == null){
            return null;
        }

        // 重定向状态码
        int code = response.code();
        // 请求方法
        String method = response.request().method();

        switch (code) {
            case 307:
            case 308:
                // For 307 and 308, only GET and HEAD get a rewritten Location. A 307 for POST is
                // returned untouched, while a 302 for POST falls through to the rewrite.
                if (!method.equals("GET") && !method.equals("HEAD")) {
                    return response;
                }

            // fall-through
            case 300:
            case 301:
            case 302:
            case 303:
                break;

            default:
                // Do not rewrite for all other values.
                return response;
        }

        String location = response.header("Location");
        if (!TextUtils.isEmpty(location)){
            try {
                // new URL accepts only absolute locations. A relative Location such as /next
                // throws MalformedURLException, which is caught below and leaves the header as it
                // was.
                URL locationUrl = new URL(location);
                String host = locationUrl.getHost();
                String newLocation = replaceHost(location, resolveDomain(host));
                StackLogger.info(getTag(), "handleRedirectHost(), location = ", location,  " , newLocation = ", newLocation);
                response = response.newBuilder().header("Location", newLocation).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }
    @Override
    protected String getTag() {
        return "HTTP2.302Interceptor";
    }
}
