/*
 * Shows a payment QR code for the order held in AppUtils.payInfo and waits for the result through
 * a PayPoller. On create it stores a default "FAILED" result, then either builds and signs an
 * order request on a worker thread (when AppUtils.initType is 200) or asks RightsManager for a pay
 * URL. Both paths hand the URL to the main-thread handler as message 101, which renders the QR
 * bitmap and only then starts polling. The poller answers through StatusCallback: a success
 * message switches the result to "SUCCESS" and shows PaySuccessDialog, while status or error
 * callbacks show a dialog to go back or keep polling; onDestroy stops the poller.
 */
package com.ju.component.rights.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ju.callback.DataCallback;
import com.ju.component.account.manager.AccountInfoManager;
import com.ju.component.util.ThreadPoolManager;
import com.ju.component.rights.gamesdk.GameSdkResources;
import com.ju.component.rights.gamesdk.RightsManager;
import com.ju.component.rights.gamesdk.api.PayApi;
import com.ju.component.rights.gamesdk.callback.StatusCallback;
import com.ju.component.rights.gamesdk.dialog.PaySuccessDialog;
import com.ju.component.rights.gamesdk.service.PayPoller;
import com.ju.component.rights.gamesdk.util.AppUtils;
import com.ju.component.rights.gamesdk.util.ImageUtils;
import com.ju.component.rights.gamesdk.util.Logger;
import com.ju.lib.image.qrcode.QrCodeUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 支付页面
 */
public class PayQrActivity extends Activity implements StatusCallback {
    /**
     * Holds this activity so the anonymous callbacks and the PayPoller get a Context.
     */
    private Context context;
    private ImageView userImage;
    private TextView nickNameText;
    private TextView goodsNameText;
    private ImageView qrImage;
    private TextView priceText;
    /**
     * Copied from payInfo in initPayment and reused as the amount in the success dialog.
     */
    private String goodsPrice;
    // 轮询服务
    private PayPoller payService;
    private Bitmap qrBitmap;

