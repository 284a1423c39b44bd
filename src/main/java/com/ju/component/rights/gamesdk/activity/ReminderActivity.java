/*
 * Shows the reminder text passed in the "reminder" extra, with a confirm button that closes the
 * page. The page show is reported once in onCreate as event 200002 with page type 1 and zero
 * duration. onDestroy calls AppUtils.onReminderClosed however the page ends, by confirm or
 * otherwise.
 */
package com.ju.component.rights.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ju.component.rights.gamesdk.GameSdkResources;
import com.ju.component.rights.gamesdk.util.AppUtils;
import com.ju.component.rights.gamesdk.util.StatisticsReporter;

import java.util.HashMap;

public class ReminderActivity extends Activity implements View.OnClickListener {
    private String reminderText;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GameSdkResources.LayoutRes.reminder_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the text null, so the reminder view shows nothing.
            reminderText = intent.getStringExtra("reminder");
        }
        TextView reminderView = (TextView) findViewById(GameSdkResources.IdRes.text_reminder);
        confirmButton = (Button) findViewById(GameSdkResources.IdRes.btn_confirm);
        // Confirm gets focus at once, so a single confirm key press closes the page.
        confirmButton.requestFocus();
        reminderView.setText(reminderText);
        confirmButton.setOnClickListener(this);
        // 上报提醒页面展示
        HashMap<String, String> showMap = new HashMap<>();
        showMap.put("eventcode", "200002");
        showMap.put("curpagetype", "1");
        showMap.put("curpageid", "-1");
        showMap.put("showduration", "0");
        StatisticsReporter.getInstance().report(showMap);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.equals(confirmButton)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including a back press, not only after confirm.
        AppUtils.onReminderClosed();
        super.onDestroy();
    }
}
