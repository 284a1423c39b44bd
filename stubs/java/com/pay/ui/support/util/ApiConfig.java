/* Stand-in for the TV store pay SDK's server addresses (placeholders; the maodou.server setting points them here). */
package com.pay.ui.support.util;

public final class ApiConfig {
    public static final String PAY_INFO_URL = "https://pay.tvstore.example/storepay/payinfo";
    public static final String CHANNEL_URL = "https://pay.tvstore.example/storepay/channel";
}