    /**
     * Bound to the main looper so worker threads can pass the pay URL to the UI; message 101
     * carries the URL string in obj, and any other code is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                String url = (String) msg.obj;
                showQrCode(url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkResources.LayoutRes.pay_qr_layout);
        // 默认用户放弃支付
        setPayResult("FAILED");
        context = this;
        userImage = (ImageView) findViewById(GameSdkResources.IdRes.image_user);
        nickNameText = (TextView) findViewById(GameSdkResources.IdRes.text_nick_name);
        goodsNameText = (TextView) findViewById(GameSdkResources.IdRes.text_goods_name);
        priceText = (TextView) findViewById(GameSdkResources.IdRes.text_price);
        // 二维码
        qrImage = (ImageView) findViewById(GameSdkResources.IdRes.image_qr);
        // Must run after the views are looked up, because initPayment writes the name, goods and
        // price labels.
        initPayment();
    }

    private void initPayment() {
        // Without payInfo no order is requested, no poller is created and the labels stay as in
        // the layout, so the caller receives "FAILED".
        if (AppUtils.payInfo == null)
            return;

        // Flow type handed to the poller; the order-creation branch forces it to 1 whatever
        // payInfo says, e.g. initType 200 with flowType 2 still polls with type 1.
        int type = AppUtils.payInfo.flowType;
        if (AppUtils.initType == 200) {
            // 生成订单
            createOrder();
            type = 1;
        } else {
            // 直接获取支付url，并生成二维码
            requestPayUrl();
        }
        // 轮询支付结果
        payService = new PayPoller(context);
        // The poller is set up here but not started; startPolling waits for showQrCode. Since
        // message 101 is handled on the main thread only after this method returns, payService is
        // already assigned when the QR is shown.
        payService.init(type, AppUtils.payInfo.tradeNum, AppUtils.payInfo.subTradeNo, this);
        // 显示用户名信息
        nickNameText.setText(AccountInfoManager.getInstance().getValidTimeText());
        // The avatar is only fetched when an account name exists; otherwise userImage keeps its
        // layout image.
        if (!TextUtils.isEmpty(AccountInfoManager.getInstance().getAccountName())) {
            AppUtils.loadImage(new DataCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap data) {
                    showUserImage(data);
                }

                public void showUserImage(final Bitmap data) {
                    // Posted to the main-thread handler so the view update runs on the UI thread
                    // whichever thread delivers the callback; a null bitmap falls back to the
                    // default avatar.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                userImage.setImageBitmap(data);
                                ImageUtils.setRoundCorner(userImage, 1, getResources().getDimensionPixelOffset(GameSdkResources.DimenRes.dimen_27));
                            } else
                                userImage.setImageResource(GameSdkResources.DrawableRes.default_acc);
                        }
                    });
                }

                @Override
                public void notifyError(int code, String error) {
                    Logger.info("header img error is ", error);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            userImage.setImageResource(GameSdkResources.DrawableRes.default_acc);
                        }
                    });
                }
            }, AccountInfoManager.getInstance().getAccountName());
        }
        goodsPrice = AppUtils.payInfo.goodsPrice;
        goodsNameText.setText(getString(GameSdkResources.StringRes.goods_name, AppUtils.payInfo.goodsName));
        priceText.setText(goodsPrice);

    }

    private void createOrder() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Builds a type "17" order request; a fresh random sid is generated on each call,
                // and the whole map is signed by AppUtils.signParams before it is sent.
                HashMap<String, String> value = new HashMap<>();
                value.put("type", "17");
                value.put("productName", AppUtils.payInfo.goodsName);
                value.put("body", AppUtils.payInfo.goodsDesc);
                value.put("totalFee", AppUtils.payInfo.goodsPrice);
                value.put("thirdAppCallBack", AppUtils.payInfo.notifyUrl);
                value.put("outTradeNo", AppUtils.payInfo.tradeNum);
                value.put("accessToken", AccountInfoManager.getInstance().getToken());
                value.put("productCode", "game");
                value.put("customerId", AccountInfoManager.getInstance().getCustomerId());
                value.put("packageName", AppUtils.getPackageName());
                value.put("sid", UUID.randomUUID().toString());
                value.put("deviceId", AppUtils.getDeviceId());
                HashMap<String, String> params = AppUtils.signParams(value);
                // Blocking network call, which is why it runs on the pool thread; an empty result
                // sends nothing, so no QR appears and polling never starts.
                String url = PayApi.getInstance().genShortUrl(params);
                if (!TextUtils.isEmpty(url)) {
                    // Message.obtain reuses a pooled Message instead of allocating a new one.
                    Message message = Message.obtain();
                    message.what = 101;
                    message.obj = url;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 请求支付的url
     */
    private void requestPayUrl() {
        RightsManager.getInstance().getPayUrl(AppUtils.payInfo, new DataCallback<String>() {
            @Override
            public void onResult(String data) {
                handlePayUrl(data);
            }

            // Takes the same message 101 route as createOrder; an empty URL is only logged,
            // leaving the screen without a QR code.
            public void handlePayUrl(String url) {
                if (!TextUtils.isEmpty(url)) {
                    Message message = Message.obtain();
                    message.what = 101;
                    message.obj = url;
                    handler.sendMessage(message);
                } else
                    Logger.info("requestPayUrl error, url is null");
            }

            @Override
            public void notifyError(int code, String error) {
                // Errors are only logged, so the page stays open without a QR code and without
                // polling.
                Logger.info("requestPayUrl error, ", error);
            }
        });
    }

