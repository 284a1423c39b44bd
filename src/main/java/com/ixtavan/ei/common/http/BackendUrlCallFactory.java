/*
 * Picks replacement URLs for backend requests by matching substrings of the original URL, for use
 * through BaseUrlCallFactory.newCall.
 */
package com.ixtavan.ei.common.http;

import com.ixtavan.ei.common.logging.FileLogger;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class BackendUrlCallFactory extends BaseUrlCallFactory {
    public BackendUrlCallFactory(Call.Factory factory) {
        super(factory);
    }

    @Override
    protected HttpUrl resolveUrl(String baseUrlName, Request request) {
        FileLogger.INSTANCE.debug("BackendCallFactroy", "baseUrlName : " + baseUrlName + " request " + request.url());
        String urlString = request.url().toString();
        // Tested before the host check below, so a URL matching both goes to the fixed absolute
        // URL.
        if (urlString.contains("saiya/v1/user/phone"))
            return HttpUrl.parse("https://xiaodu.baidu.com/saiya/v1/user/phone");
        // With a matching URL ending ".com/x/y?z=1", the text after the first ".com", "/x/y?z=1",
        // is appended to baseUrlName.
        if (urlString.contains("ottcn.com")) {
            // Keep the path after the host and put it on the configured API base URL
            return HttpUrl.parse(baseUrlName + urlString.substring(urlString.indexOf(".com") + 4));
        }
        return null;
    }
}
