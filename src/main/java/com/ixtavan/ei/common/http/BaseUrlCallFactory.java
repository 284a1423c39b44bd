/*
 * Wraps another Call.Factory so each request may be sent to a different URL. newCall asks the
 * subclass for a replacement, passing the API base URL from BackendEnv. ServerSetting may then
 * override the current URL, and the request is rebuilt only when a URL results.
 */
package com.ixtavan.ei.common.http;

import com.ixtavan.ei.common.config.ServerSetting;
import com.ixtavan.ei.common.logging.FileLogger;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public abstract class BaseUrlCallFactory implements Call.Factory {
    private final Call.Factory delegate;

    public BaseUrlCallFactory(Call.Factory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Call newCall(Request request) {
        HttpUrl resolvedUrl = resolveUrl(BackendEnv.Companion.getInstance().getApiUrl(), request);
        // The host setting, when set, sends every request to this machine
        String target = String.valueOf(resolvedUrl != null ? resolvedUrl : request.url());
        // The override applies only when apply changes the URL; otherwise a null from resolveUrl
        // stays null and the original request passes through.
        if (!target.equals(ServerSetting.apply(target))) {
            resolvedUrl = HttpUrl.parse(ServerSetting.apply(target));
        }
        if (resolvedUrl != null) {
            Request newRequest;
            // The method match is case-insensitive, and for POST the body is set again explicitly
            // on the rebuilt request.
            if (request.method().equalsIgnoreCase("post")) {
                newRequest = request.newBuilder().url(resolvedUrl).post(request.body()).build();
            } else {
                newRequest = request.newBuilder().url(resolvedUrl).build();
            }
            FileLogger.INSTANCE.debug("BackendCallFactroy", "newUrl : " + resolvedUrl + " request " + request.url());

            return delegate.newCall(newRequest);
        }
        return delegate.newCall(request);
    }

    // Returns the URL the request should be sent to instead, or null to keep the original request
    protected abstract HttpUrl resolveUrl(String baseUrlName, Request request);
}
