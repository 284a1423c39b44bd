/*
 * Shows a QR code for real-name verification, polls until the account has a certificate number,
 * then shows an age-based result panel. onCreate records a start time, fills the header and
 * requests a signed type "16" short URL on a worker thread. Once the QR bitmap is built, it
 * reports how long the page took to appear and schedules message 1 ten seconds later. Each message
 * 1 queries real-name info on a worker thread and either reschedules itself or, when a certificate
 * number is present, sets RESULT_OK and sends message 2 to switch panels. Pressing back before
 * verification broadcasts an exit action and finishes.
 */
package com.ju.component.rights.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ju.callback.DataCallback;
import com.ju.component.account.manager.AccountInfoManager;
import com.ju.component.util.ThreadPoolManager;
import com.ju.component.rights.gamesdk.GameSdkResources;
import com.ju.component.rights.gamesdk.api.PayApi;
import com.ju.component.rights.gamesdk.entity.RealInfo;
import com.ju.component.rights.gamesdk.service.AntiAddService;
import com.ju.component.rights.gamesdk.util.AppUtils;
import com.ju.component.rights.gamesdk.util.ImageUtils;
import com.ju.component.rights.gamesdk.util.StatisticsReporter;
import com.ju.lib.image.qrcode.QrCodeUtils;

import java.util.HashMap;

public class RealNameActivity extends Activity {
    private ImageView userImage;
    private TextView nickNameText;
    private ImageView qrImage;
    private Button requirementButton;
    private TextView tipsText;
    private Button confirmButton;
    private Bitmap qrBitmap;

    private RelativeLayout qrLayout;
    private RelativeLayout successLayout;
    /**
     * Written by the worker thread in checkRealName and read by the handler and the back-key
     * check; a non-empty certificate number means verification is done.
     */
    private RealInfo.RealBean realInfo;
    /**
     * Self reference the handler uses to drop messages once the page is closing.
     */
    private RealNameActivity activity;
    /**
     * Start and end times in milliseconds; their difference is reported as the show duration.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Every message is ignored once the activity is finishing or destroyed; 1 runs a status check
     * and 2 shows the result panel.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return;
            switch (msg.what) {
                case 1:// 检测实名是否已完成
                    checkRealName();
                    break;
                case 2:
                    // With no info the age stays 0, which counts as under 18 and shows the limit
                    // text.
                    int age = 0;
                    if (realInfo != null)
                        age = realInfo.getAge();
                    showAgeResult(age);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before the layout is inflated, so the reported duration covers layout, the network
        // call and QR generation.
        startTime = System.currentTimeMillis();
        activity = this;
        setContentView(GameSdkResources.LayoutRes.real_name_layout);
        initViews();
        // 加载用户信息
        loadUserInfo();
        // 显示二维码
        showQrPanel();
    }

    private void initViews() {
        requirementButton = (Button) findViewById(GameSdkResources.IdRes.btn_requirment);
        userImage = (ImageView) findViewById(GameSdkResources.IdRes.image_user);
        nickNameText = (TextView) findViewById(GameSdkResources.IdRes.text_nick_name);
        qrImage = (ImageView) findViewById(GameSdkResources.IdRes.image_qr);
        tipsText = (TextView) findViewById(GameSdkResources.IdRes.text_tips);
        confirmButton = (Button) findViewById(GameSdkResources.IdRes.btn_confirm);
        qrLayout = (RelativeLayout) findViewById(GameSdkResources.IdRes.qr_layout);
        successLayout = (RelativeLayout) findViewById(GameSdkResources.IdRes.suc_layout);
        requirementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 跳到相关要求页面
                Intent intent = new Intent();
                intent.setClass(RealNameActivity.this, RequirementActivity.class);
                // NEW_TASK starts the requirements page in a new task rather than stacking it on
                // this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadUserInfo() {
        // The account's validity-time text is shown in the nickname field.
        nickNameText.setText(AccountInfoManager.getInstance().getValidTimeText());
        if (!TextUtils.isEmpty(AccountInfoManager.getInstance().getAccountName())) {
            AppUtils.loadImage(new DataCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap data) {
                    showUserImage(data);
                }

                public void showUserImage(final Bitmap data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                userImage.setImageBitmap(data);
                                // The avatar is given rounded corners sized by dimen_25; a null
                                // bitmap falls back to the default avatar.
                                ImageUtils.setRoundCorner(userImage, 1, getResources().getDimensionPixelOffset(GameSdkResources.DimenRes.dimen_25));
                            } else
                                userImage.setImageResource(GameSdkResources.DrawableRes.default_acc);
                        }
                    });
                }

                @Override
                public void notifyError(int code, String error) {
                    // Logs under the tag "PayQrActivity", not this class name.
                    Log.i("PayQrActivity", "error is " + error);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            userImage.setImageResource(GameSdkResources.DrawableRes.default_acc);
                        }
                    });
                }
            }, AccountInfoManager.getInstance().getAccountName());
        }
    }

    /**
     * The QR panel is shown and the result panel hidden before the code is requested, so the page
     * opens in the scanning state.
     */
    private void showQrPanel() {
        qrLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(qrLayout, View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(successLayout, View.GONE);
        requestQrCode();

    }

    /**
     * 实名界面上报
     */
    private void reportShowDuration(long duration) {
        // Page-show event 200002 with page type 2; ReminderActivity reports the same event with
        // type 1.
        HashMap<String, String> showMap = new HashMap<>();
        showMap.put("eventcode", "200002");
        showMap.put("curpagetype", "2");
        showMap.put("curpageid", "-1");
        // The duration goes out as a decimal string of milliseconds, e.g. 1530 becomes "1530".
        showMap.put("showduration", duration + "");
        StatisticsReporter.getInstance().report(showMap);
    }


    private void showAgeResult(final int age) {
        qrLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(qrLayout, View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(successLayout, View.VISIBLE);
        // Focus moves to confirm so it is the first control the user reaches on the result panel.
        confirmButton.requestFocus();
        // 判断年龄
        if (age < 18) {
            // Ages below 18 get the limit text; exactly 18 already counts as unrestricted.
            tipsText.setText(getString(GameSdkResources.StringRes.text_limit));
        } else {
            tipsText.setText(getString(GameSdkResources.StringRes.text_no_limit));
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 这里需要判断是否开启防沉迷服务
                if (age < 18 && AppUtils.preventCommon.isGamePreventSwitch == 1) {
                    // The anti-addiction service starts only when both conditions hold, and it is
                    // started through AppUtils.context rather than this activity.
                    Intent intent = new Intent(RealNameActivity.this, AntiAddService.class);
                    AppUtils.context.startService(intent);
                }
                // The page closes in every case, with the RESULT_OK set when verification was
                // detected.
                finish();
            }
        });
    }

