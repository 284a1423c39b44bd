package com.ju.component.rights.gamesdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ju.component.rights.gamesdk.activity.ReminderActivity;
import com.ju.component.rights.gamesdk.api.PayApi;
import com.ju.component.rights.gamesdk.entity.RestTimeInfo;
import com.ju.component.util.ThreadPoolManager;

/**
 * The play-time limit of a minor: asks the server for the time left and, when none is, shows the
 * reminder, whose closing ends the game (AppUtils.onReminderClosed).
 */
public class AntiAddService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RestTimeInfo.RestTimeBean.ExtInfo left = PayApi.getInstance().queryLeftTime();
                if (left != null && left.restTime <= 0) {
                    startActivity(new Intent(AntiAddService.this, ReminderActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("reminder", left.tips));
                }
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
