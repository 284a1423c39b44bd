/*
 * Callback pair for a lookup: host names and addresses on success, the wrapping exception on
 * failure.
 */
package com.ju.lib.gslb;

import java.net.InetAddress;
import java.util.List;

/**
 * Gslb 事件回调接口。
 */

public interface GslbListener {
    void onResult(String parsedHost, String detailHost, List<InetAddress> ips, Object... extra);

    void onFailure(HttpGslbException exception);
}