    /**
     * 显示二维码
     */
    private void showQrCode(String url) {
        // The QR bitmap is square, dimen_490 pixels on each side, with a further size argument
        // taken from dimen_2.
        int dimen = getResources().getDimensionPixelOffset(GameSdkResources.DimenRes.dimen_490);
        qrBitmap = QrCodeUtils.createQrBitmap(url, dimen,
                dimen, getResources().getDimensionPixelOffset(GameSdkResources.DimenRes.dimen_2), false);
        // The URL can arrive after the user has left, so the bitmap is only applied while the
        // activity is alive, and polling starts only once a QR code is really on screen.
        if (qrBitmap != null && !isFinishing() && !isDestroyed()) {
            // 显示二维码
            qrImage.setImageBitmap(qrBitmap);
            // 启动轮询
            if (payService != null)
                payService.startPolling();
        }
    }

    /**
     * 轮询超时提示框
     */
    public void showPollTimeoutDialog(String message) {
        // Poller callbacks posted after finish() are dropped here.
        if (isFinishing())
            return;
        // Empty or overlong text (over 100 characters) is replaced by the default prompt; onError
        // passes "" to get exactly this.
        if (TextUtils.isEmpty(message) || message.length() > 100)
            message = "未查询到支付结果，是否继续等待";
        if (!isFinishing()) {
            final Dialog dialog = new Dialog(this, GameSdkResources.StyleRes.mydialog);
            dialog.show();
            VdsAgent.showDialog(dialog);
            // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen.
            dialog.getWindow().setLayout(-1, -1);
            dialog.setContentView(GameSdkResources.LayoutRes.poll_arrive_max_view);
            Button backButton = (Button) dialog.findViewById(GameSdkResources.IdRes.btn_back);
            Button retryButton = (Button) dialog.findViewById(GameSdkResources.IdRes.btn_retry);
            TextView pollText = (TextView) dialog.findViewById(GameSdkResources.IdRes.txt_poll);
            pollText.setText(message);
            // Retry gets focus first, so a plain confirm key press keeps waiting rather than
            // leaving.
            retryButton.requestFocus();
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click to the tracking agent before handling it.
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                    // Going back closes the page with whatever result is stored, "FAILED" unless a
                    // success came in.
                    finish();
                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // 继续轮询
                    if (payService != null)
                        payService.startPolling();
                    // Polling is restarted before the dialog is dismissed; each timeout or error
                    // opens a new dialog.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 显示支付成功
     */
    public void showPaySuccess() {
        // 支付成功
        setPayResult("SUCCESS");
        // The result is stored before this check, and setPayResult ignores it if the activity is
        // already finishing.
        if (!isFinishing()) {
            PaySuccessDialog dialog = new PaySuccessDialog(PayQrActivity.this,
                    getString(GameSdkResources.StringRes.pay_suc), goodsPrice);
            dialog.show();
            VdsAgent.showDialog(dialog);
            // Dismissing the dialog, e.g. through its OK button, closes the page and returns the
            // "SUCCESS" result.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    /**
     * The result code is always RESULT_OK; the outcome travels only in the "payResult" extra, and
     * each call overwrites the previous one. Nothing is stored once the activity is finishing.
     */
    public void setPayResult(String result) {
        if (isFinishing())
            return;
        Intent intent = new Intent();
        intent.putExtra("payResult", result);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        // 停掉轮询服务
        if (payService != null)
            payService.stopPolling();
        // Polling is stopped before the framework teardown, so no poller callback starts new UI
        // work afterwards.
        super.onDestroy();
    }

    @Override
    public void onMessage(String json) {
        // The JSON payload is not read; any message from the poller is treated as a successful
        // payment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showPaySuccess();
            }
        });
    }

    @Override
    public void onStatus(String status, final String msg) {
        // The status value is ignored; only the message text reaches the timeout dialog.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 显示支付超时提示框
                showPollTimeoutDialog(msg);
            }
        });
    }

    @Override
    public void onError(String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty message makes showPollTimeoutDialog use its default prompt.
                showPollTimeoutDialog("");
            }
        });
    }

    /**
     * Warnings from the poller are deliberately ignored.
     */
    @Override
    public void onWarning(String msg) {

    }
}
