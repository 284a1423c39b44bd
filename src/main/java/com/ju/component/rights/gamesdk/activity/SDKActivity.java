/*
 * Routes an incoming launch to one of three screens chosen by the integer extra "REQUEST", then
 * closes itself once that screen's work is done. Code 2 opens PayQrActivity for a result, 4 opens
 * the security page by intent action, 3 shows an advertisement image and closes after three
 * seconds, and any other value closes at once. onActivityResult turns the payment screen's reply
 * into a RightsManager.notifyPayResult code: 1 for success, 2 for failure, 3 when the result was
 * not RESULT_OK.
 */
package com.ju.component.rights.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.ju.component.account.manager.AccountInfoManager;
import com.ju.component.rights.gamesdk.GameSdkResources;
import com.ju.component.rights.gamesdk.RightsManager;
import com.ju.component.rights.gamesdk.util.Logger;
import com.ju.component.rights.gamesdk.util.AppUtils;

import java.io.IOException;

/**
 * sdk业务回调后的返回结果处理
 */
public class SDKActivity extends Activity {
    
    private ImageView adImageView;
    private Intent intent;
    /**
     * Bound to the main looper so the delayed close runs on the UI thread; message what 1 is the
     * only one acted on and is posted only by showAd.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkResources.LayoutRes.common_layout);
        adImageView = findViewById(GameSdkResources.IdRes.imageView);
        intent = getIntent();
        
        // A missing extra reads as 0, which falls to the default branch and closes the page
        // immediately.
        int statusFlag = intent.getIntExtra("REQUEST", 0);
        Logger.info("SDKActivity state is ", statusFlag);
        switch (statusFlag) {
            case 2:
                // 打开二维码的支付界面
                startPayQr();
                break;
            case 4:
                // 打开安全与隐私界面
                launchSecurityPage();
                break;
            case 3:
                // 展示广告页
                showAd();
                break;
            default:
                Logger.info("SDKActivity not state , finish page");
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 启动安全界面
     */
    private void launchSecurityPage() {
        // Implicit intent resolved by action name; when nothing handles it, startActivityForResult
        // throws, and the catch closes the page rather than wait for a result that will never
        // arrive.
        Intent intent = new Intent();
        // 启动安全界面
        intent.setAction("com.ju.my.ui.SecurityActivity");
        try {
            // Request code 4 sends the return into the security branch of onActivityResult.
            startActivityForResult(intent, 4);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * 打开二维码的支付界面
     */
    private void startPayQr() {
        if (AppUtils.hasPackage("com.hisense.hitv.payment")) {
            Intent intent = new Intent();
            intent.setClass(SDKActivity.this, PayQrActivity.class);
            try {
                // Request code 2 is what onActivityResult matches to translate the payment result.
                startActivityForResult(intent, 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // 没有安装则下载
            AppUtils.downloadApp(this, "com.hisense.hitv.payment");
        }
    }

    /**
     * 展示广告页
     */
    private void showAd() {
        // A failed load raises IOException, which leaves the image empty; the close timer below is
        // still scheduled.
        String adFilePath = intent.getStringExtra("adFilePath");
        try {
            Bitmap bitmap = AppUtils.loadBitmap(adFilePath);
            adImageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clearing any pending close first keeps one timer alive, so calling showAd twice closes
        // the page 3000 ms after the later call.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult requestCode is ", requestCode, " resultCode is ", resultCode);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("payResult");
                    // Either of the two status strings counts as success; any other value,
                    // including null, is reported as failure (2).
                    if ("SUCCESS".equals(result) || "TRADE_SUCCESS".equals(result)) {
                        // 该状态表示支付成功结果
                        RightsManager.getInstance().notifyPayResult(1);
                    } else {
                        // 支付失败
                        RightsManager.getInstance().notifyPayResult(2);
                    }
                } else {
                    RightsManager.getInstance().notifyPayResult(2);
                }
            } else {
                // Any result other than RESULT_OK, such as the user backing out, is reported as
                // code 3.
                RightsManager.getInstance().notifyPayResult(3);
            }
        } else if (requestCode == 4) {
            // 安全与隐私的回调处理
            AccountInfoManager.getInstance().addAccountChangeListener(null);
        }
        // Runs for every request code, so this page always closes once the screen it launched
        // returns.
        finish();
    }
}
