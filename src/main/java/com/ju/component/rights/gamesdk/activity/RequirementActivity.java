/*
 * Loads the requirements text on a worker thread and shows it as HTML. It queries rich text for
 * the scene code "PREVENT_GAME_ADDITION" with device and account parameters, keeps the first
 * returned entry with that scene code, and posts it to the main thread. If nothing matches, the
 * text view keeps its layout content.
 */
package com.ju.component.rights.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.ju.component.account.manager.AccountInfoManager;
import com.ju.component.util.ThreadPoolManager;
import com.ju.component.rights.gamesdk.GameSdkResources;
import com.ju.component.rights.gamesdk.api.PayApi;
import com.ju.component.rights.gamesdk.entity.RichTextInfo;
import com.ju.component.rights.gamesdk.util.AppUtils;

import java.util.HashMap;

public class RequirementActivity extends Activity {
    private TextView contentText;
    /**
     * Main-looper handler used only to move the loaded text onto the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written on the worker thread and read by the posted runnable; it stays null when no entry
     * matches.
     */
    private String protocolContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkResources.LayoutRes.requirment_layout);
        contentText = (TextView) findViewById(GameSdkResources.IdRes.protocol_content);
        // 获取协议内容
        loadProtocol();
    }

    private void loadProtocol() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("sceneCode", "PREVENT_GAME_ADDITION");
                params.put("deviceId", AppUtils.getDeviceId());
                params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
                // The subscriberId parameter is filled with the account's update-time value.
                params.put("subscriberId", AccountInfoManager.getInstance().getUpdateTime());
                params.put("accessToken", AccountInfoManager.getInstance().getToken());
                params.put("appVersion", AppUtils.getAppVersionName());
                params.put("appPackageName", AppUtils.getPackageName());
                RichTextInfo textInfo = PayApi.getInstance().queryRichText(params);
                // A null response or an empty list skips the search, leaving protocolContent null.
                if (textInfo != null && textInfo.getRichContents() != null && textInfo.getRichContents().size() > 0) {
                    for (RichTextInfo.RichContent content : textInfo.getRichContents()) {
                        // Null entries are skipped and the first entry with the matching scene
                        // code wins; later matches are ignored.
                        if (content != null  && TextUtils.equals(content.getSceneCode(),
                                "PREVENT_GAME_ADDITION")) {
                            protocolContent = content.getContent();
                            break;
                        }
                    }
                }
                // Nothing is posted for an empty result, so the view keeps its layout text.
                if (!TextUtils.isEmpty(protocolContent))
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The content is parsed as HTML, so markup in the response is rendered
                            // rather than shown as raw tags.
                            contentText.setText(Html.fromHtml(protocolContent));
                        }
                    });
            }
        });
    }
}
