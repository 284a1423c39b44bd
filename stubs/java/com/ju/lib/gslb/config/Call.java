/* Stand-in for the vendor HTTP library's callback of a call made later (HttpClient's queue). */
package com.ju.lib.gslb.config;

public interface Call {
    void onResult(Response response, HttpException error);
}
