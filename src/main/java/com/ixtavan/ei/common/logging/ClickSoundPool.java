/*
 * Keeps one lazily created SoundPool that preloads a click sound and can load and play one more
 * sound on demand. getInstance builds it from the application context, and loadSound replaces the
 * listener and the stored sound id on each call.
 */
package com.ixtavan.ei.common.logging;

import android.content.Context;
import android.media.SoundPool;

import com.ixtavan.ei.common.res.SoundResources;
import com.ixtavan.ei.common.config.AppConfig;

public class ClickSoundPool {
    private static ClickSoundPool instance;
    private SoundPool soundPool;
    private int clickSoundId = 0;
    /**
     * Only the latest sound passed to loadSound is kept; each call overwrites this id.
     */
    private int loadedSoundId = 0;

    private ClickSoundPool(Context context) {
        try {

            this.soundPool = new SoundPool.Builder().build();
            this.clickSoundId = soundPool.load(context, SoundResources.ClickSoundRes.click, 1);

        } catch (Exception exception) {
            FileLogger.INSTANCE.debug("ClickSoundPool", "error:" + exception.getMessage());
            exception.printStackTrace();
        }
    }

    public static ClickSoundPool getInstance() {
        if (instance == null) {
            instance = new ClickSoundPool(AppConfig.instance.getApplication());
        }
        return instance;
    }

    public void playClick() {
        try {
            // Full left and right volume, priority 0, no looping and normal playback rate.
            soundPool.play(clickSoundId, 1f, 1f, 0, 0, 1f);
        } catch (Exception exception) {
            FileLogger.INSTANCE.debug("ClickSoundPool", "error:" + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Loading is asynchronous, so the listener signals when playLoadedSound can play the sound.
     */
    public void loadSound(int res, SoundPool.OnLoadCompleteListener listener, Context context) {
        soundPool.setOnLoadCompleteListener(listener);
        loadedSoundId = soundPool.load(context, res, 1);
    }

    public void playLoadedSound() {
        soundPool.play(loadedSoundId, 1f, 1f, 0, 0, 1f);
    }
}
