/*
 * Shows a full-screen payment page for one order. onCreate reads the product and order extras from
 * the launching Intent and the signing keys from manifest meta-data, then shows a spinning loader.
 * A worker thread posts the order to the pay server, turns the returned QR text into a bitmap, and
 * then looks up the channel code. Results reach the UI through the handler: what 1 swaps the
 * loader for the QR page, while codes 1003 to 1006 toast a reason and close the page. Back moves
 * between the overlay layers or closes the page, a quick triple MENU press briefly shows the
 * channel code, and losing the network closes it, each close through finishWithResult returning
 * the order number. The static current field exposes the live instance until onDestroy clears it.
 */
package com.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.pay.device.DeviceInfo;
import com.pay.ui.common.HttpUtil;
import com.pay.ui.common.LogUtil;
import com.pay.ui.common.StatReporter;
import com.pay.ui.support.util.ApiConfig;
import com.pay.ui.support.util.Codec;
import com.pay.ui.support.util.CommonUtil;
import com.pay.ui.support.util.LayoutHelper;
import com.pay.ui.support.util.NetworkReceiver;
import com.pay.ui.support.util.ScreenConfig;
import com.pay.ui.support.util.SignUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements NetworkReceiver.NetworkListener {
    /**
     * Image strings filled from the server reply in loadQrData on the worker thread; they are only
     * read back for logging here.
     */
    private String wechatImage = "";
    private String alipayImage = "";
    /**
     * Public status flags set by the handler's error branches and cleared together in resetState;
     * other code can read them through getInstance.
     */
    public boolean failed = false;
    public boolean loaded = false;
    private String qrStr = "";
    private String md5 = "";
    private String complainGuide = "";
    private String complainBtnStr = "";
    private String complainUrl = "";
    private String protocolUrl = "";
    /**
     * Back-key navigation state: inComplainView and showingComplain pick which layer Back returns
     * to, and they are tested before panelShown in onKeyDown.
     */
    private boolean showingComplain = false;
    private boolean inComplainView = false;
    private boolean stopped = false;
    private boolean finished = false;
    public boolean paying = false;
    private NetworkReceiver networkReceiver;
    private boolean needsRefresh = false;
    /**
     * Last created instance, handed out by getInstance and cleared in onDestroy, so it is null
     * once the page is gone.
     */
    private static PayActivity current = null;
    /**
     * Holds exactly one map after getPID: an error-only map on failure, or the decoded order
     * fields on success. Both the worker and showQrScreen read index 0.
     */
    private ArrayList<HashMap<String, Object>> payInfoList;
    /**
     * Result code that scheduleFinish passes to finishWithResult; Back sets it to 0.
     */
    private int backCode = 0;
    /**
     * Last bitmap loaded from assets; kept so onDestroy can recycle it. Each loadAssetIntoView
     * call overwrites the previous reference.
     */
    private Bitmap btm;
    private RelativeLayout rootLayout;
    private RelativeLayout focusLayout;
    private RelativeLayout secondaryLayout;
    private RelativeLayout contentLayout;//二维码界面
    private RelativeLayout overlayLayout;
    private RelativeLayout hintLayout;
    private RelativeLayout.LayoutParams hintParams;// 提示布局
    private ImageView loadingImage;
    private TimerTask timeoutTask;
    private boolean panelShown = false;
    private View overlayView;
    /**
     * True only on the verification-code page, where Back must make the three main buttons
     * focusable again instead of restoring alpha.
     */
    private boolean buttonsFocused = false;// 获取验证码页 按钮是否选中
    private int pageType;// 0为获取验证码页
    private Drawable wechatDrawable, alipayDrawable;//支付组件
    private DisplayMetrics dm;//手机分辨率
    private int screenWidth;//手机屏幕宽
    private int screenHeight;//手机屏幕高
    private int densityDpi;
    /**
     * Interrupted and cleared by onDestroy, cancelTimers and the final Back branch; it is never
     * started in the code shown.
     */
    private Thread workerThread;
    // 配置信息
    private String platformKey;
    private String appKey;
    private String orderNo;//订单号
    private String deviceId;
    /**
     * Thread CPU time taken in initDisplay and used for the elapsed-time log at the end of
     * onCreate.
     */
    long startTime;

    /**
     * Built with the no-argument constructor during field initialisation, which happens on the
     * main thread, so its messages run on the UI thread. Worker code reaches the UI only through
     * sendMessageCode and sendErrorMessage. Every case except 1 marks the page failed and finishes
     * without setting a result.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showQrScreen();
                    break;
                case 1003:
                    failed = true;
                    //参数不全
                    Toast.makeText(PayActivity.this, getString(R.string.parameterMissing), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1004:
                    failed = true;
                    Bundle bun = msg.getData();
                    // The text comes from the "message" key that sendErrorMessage puts in the
                    // bundle.
                    String message = bun.get("message").toString();
                    Toast.makeText(PayActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1005:
                    failed = true;
                    //请配置appId与appKey
                    Toast.makeText(PayActivity.this, getString(R.string.configError), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1006:
                    failed = true;
                    //连接网络失败，请检查网络
                    Toast.makeText(PayActivity.this, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
                    finish();
            }
        }
    };
    /**
     * menuPressCount and lastMenuPressTime track the MENU triple-press gesture in onKeyDown.
     */
    private int menuPressCount;
    private long lastMenuPressTime;
    /**
     * Chooses which views MENU dims before showing the channel code: above zero dims the pay
     * views, otherwise the QR views.
     */
    private int vipLevel;
    private AssetManager am;
    /**
     * Layout params recomputed in getPID and onCreate; reassigning them does not change params
     * already set on a view.
     */
    private RelativeLayout.LayoutParams qrParams;
    private String pid;
    private String pname;
    private String pdesc;
    private String pprice;
    private String pchannel;
    private String order;
    private boolean hasVpimg;
    private String extra;
    private String isContract;

    /**
     * Sends an empty message whose what selects a handler case, for example 1 to show the QR page
     * or 1005 for missing keys.
     */
    private void sendMessageCode(int code) {
        Message m1 = new Message();
        m1.what = code;
        handler.sendMessage(m1);
    }//发消息给handler

    public String getChannelCode() {
        return channelCode;
    }

    /**
     * Stays null until resolveChannel gets code "0" from the channel service. This happens only
     * after the QR page has been requested, so an early MENU gesture shows nothing.
     */
    private String channelCode;

    /**
     * Posts the channel name and wraps the reply in a one-element list: an "error" map if the
     * reply has an error key, otherwise its channel, code and message. If the reply is not JSON,
     * for example the plain string "error", the list comes back empty, which resolveChannel treats
     * as no channel.
     */
    private ArrayList<HashMap<String, Object>> getPayChannel(String payChannel) {
        String url = ApiConfig.CHANNEL_URL;
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", payChannel);
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // 提交并返回请求数据
        String result = HttpUtil.post(url, params);
        try {
            HashMap<String, Object> reMap = new HashMap<>();
            JSONObject json = new JSONObject(result);
            if (json.has("error")) {
                reMap.put("error", json.opt("error"));
            } else {
                reMap.put("channel", json.opt("channel"));
                reMap.put("code", json.opt("code"));
                reMap.put("message", json.opt("message"));
            }
            list.add(reMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 请求订单及二维码信息
    private ArrayList<HashMap<String, Object>> getPID(String pid, String pname, String pprice, String pdesc,
                                                      String pchannel, String order, String extra, String sdkVersion, String deviceid, String version) {
        // Names longer than 30 characters are cut before both encoding and signing, so the server
        // sees the same shortened name in both. A 35-character name keeps its first 30.
        if (pname.length() > 30) {
            pname = pname.substring(0, 30);
        }

        //拼接参数
        HashMap<String, String> params = new HashMap<>();
        // The signature text is built from the raw, unencoded values in a fixed order, joined with
        // '&' and ending with a constant. order, extra, pchannel, is_contract and the device
        // fields are sent but are not part of it.
        StringBuilder sig = new StringBuilder();
        LogUtil.debug("encodePid = " + Codec.encode(pname) + ",decodePid = " + Codec.decode(Codec.encode(pname)));

        params.put("pid", Codec.encode(pid));
        params.put("pname", Codec.encode(pname));
        params.put("pdesc", Codec.encode(pdesc));
        params.put("dbkey", Codec.encode(platformKey));
        params.put("vername", Codec.encode(version));
        params.put("deviceid", Codec.encode(deviceid));
        params.put("appidkey", Codec.encode(appKey));
        params.put("total_fee", Codec.encode(pprice));
        params.put("sdkversion", Codec.encode(sdkVersion));
        params.put("is_contract", Codec.encode(isContract));


        sig.append("pid=" + pid + "&");
        sig.append("pname=" + pname + "&");
        sig.append("pdesc=" + pdesc + "&");
        sig.append("dbkey=" + platformKey + "&");
        sig.append("vername=" + version + "&");
        sig.append("deviceid=" + deviceid + "&");
        sig.append("appidkey=" + appKey + "&");
        sig.append("total_fee=" + pprice + "&");
        sig.append("sdkversion=" + sdkVersion + "&" + "YOUR_SIGN_SALT");

        LogUtil.debug("----parmas = " + sig);


        // The signature is computed over the raw text and then encoded like every other parameter.
        params.put("sign", Codec.encode(SignUtil.sign(sig.toString())));
        params.put("order", Codec.encode(order));
        params.put("extra", Codec.encode(extra));
        params.put("pchannel", Codec.encode(pchannel));
        params.put("mac", Codec.encode(DeviceInfo.macAddress(this)));
        params.put("vcode", Codec.encode(Build.VERSION.SDK_INT + ""));
        params.put("brand", Codec.encode(DeviceInfo.brand()));
        params.put("rommodel", Codec.encode(DeviceInfo.romModel()));


        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // Wall-clock times around the request; together with the two server times they go to
        // StatReporter.
        final String startTimeStr = String.valueOf(System.currentTimeMillis());
        String result = HttpUtil.post(ApiConfig.PAY_INFO_URL, params);
        LogUtil.debug("getPayInfo result = " + result);
        final String endTime = String.valueOf(System.currentTimeMillis());
        // The literal "error" reply from HttpUtil produces an error-only map, which loadQrData
        // detects by its size of 1.
        if ("error".equals(result)) {
            HashMap<String, Object> reMap = new HashMap<>();
            reMap.put("error", "网络故障，请稍后再试");
            list.add(reMap);
        } else {
            try {
                HashMap<String, Object> reMap = new HashMap<>();
                JSONObject json = new JSONObject(result);
                // The map is added to the list before parsing, so a JSONException later in this
                // block leaves the partly filled map in the list and the catch does not add a
                // second one.
                list.add(reMap);
                if (json.has("code")) {
                    int resultCode = json.getInt("code");
                    // A negative server code returns early with only "error" set, so the map has
                    // size 1 and is handled as a failure.
                    if (resultCode < 0) {
                        reMap.put("error", json.get("msg"));
                        return list;
                    }
                }
                final JSONArray timeArray = json.optJSONArray("time");
                // The timing report runs on its own thread so the QR flow does not wait for it. It
                // needs at least two entries in the server's "time" array.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StatReporter.report(appKey, pid, order, startTimeStr, "", timeArray.getString(0), timeArray.getString(1), endTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                if (timeArray != null) {
                    new Thread(runnable).start();
                }
                JSONObject ex = json.optJSONObject("extra");
                reMap.put("extra", ex);
                reMap.put("wximg", Codec.decode((String) json.opt("wximg")));
                reMap.put("alimg", Codec.decode((String) json.opt("alimg")));
                reMap.put("ZhiFuJinE", Codec.decode((String) json.opt("Total_fee")));
                reMap.put("ZhiFuNeiRong", Codec.decode((String) json.opt("Body")));
                reMap.put("DingDanHao", Codec.decode((String) json.opt("Out_trade_no")));
                reMap.put("vpimg", Codec.decode(String.valueOf(json.opt("vpimg"))));
                reMap.put("pid", Codec.decode(String.valueOf(json.opt("pid"))));
                // Only a decoded value of exactly "0" clears hasVpimg; anything else, including a
                // missing field, sets it.
                if (!Codec.decode(String.valueOf(json.optString("vpimg"))).equals("0")) {
                    hasVpimg = true;
                } else {
                    hasVpimg = false;
                }

                qrParams = LayoutHelper.createParams(436, 0, 764, 900, false);
                // Success is marked by an empty "error" entry: the worker in onCreate sends
                // message 1 only when this value is empty.
                reMap.put("error", "");
                // The raw QR text, not decoded, which loadQrData turns into the QR bitmap; an
                // empty string is stored when the field is absent.
                if (json.has("wximg_str")) {
                    reMap.put("wximg_str", json.getString("wximg_str"));
                } else {
                    reMap.put("wximg_str", "");
                }
            } catch (JSONException e) {
                LogUtil.debug("e....JSONException = " + e.toString());
                e.printStackTrace();
                // Empty only when the JSONObject constructor itself threw, because the map is
                // added right after it.
                if (list.isEmpty()) {
                    HashMap<String, Object> reMap = new HashMap<>();
                    reMap.put("error", "网络故障，请稍后再试");
                    list.add(reMap);
                }
            }
        }
        return list;
    }

    /**
     * Decode errors are only printed, so the view keeps its previous image if the asset cannot be
     * opened.
     */
    private void loadAssetIntoView(ImageView view, String fileName) {
        try {
            btm = loadBitmap(fileName);
            view.setImageBitmap(btm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendErrorMessage(String errorMessage) {
        Message m1 = new Message();
        Bundle b1 = new Bundle();
        b1.putString("message", errorMessage);
        m1.setData(b1);
        m1.what = 1004;
        handler.sendMessage(m1);
    }

    /**
     * Opens an asset through the AssetManager cached in initDisplay and closes the stream even
     * when decoding throws. BitmapFactory returns null for data it cannot decode.
     */
    private Bitmap loadBitmap(String path) throws IOException {
        InputStream input = am.open(path);
        try {
            return BitmapFactory.decodeStream(input, null, null);
        } finally {
            input.close();
        }
    }

    /**
     * Always sets RESULT_OK (-1); the outcome is carried in the "back" extra, for example 0 from
     * Back and 6 on network loss, together with the order number. If the launching Intent had no
     * extras, neither value is written back.
     */
    private void finishWithResult(int resultCode) {// 将结果码与订单号返回给调用方
        // Runs first so the status flags read finished and stopped before the page closes.
        resetState();
        Intent inRe = getIntent();
        Bundle b1 = inRe.getExtras();
        if (b1 != null) {
            b1.putInt("back", resultCode);
            b1.putString("Out_trade_no", orderNo);
            inRe.putExtras(b1);
        }
        setResult(-1, inRe);
        finish();
    }

    /**
     * Builds a centred toast-like panel: a framed row with a tick icon when statusType is 1 and a
     * cross otherwise, followed by white text.
     */
    private View buildMessageView(int statusType, String text) {// 提示板
        AssetManager am = this.getResources().getAssets();
        RelativeLayout contentLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentParams);

        LinearLayout layout = new LinearLayout(this);
        // Width is half the screen minus 130 dp and height a tenth of the screen. For a 1920x1080
        // screen at 2 px per dp this gives 960 - 260 = 700 px by 108 px.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                screenWidth / 2 - CommonUtil.dpToPx(this, 60 + 70), screenHeight / 10);
        layout.setLayoutParams(param);
        layout.setGravity(Gravity.CENTER);

        try {
            InputStream kuang = am.open("dangbeipay_kuang.png");
            try {
                layout.setBackgroundDrawable(Drawable.createFromStream(kuang, "dangbeipay_kuang"));
            } finally {
                kuang.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageView img = new ImageView(this);
        ViewGroup.LayoutParams vpImgLayoutParams = new ViewGroup.LayoutParams(
                CommonUtil.dpToPx(this, 30),
                CommonUtil.dpToPx(this, 30));

        img.setLayoutParams(vpImgLayoutParams);
        try {
            if (statusType == 1)// 成功图标
            {
                InputStream gou = am.open("dangbeipay_gou.png");
                try {
                    img.setBackgroundDrawable(Drawable.createFromStream(gou, "dangbeipay_gou"));
                } finally {
                    gou.close();
                }
            } else {// 失败图标
                InputStream cha = am.open("dangbeipay_cha.png");
                try {
                    img.setBackgroundDrawable(Drawable.createFromStream(cha, "dangbeipay_cha"));
                } finally {
                    cha.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        layout.addView(img);
        TextView textTV = new TextView(this);
        textTV.setText(text);
        // Text size is the density-based base size less 2 dp converted to pixels.
        textTV.setTextSize(CommonUtil.baseTextSize(densityDpi) - CommonUtil.dpToPx(this, 2));
        textTV.setTextColor(Color.parseColor("#ffffff"));
        textTV.setPadding(CommonUtil.dpToPx(this, 10), 0, 0, 0);
        layout.addView(textTV);
        contentLayout.addView(layout);
        return contentLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before any early return, which keeps it paired with the
        // unregister in onDestroy.
        registerNetworkReceiver();
        // Must run before setContentView, because Android rejects requestWindowFeature once
        // content has been set.
        initDisplay();

        Intent in = getIntent();
        // Only non-null extras overwrite the fields; missing ones stay null and are caught by
        // validateConfig.
        if (in != null) {
            if (in.getStringExtra("PID") != null) {
                pid = in.getStringExtra("PID");
            }
            if (in.getStringExtra("Pname") != null) {
                pname = in.getStringExtra("Pname");
            }
            if (in.getStringExtra("Pdesc") != null) {
                pdesc = in.getStringExtra("Pdesc");
            }
            if (in.getStringExtra("Pprice") != null) {
                pprice = in.getStringExtra("Pprice");
            }
            if (in.getStringExtra("Pchannel") != null) {
                pchannel = in.getStringExtra("Pchannel");
            }
            if (in.getStringExtra("order") != null) {
                order = in.getStringExtra("order");
            }
            if (in.getStringExtra("extra") != null) {
                extra = in.getStringExtra("extra");
            }
            if (in.getStringExtra("isContract") != null) {
                isContract = in.getStringExtra("isContract");
            }
        }
        LogUtil.debug(pid + "--" + pprice + "--" + pname + "---" + pdesc + "----" + pchannel + "isContract = " + isContract);

        rootLayout = new RelativeLayout(this);
        rootLayout.setGravity(Gravity.CENTER);

        contentLayout = new RelativeLayout(this);

        // contentLayout keeps these params; the later reassignment of qrParams does not affect it.
        qrParams = LayoutHelper.createParams(436, 0, 764, 900, false);
        contentLayout.setLayoutParams(qrParams);

        overlayLayout = new RelativeLayout(this);
        overlayLayout.setLayoutParams(LayoutHelper.createParams(436, 0, 764, 900, false));

        hintLayout = new RelativeLayout(this);
        qrParams = LayoutHelper.createParams(0, 0, 436, 900, false);
        hintParams = LayoutHelper.createParams(0, 0, 436, 900, false);
        hintLayout.setLayoutParams(hintParams);


        // A true result means a failure message is already queued, so onCreate returns before
        // setContentView and the handler closes the page.
        if (validateConfig()) {
            return;
        }

        showLoadingIndicator();

        // Looper.prepare lets loadQrData create Toasts on this thread. The QR request completes
        // before message 1, sent only when it returned no error, asks the UI to show the QR screen. The channel lookup runs only after
        // that, so channelCode is still null when the QR screen first appears.
        new Thread() {
            public void run() {
                LogUtil.infoWithTag("initViewAndStartThread", "initViewAndStartThread start");
                Looper.prepare();
                LogUtil.infoWithTag("initViewAndStartThread", "getQr start");

                loadQrData();
                LogUtil.infoWithTag("initViewAndStartThread", "getQr end");

                // Set to "" by getPID on success, and non-empty for every error map getPID
                // produces.
                String qrError = (String) payInfoList.get(0).get("error");
                if (TextUtils.isEmpty(qrError)) {
                    sendMessageCode(1);
                }

                LogUtil.infoWithTag("initViewAndStartThread", "initViewAndStartThread end");
                // Runs on the same worker after message 1 is sent, so the QR page can appear
                // before the channel request finishes.
                resolveChannel();
            }
        }.start();

        // Runs right after the worker starts; the loader added by showLoadingIndicator is already
        // inside rootLayout.
        setContentView(rootLayout);

        LogUtil.debug("耗时 " + (SystemClock.currentThreadTimeMillis() - startTime) + "ms");

        current = this;
    }

    @Override
    protected void onDestroy() {
        // These flags are set before the worker is interrupted; the worker thread started in
        // onCreate is not tracked or interrupted here.
        finished = true;
        stopped = true;
        // 回收资源
        if (btm != null) {
            btm.recycle();
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        wechatDrawable = null;
        alipayDrawable = null;
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        if (current != null) {
            current = null;
        }
        // The receiver is unregistered after super.onDestroy and System.gc, at the very end of
        // teardown.
        super.onDestroy();
        System.gc();
        unregisterNetworkReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From the complaint view, Back rebuilds the QR page through showQrScreen.
            if (inComplainView)// 投诉页------》游戏支付二维码页
            {
                showQrScreen();
            } else if (showingComplain) // 游戏支付二维码页---》支付提示页
            {
                // Restores the three layers in the same order as showQrScreen so the overlay stays
                // on top.
                showingComplain = false;
                rootLayout.removeAllViews();
                rootLayout.addView(contentLayout);
                rootLayout.addView(hintLayout);
                rootLayout.addView(overlayLayout);
                secondaryLayout.requestFocus();
            } else if (panelShown)// 提示页
            {
                if (overlayView != null)// 任意提示页----》游戏二维码页
                {
                    overlayLayout.removeAllViews();
                    overlayView = null;
                    // For non-code pages Back only undims the views; panelShown stays true, so the
                    // next Back without an overlay takes the close branch below.
                    if (!buttonsFocused)// 非获取验证码页
                    {
                        restoreViewAlpha();
                    } else {// 如果是获取验证码页，则获取验证码按钮与回退按钮置于可点击状态
                        panelShown = false;
                        buttonsFocused = false;
                        contentLayout.findViewWithTag("mainButton0").setFocusable(true);
                        contentLayout.findViewWithTag("mainButton1").setFocusable(true);
                        contentLayout.findViewWithTag("mainButton2").setFocusable(true);
                    }
                } else {// 游戏二维码页---》退出支付，页面销毁
                    // With a panel flag set but no overlay, timers are cancelled first so no
                    // pending task runs after the delayed finish.
                    cancelTimers();
                    scheduleFinish();
                }
            } else {// 游戏二维码页---》退出支付，页面销毁
                scheduleFinish();
                if (workerThread != null) {
                    workerThread.interrupt();
                    workerThread = null;
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Fires on the third press when the previous press was under 800 ms ago. Trace: press
            // 1 takes count 0 to 1, press 2 within 800 ms takes it to 2, press 3 within 800 ms
            // shows the code and resets the count to 0.
            if (menuPressCount == 2 && System.currentTimeMillis() - lastMenuPressTime < 800) {
                menuPressCount = 0;
                if (channelCode != null && !TextUtils.isEmpty(channelCode)) {
                    if (vipLevel > 0) {
                        dimPayViews();
                    } else {
                        dimQrViews();
                    }

                    overlayView = buildMessageView(2, channelCode);
                    overlayLayout.addView(overlayView);
                    // A fresh Handler on the UI thread removes the message after 3 seconds, unless
                    // Back has already cleared overlayView.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (overlayView != null) {
                                overlayLayout.removeAllViews();
                                overlayView = null;
                                restoreViewAlpha();
                            }
                        }
                    }, 3000);
                }
            } else {
                // After a pause longer than 800 ms the count restarts at 1 instead of growing, so
                // slow presses never reach the trigger.
                if (System.currentTimeMillis() - lastMenuPressTime > 800 && menuPressCount != 0) {
                    menuPressCount = 1;
                } else {
                    menuPressCount++;
                }
                lastMenuPressTime = System.currentTimeMillis();
            }
            LogUtil.info("菜单键 " + menuPressCount);
        }
        // Returns false for every key, so neither Back nor MENU is reported as consumed.
        return false;
    }

    /**
     * Clears the public status flags and marks the page stopped, finished and needing refresh. It
     * is called only from finishWithResult.
     */
    private void resetState() {
        failed = false;
        loaded = false;
        paying = false;

        stopped = true;
        finished = true;
        needsRefresh = true;
    }

    /**
     * Runs on the worker thread. It calls the listener's onStart before the request, then either
     * onFailure with a toast plus message 1004, or onSuccess once a drawable exists.
     */
    private void loadQrData() {
        if (PayLoadNotifier.listener != null) {
            PayLoadNotifier.listener.onStart();
        }
        payInfoList = new ArrayList<>();
        deviceId = DeviceInfo.deviceId(this);

        String version = SignUtil.versionName(this);
        LogUtil.infoWithTag("initViewAndStartThread", "getQR(pid start");
        // 获得二维码信息
        payInfoList = getPID(pid, pname, pprice, pdesc, pchannel, order, extra, "1.9.2.3", deviceId, version);
        LogUtil.infoWithTag("initViewAndStartThread", "getQR(pid end");
        // Wrapping the whole result map lets optJSONObject pull out the server's "extra" object;
        // it is null on error maps, which skips this block.
        JSONObject jsonObject = new JSONObject(payInfoList.get(0)).optJSONObject("extra");
        if (jsonObject != null) {
            complainBtnStr = jsonObject.optString("complainBtnStr");
            complainGuide = jsonObject.optString("complainGuide");
            qrStr = jsonObject.optString("qrStr");
            // The device id is always appended, so a missing complainUrl still yields a string
            // starting with "&deviceEid=".
            complainUrl = jsonObject.optString("complainUrl") + "&deviceEid=" + deviceId;
            md5 = jsonObject.optString("md5");
            protocolUrl = jsonObject.optString("protocol");
        }

        // Size 1 means getPID stored only "error"; a successful map always carries many more keys.
        if (payInfoList.get(0).size() == 1)// 返回错误信息
        {
            if (PayLoadNotifier.listener != null) {
                PayLoadNotifier.listener.onFailure();
            }
            String getQR_msg = (String) payInfoList.get(0).get("error");
            if (getQR_msg != null && getQR_msg.length() > 0) {
                LogUtil.info("payError: getQR: " + getQR_msg);
                // The toast is shown here and a second one comes from the handler through
                // sendErrorMessage, which also closes the page.
                Toast toast = Toast.makeText(PayActivity.this, getQR_msg, Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast((Toast) toast);
                sendErrorMessage(getQR_msg);
            }

        } else // 请求成功
        {
            LogUtil.info("reList.get(0) = " + payInfoList.get(0) + ",DingDanHao=" + orderNo);
            alipayImage = payInfoList.get(0).get("alimg").toString();
            LogUtil.infoWithTag("pay", "alimg = " + alipayImage);
            // The order number kept here is what finishWithResult returns as Out_trade_no.
            orderNo = payInfoList.get(0).get("DingDanHao").toString();
            pid = payInfoList.get(0).get("pid").toString();
            wechatImage = payInfoList.get(0).get("wximg").toString();
            // The QR page's drawable is the QR code of the order (wximg_str), made here on the worker.
            Bitmap qr = com.google.zxing.util.QrCodeGenerator.getQrCodeImage((String) payInfoList.get(0).get("wximg_str"), 600, 600);
            // The generator may return null, and then the QR image view stays empty and onSuccess
            // is not called.
            wechatDrawable = qr == null ? null : new BitmapDrawable(getResources(), qr);
            if (PayLoadNotifier.listener != null) {
                if (wechatDrawable != null || alipayDrawable != null) {
                    PayLoadNotifier.listener.onSuccess();
                }
            }
        }
    }


    /**
     * Removing first lets the method be called again without adding a view that already has a
     * parent, which Android rejects.
     */
    private void showLoadingIndicator() {
        contentLayout.removeView(loadingImage);
        rootLayout.removeView(contentLayout);
        loadingImage = new ImageView(this);

        loadingImage.setLayoutParams(LayoutHelper.createParams(14, 250, 300, 300, false));

        loadAssetIntoView(loadingImage, "dangbeipay_loading.png");
        startSpinAnimation();
        contentLayout.addView(loadingImage);
        rootLayout.addView(contentLayout);
    }


    /**
     * One full turn every 2 seconds around the image centre, repeated without end at a constant
     * speed.
     */
    private void startSpinAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        loadingImage.startAnimation(rotateAnimation);
    }

    /**
     * Reached through message 1 on the UI thread and from Back on the complaint view. The layers
     * are stacked content, then hint, then overlay, so overlay panels draw on top.
     */
    private void showQrScreen() {
        buildQrViews();
        inComplainView = false;
        contentLayout.removeView(loadingImage);
        rootLayout.removeAllViews();
        rootLayout.addView(contentLayout);
        rootLayout.addView(hintLayout);
        rootLayout.addView(overlayLayout);

        // focusLayout is focusable, so taking focus here routes key events into the page.
        focusLayout.requestFocus();

    }

    /**
     * The QR page, built once: the QR code of the order the pay server gave (wximg_str) and the
     * amount and goods under it, in a focusable layer so that Back and MENU reach this screen.
     */
    private void buildQrViews() {
        // Once built, the page is reused; later calls only re-stack the layers.
        if (focusLayout != null) {
            return;
        }
        // An empty map stands in when no reply is available, so the lookups below do not fail.
        HashMap<String, Object> info = payInfoList == null || payInfoList.isEmpty() ? new HashMap<String, Object>() : payInfoList.get(0);
        focusLayout = new RelativeLayout(this);
        focusLayout.setFocusable(true);
        ImageView qrImage = new ImageView(this);
        // Tags link these views to the dim and restore methods, which find them with
        // findViewWithTag.
        qrImage.setTag("erweima");
        qrImage.setLayoutParams(LayoutHelper.createParams(82, 100, 600, 600, false));
        qrImage.setImageDrawable(wechatDrawable);
        TextView amountText = new TextView(this);
        amountText.setTag("ZhiFuJinE");
        amountText.setLayoutParams(LayoutHelper.createParams(82, 720, 600, 80, false));
        // Reads the goods text, then the amount, for example "Gems  ¥6.00".
        amountText.setText(info.get("ZhiFuNeiRong") + "  ¥" + info.get("ZhiFuJinE"));
        focusLayout.addView(qrImage);
        focusLayout.addView(amountText);
        contentLayout.addView(focusLayout);
    }

    /**
     * Posting with zero delay runs the finish after the current key event has returned, not inside
     * it.
     */
    private void scheduleFinish() {
        backCode = 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithResult(backCode);
            }
        }, 0);
    }

    /**
     * Dims the pay-form views to 10% alpha. pageType selects the verification-code button set or
     * the retry, back and commit buttons. Missing tags are skipped.
     */
    private void dimPayViews() {

        if (contentLayout.findViewWithTag("ZhiFuJinE") != null) {
            contentLayout.findViewWithTag("ZhiFuJinE").setAlpha(0.1f);
        }

        if (contentLayout.findViewWithTag("phoneNubmer") != null) {
            contentLayout.findViewWithTag("phoneNubmer").setAlpha(0.1f);
        }

        if (contentLayout.findViewWithTag("title") != null) {
            rootLayout.findViewWithTag("title").setAlpha(0.1f);
        }

        if (contentLayout.findViewWithTag("title1") != null) {
            rootLayout.findViewWithTag("title1").setAlpha(0.1f);
        }
        if (pageType == 0) {// 获取验证码页
            if (contentLayout.findViewWithTag("getYzm") != null) {
                contentLayout.findViewWithTag("getYzm").setAlpha(0.1f);
            }
        } else {
            if (contentLayout.findViewWithTag("getYzmRetry") != null) {
                contentLayout.findViewWithTag("getYzmRetry").setAlpha(0.1f);
            }
            if (contentLayout.findViewWithTag("buttonBack") != null) {
                contentLayout.findViewWithTag("buttonBack").setAlpha(0.1f);
            }
            if (contentLayout.findViewWithTag("buttonCommit") != null) {
                contentLayout.findViewWithTag("buttonCommit").setAlpha(0.1f);
            }
        }
    }

    /**
     * Dims the QR image, amount and title to 10% alpha while the channel message is shown.
     */
    private void dimQrViews() {
        if (contentLayout.findViewWithTag("erweima") != null) {
            contentLayout.findViewWithTag("erweima").setAlpha(0.1f);
        }

        if (contentLayout.findViewWithTag("ZhiFuJinE") != null) {
            contentLayout.findViewWithTag("ZhiFuJinE").setAlpha(0.1f);
        }

        if (contentLayout.findViewWithTag("title") != null) {
            contentLayout.findViewWithTag("title").setAlpha(0.1f);
        }
    }

    /**
     * Returns dimmed views to their resting alpha: the QR image and titles go to 0.7 and the rest
     * to 1.0, so the QR never returns to full opacity.
     */
    private void restoreViewAlpha() {
        if (contentLayout.findViewWithTag("ZhiFuJinE") != null) {
            contentLayout.findViewWithTag("ZhiFuJinE").setAlpha(1.0f);
        }

        if (contentLayout.findViewWithTag("erweima") != null) {
            contentLayout.findViewWithTag("erweima").setAlpha(0.7f);
        }

        if (contentLayout.findViewWithTag("phoneNubmer") != null) {
            contentLayout.findViewWithTag("phoneNubmer").setAlpha(1.0f);
        }
        if (pageType == 0) {// 获取验证码页
            if (contentLayout.findViewWithTag("getYzm") != null) {
                contentLayout.findViewWithTag("getYzm").setAlpha(1.0f);
            }
        } else {
            if (contentLayout.findViewWithTag("getYzmRetry") != null) {
                contentLayout.findViewWithTag("getYzmRetry").setAlpha(1.0f);
            }
            if (contentLayout.findViewWithTag("buttonBack") != null) {
                contentLayout.findViewWithTag("buttonBack").setAlpha(1.0f);
            }
            if (contentLayout.findViewWithTag("buttonCommit") != null) {
                contentLayout.findViewWithTag("buttonCommit").setAlpha(1.0f);
            }
        }

        if (rootLayout.findViewWithTag("title") != null) {
            rootLayout.findViewWithTag("title").setAlpha(0.7f);
        }

        if (rootLayout.findViewWithTag("title1") != null) {
            rootLayout.findViewWithTag("title1").setAlpha(0.7f);
        }
    }


    @Override
    public void onNetworkChanged() {
        // Only the loss of connectivity acts; a reconnect is ignored. The page finishes with back
        // code 6 before the toast is shown.
        if (!CommonUtil.isNetworkAvailable(this)) {
            finishWithResult(6);
            Toast toast = Toast.makeText(this, "网络断开，请重新支付", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast((Toast) toast);
        }
    }

    private void cancelTimers() {
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        // The task is cancelled but the field is kept, so a second call cancels it again.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        panelShown = false;
    }

    /**
     * 注册网络监听广播
     */
    private void registerNetworkReceiver() {
        // Reuses an existing receiver, so calling this twice does not create a second one.
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }

        networkReceiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts reach onNetworkChanged through the listener set above.
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * 注销监听
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * 返回实例
     */
    public static PayActivity getInstance() {
        return current;
    }


    /**
     * Runs on the worker after the QR request. It sets channelCode only when the service answers
     * with code "0"; any other reply leaves it null.
     */
    private void resolveChannel() {
        ArrayList<HashMap<String, Object>> payChannelList = getPayChannel(pchannel);
        if (payChannelList == null || payChannelList.size() < 1) {
            // 没有channel信息
            LogUtil.debug("getPayChannel return data is null ");
        } else {

            if (payChannelList.get(0).get("code") != null) {
                String code = payChannelList.get(0).get("code").toString();
                if ("0".equals(code)) {
                    channelCode = payChannelList.get(0).get("channel").toString();
                }
            }

        }
    }


    /**
     * Returns true when the page must close, after queuing the matching handler code: 1005 for
     * missing manifest keys, 1003 for missing order fields, and 1006 when the network is down.
     */
    private boolean validateConfig() {
        PackageManager manager = null;
        try {
            manager = getPackageManager();

            ApplicationInfo rAppInfo = manager.getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            platformKey = rAppInfo.metaData
                    .getString("DANGBEI_APPKEY");
            appKey = rAppInfo.metaData
                    .getString("DANGBEI_PAY_APPKEY");
            // A channel passed in the Intent wins over the manifest one.
            if (TextUtils.isEmpty(pchannel))// 如果用户传入的第支付渠道的参数没有设置的话,尝试使用manifest文件中的渠道来支付
            {
                pchannel = rAppInfo.metaData.getString("DANGBEI_CHANNEL");
            }
            // Only a toast is shown here; the empty channel then fails the field check below with
            // code 1003.
            if (TextUtils.isEmpty(pchannel)) {
                Toast toast = Toast.makeText(PayActivity.this,
                        "channel is null", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast((Toast) toast);
            }
            if (TextUtils.isEmpty(platformKey) || TextUtils.isEmpty(appKey)) {
                sendMessageCode(1005);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast toast = Toast.makeText(PayActivity.this, "Appkey is null", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast((Toast) toast);
        }

        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(pname)
                || TextUtils.isEmpty(pprice) || TextUtils.isEmpty(pdesc) || TextUtils.isEmpty(pchannel)) {
            sendMessageCode(1003);
            return true;
        } else if (!CommonUtil.isNetworkAvailable(this)) {
            sendMessageCode(1006);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Sets a full-screen window without a title, records the start time, and caches the screen
     * size, density and AssetManager used by the layout code.
     */
    private void initDisplay() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenConfig.init(this);
        // currentThreadTimeMillis counts CPU time of this thread, so the logged figure excludes
        // time spent waiting.
        startTime = SystemClock.currentThreadTimeMillis();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;
        am = this.getResources().getAssets();

    }
}