    // 请求实名二维码
    private void requestQrCode() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> value = new HashMap<>();
                // Type "16" request with product code "HGAME" and the current bizId; the map is
                // signed by AppUtils.signParams before genShortUrl.
                value.put("type", "16");
                value.put("customerId", AccountInfoManager.getInstance().getCustomerId());
                value.put("accessToken", AccountInfoManager.getInstance().getToken());
                value.put("packageName", AppUtils.getPackageName());
                value.put("productCode", "HGAME");
                value.put("bizId", AppUtils.bizId);
                HashMap<String, String> params = AppUtils.signParams(value);
                String content = PayApi.getInstance().genShortUrl(params);
                if (!TextUtils.isEmpty(content)) {
                    // getDimension is cast to int, which truncates, e.g. 522.7 pixels becomes 522.
                    int dimen = (int) getResources().getDimension(GameSdkResources.DimenRes.dimen_522);
                    int width = getResources().getDimensionPixelOffset(GameSdkResources.DimenRes.dimen_2);
                    // The bitmap is built on the worker thread; only setting it on the ImageView
                    // is posted to the main thread.
                    qrBitmap = QrCodeUtils.createQrBitmap(content, dimen,
                            dimen, width, false);
                    if (qrBitmap != null) {
                        // 展示二维码
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                qrImage.setImageBitmap(qrBitmap);
                            }
                        });
                        // Taken right after posting, so the image may not be drawn yet when the
                        // time is recorded.
                        endTime = System.currentTimeMillis();
                        // 上报当前页面
                        reportShowDuration((endTime - startTime));
                        // Polling starts only when a QR bitmap exists; empty content or a failed
                        // bitmap leaves the page waiting with no checks.
                        scheduleRealNameCheck();
                    }
                }
            }
        });

    }

    // 延迟轮询实名状态
    private void scheduleRealNameCheck() {
        // Clearing a pending check first keeps at most one message 1 queued; the next check runs
        // 10000 ms later.
        if (handler.hasMessages(1))
            handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending message and posted runnable, so no check or panel
        // switch runs after destroy.
        handler.removeCallbacksAndMessages(null);
        if (qrBitmap != null && !qrBitmap.isRecycled())
            qrBitmap.recycle();
        super.onDestroy();
    }

    // 检查实名是否完成
    private void checkRealName() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Blocking query on the worker thread; a null result, like an empty certificate
                // number, just retries in 10 seconds.
                realInfo = PayApi.getInstance().queryRealInfo();
                if (realInfo == null) {
                    scheduleRealNameCheck();
                } else {
                    if (!TextUtils.isEmpty(realInfo.getCertNo())) {
                        // 说明已经完成实名
                        activity.setResult(RESULT_OK);
                        handler.sendEmptyMessage(2);
                    } else
                        scheduleRealNameCheck();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press of the back key is intercepted; the key-up and every other key pass
        // through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 未完成实名时按返回键通知退出应用
            if (realInfo == null || TextUtils.isEmpty(realInfo.getCertNo())) {
                // A local broadcast is delivered only inside this app's process.
                androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent();
                intent.setAction("com.hisense.hitvgame.sdk.exitApp");
                broadcastManager.sendBroadcast(intent);
                finish();
                // Returning true consumes the key so the default back handling does not run as
                // well.
                return true;
            }
        }
        // Keys other than an early back press go through normal handling.
        return super.dispatchKeyEvent(event);
    }
}
