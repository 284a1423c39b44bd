/*
 * Rewrites each outgoing request to the address that the AddressResolver picks for its scheme and
 * host, unless the base class's isSkipped check exempts the host. For a request that is not
 * skipped, the rebuilt request carries a Host header equal to the host of the final URL, whether
 * or not a new address was picked. Any exception while rebuilding is printed, and the original
 * request is sent instead.
 */
package com.ju.lib.network.interceptor;

import com.ju.lib.address.AddressResolver;
import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;

import java.io.IOException;
import java.net.URL;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * 动态域名选择：在接口调用之前确定最优域名
 */
public class DomainSelectInterceptor extends GslbInterceptor {
    private final AddressResolver hostMapper;

    public DomainSelectInterceptor(AddressResolver hostMapper) {
        this.hostMapper = hostMapper;
    }

    @Override
    protected InterceptorType getType() {
        return InterceptorType.DYNAMIC_DOMAIN_SELECT;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().url().toString();
        final String host = request.url().host();
        // 排除跳过的类型
        if (!isSkipped(host)) {
            try {
                URL originUrl = request.url().url();
                String domain = originUrl.getProtocol() + "://" + originUrl.getHost();
                if (null != hostMapper) {
                    final String target = hostMapper.pickAddress(domain);
                    if (null != target && !target.isEmpty() && !domain.equals(target)) {
                        url = replaceHost(url, target);
                    }
                }
                URL newUrl = new URL(url);
                Request newRequest = request.newBuilder()
                        .url(newUrl.toString())
                        .header("Host", newUrl.getHost())
                        .build();
                // 重建请求
                request = newRequest;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chain.proceed(request);
    }
}
