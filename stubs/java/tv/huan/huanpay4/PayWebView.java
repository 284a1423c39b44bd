/*
 * Stand-in for the Huan pay SDK's pay page view (not served anywhere): a WebView that opens the
 * Huan pay server's page for the order (the host pointed by the maodou.server setting); the page
 * takes the remote's keys through its JavaScript onKeyBack().
 */
package tv.huan.huanpay4;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.ixtavan.ei.common.config.ServerSetting;

import tv.huan.huanpay4.a.b_2;

public class PayWebView extends WebView {
    public PayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(Activity activity, b_2 order) {
        getSettings().setJavaScriptEnabled(true);
        Uri page = Uri.parse("https://pay.huan.example/huanpay4/pay").buildUpon()
                .appendQueryParameter("orderNo", order.a).appendQueryParameter("appPayKey", order.s)
                .appendQueryParameter("appId", order.l).appendQueryParameter("productName", order.b)
                .appendQueryParameter("productCount", order.c).appendQueryParameter("productPrice", order.e)
                .appendQueryParameter("currency", order.g).appendQueryParameter("noticeUrl", order.j)
                .appendQueryParameter("payTypes", order.h).appendQueryParameter("signType", order.t)
                .appendQueryParameter("accountId", order.m).build();
        loadUrl(ServerSetting.apply(page.toString()));
    }
}
