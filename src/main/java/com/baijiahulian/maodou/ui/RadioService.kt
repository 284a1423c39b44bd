/*
 * Runs radio playback in a background service: onStartCommand receives a list of RadioItemInfo and
 * a start index, an ExoPlayer streams each item's url, and a foreground media notification with
 * back, play/pause, next and close buttons shows the current item. Commands arrive as EventBus
 * action and seek events and as notification button broadcasts delivered to a
 * RadioBroadCastReceiver, and each ends in play, pause, next, last or a seek. The play list is
 * held by the service, while the current index sits in the companion object, read by getPlayInfo
 * and the notification builders. Each of play, pause, next and last posts a RadioPlayEvent and
 * rebuilds the notification. While playback runs, a handler posts progress events in a 500 ms
 * loop, which pause and onDestroy clear.
 */
package com.baijiahulian.maodou.ui

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.support.v4.media.session.MediaSessionCompat
import android.widget.RemoteViews
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.radio.manager.NotifyHelper
import com.baijiahulian.maodou.radio.manager.RadioBroadCastReceiver
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.ui.RadioDuringEvent
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

class RadioService : Service() {

    /**
     * Created once in initPlayer from onCreate and released in onDestroy; every playback call goes
     * through the safe-call operator, so calls are silently skipped while it is null.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private var notifyHelper: NotifyHelper? = null
    private var notificationManager: NotificationManager? = null
    private var mediaSession: MediaSessionCompat? = null
    private var isDarkMode = false
    /**
     * Both helpers hold the service only through a WeakReference, so a queued message or a
     * registered receiver does not by itself keep the service object reachable.
     */
    private val timeHandler = RadioHandler(WeakReference(this))
    private val actionReceiver = RadioBroadCastReceiver(WeakReference(this))
    /**
     * Replaced only when onStartCommand receives a "play_info" extra; until then it is empty, and
     * the notification falls back to the app name and launcher icon.
     */
    private var playList: List<RadioItemInfo> = listOf()
    private val eventListener = object : Player.EventListener {
        // Only the error type is logged; there is no retry or skip, so playback stays wherever the
        // player left it.
        override fun onPlayerError(error: ExoPlaybackException) {
            FileLogger.error(TAG, "onPlayerError: ${error.type}")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_ENDED -> {
                    // playback finished: move on to the next item
                    EventBus.getDefault().post(RadioPlayEvent(4))
                    // getPlayInfo(4) advances the shared index and wraps past the last item, so a
                    // finished list starts over at item 0.
                    playMusic(getPlayInfo(4))
                    sendNotification(3)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Companion flag that other code can read; it is true from here until onDestroy clears it.
        IS_SERVICE_LIVE = true
        FileLogger.debug(TAG, "onCreate() called")
        notifyHelper = NotifyHelper.builder.build(this)
        isDarkMode = isNightMode()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notifyHelper?.createChannel("maodou_radio", "maodou_radio", "", notificationManager)
        // The component name registers RadioBroadCastReceiver as the session's media button
        // receiver.
        mediaSession = MediaSessionCompat(
            this, "maodou", ComponentName(this, RadioBroadCastReceiver::class.java), null)
        initPlayer()
        EventBus.getDefault().register(this)
        val intentFilter = IntentFilter().apply {
            // These four actions are exactly the ones the notification's PendingIntents broadcast,
            // so a button tap reaches actionReceiver and then the service.
            addAction(NOTIFICATION_ACTION_NEXT)
            addAction(NOTIFICATION_ACTION_START)
            addAction(NOTIFICATION_ACTION_LAST)
            addAction(NOTIFICATION_ACTION_CANCEL)
        }
        registerReceiver(actionReceiver, intentFilter)
    }

    fun isNightMode(): Boolean {
        val mode = resources.configuration.uiMode
        // Only the night bits of uiMode are compared; for example, a mode of UI_MODE_TYPE_NORMAL
        // or UI_MODE_NIGHT_YES masks to UI_MODE_NIGHT_YES and yields true.
        return (mode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    override fun onBind(intent: Intent?): IBinder? {
        FileLogger.debug(TAG, "onBind() called with: intent = [$intent]")
        // Returning null means clients can only start the service and talk to it through EventBus
        // or broadcasts, never through a binder.
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        FileLogger.debug(TAG, "onUnbind() called with: intent = [$intent]")
        return super.onUnbind(intent)
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FileLogger.debug(
            TAG,
            "onStartCommand() called with: intent = [$intent], flags = [$flags], startId = [$startId]"
        )
        // Puts up a minimal foreground notification at once on Android O and later, before the
        // full notification below waits on an asynchronous cover image load.
        sendSimpleNotify()
        val data = intent?.extras?.get("play_info")
        if (data != null) {
            val dataList = data as List<RadioItemInfo>
            playList = dataList
        }
        // getInt returns 0 when extras exist but lack the key, so only a missing intent or missing
        // extras keep the previous currentPosition; for example, extras holding only play_info
        // reset the index to 0.
        val pos = intent?.extras?.getInt("play_position")
        currentPosition = pos ?: currentPosition
        FileLogger.debug(TAG, "onStartCommand : position : $pos")
        FileLogger.debug(TAG, "onStartCommand : playList : $playList current $currentPosition")
        // A new list starts at the requested item and schedules one extra progress tick after 1 s;
        // without a new list the service just resumes whatever the player already holds.
        if (data != null && playList.isNotEmpty()) {
            playMusic(playList[pos ?: 0])
            sendNotification(3)
            timeHandler.postDelayed({ timeHandler.sendMessage(createMsgForTimeBar()) }, 1000)
        } else {
            sendNotification(3)
            play()
        }
        // The base Service implementation decides the restart mode.
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onDestroy() {
        super.onDestroy()
        IS_SERVICE_LIVE = false
        FileLogger.debug(TAG, "onDestroy() called")
        EventBus.getDefault().unregister(this)
        // Unregistering here pairs with registerReceiver in onCreate; skipping it would leak the
        // receiver registration.
        unregisterReceiver(actionReceiver)
        mediaSession?.release()
        mediaSession = null
        exoPlayer?.stop()
        exoPlayer?.release()
        // Clearing every queued tick and runnable ends the progress loop, because the handler only
        // reschedules from inside a tick it actually handles.
        timeHandler.removeCallbacksAndMessages(null)
    }

    private fun initPlayer() {
        if (exoPlayer == null) {
            exoPlayer = SimpleExoPlayer.Builder(this).build()
            exoPlayer?.playWhenReady = false
            // Removing before adding keeps the listener from being attached twice, which would run
            // the STATE_ENDED advance twice per track.
            exoPlayer?.removeListener(eventListener)
            exoPlayer?.addListener(eventListener)
        }
    }

    // action codes: 2 pause, 3 play, 4 next, 5 last, 7 display mode changed
    @Subscribe
    fun onAction(event: RadioServiceActionEvent) {
        FileLogger.debug(TAG, "onAction $event")
        when (event.action) {
            4 -> next()
            5 -> last()
            2 -> pause()
            3 -> play()
            7 -> {
                isDarkMode = !isDarkMode
                sendNotification(
                    if (isPlaying()) 3 else 2)
            }


        }
    }

    @Subscribe
    fun setPosition(event: RadioServicePositionEvent) {
        FileLogger.debug(TAG, "setPosition $event")
        setPosition(event.time)
    }

    private fun prepareData(info: RadioItemInfo) {
        val uri = Uri.parse(info.url)
        // prepare replaces any previous source; because play() sets playWhenReady, the new item
        // starts as soon as it has buffered.
        val mediaSource: ProgressiveMediaSource = ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("user-agent")).createMediaSource(uri)
        exoPlayer?.prepare(mediaSource)
    }

    /**
     * Action 4 steps forward and 5 steps back, and any other value keeps the index; both ends
     * wrap, so with three items index 2 plus one becomes 0 and index 0 minus one becomes 2.
     */
    private fun getPlayInfo(action: Int): RadioItemInfo {
        // An empty list returns a default item and leaves currentPosition untouched.
        if (playList.isEmpty()) return RadioItemInfo()
        FileLogger.debug(TAG, "getPlayInfo : before current : $currentPosition  action : $action")
        when (action) {
            4 -> {
                currentPosition += 1
            }
            5 -> {
                currentPosition -= 1
            }
        }
        if (currentPosition < 0) {
            currentPosition = playList.size - 1
        }
        if (currentPosition >= playList.size) currentPosition = 0
        FileLogger.debug(TAG, "getPlayInfo : after current : $currentPosition")
        return playList[currentPosition]
    }

    private fun playMusic(info: RadioItemInfo) {
        FileLogger.debug(TAG, "playMusic() called")
        prepareData(info)
        play()
    }


    /**
     * Rebuilds both the expanded and the compact RemoteViews from scratch on each call; state 3
     * shows the pause icon and any other value shows the play icon.
     */
    private fun sendNotification(state: Int) {
        FileLogger.debug(TAG, "sendNotification() called $state")
        var bigView = notifyHelper?.createRemoteView(this, R.layout.radio_notification_layout)
        var smallView = notifyHelper?.createRemoteView(this, R.layout.radio_notification_low_layout)
        // Title text is light grey in night mode and near black otherwise, read from the
        // configuration at call time.
        if (isNightMode()) {
            bigView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#CDCDCD"))
            smallView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#CDCDCD"))
        } else {
            bigView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#222222"))
            smallView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#222222"))
        }
        // All four PendingIntents share request code 1 but carry different actions, so they stay
        // distinct; FLAG_CANCEL_CURRENT swaps in a fresh one for each action on every rebuild.
        var btnAction =
            PendingIntent.getBroadcast(this, 1, Intent(NOTIFICATION_ACTION_LAST), PendingIntent.FLAG_CANCEL_CURRENT)
        bigView?.setOnClickPendingIntent(R.id.radioNotifyBack, btnAction)
        smallView?.setOnClickPendingIntent(R.id.radioNotifyBack, btnAction)

        btnAction =
            PendingIntent.getBroadcast(this, 1, Intent(NOTIFICATION_ACTION_NEXT), PendingIntent.FLAG_CANCEL_CURRENT)
        bigView?.setOnClickPendingIntent(R.id.radioNotifyUp, btnAction)
        smallView?.setOnClickPendingIntent(R.id.radioNotifyUp, btnAction)

        btnAction =
            PendingIntent.getBroadcast(this, 1, Intent(NOTIFICATION_ACTION_START), PendingIntent.FLAG_CANCEL_CURRENT)
        bigView?.setOnClickPendingIntent(R.id.radioNotifyStart, btnAction)
        smallView?.setOnClickPendingIntent(R.id.radioNotifyStart, btnAction)

        btnAction = PendingIntent.getBroadcast(
            this, 1, Intent(NOTIFICATION_ACTION_CANCEL), PendingIntent.FLAG_CANCEL_CURRENT
        )
        bigView?.setOnClickPendingIntent(R.id.radioNotifyClose, btnAction)
        smallView?.setOnClickPendingIntent(R.id.radioNotifyClose, btnAction)
        FileLogger.debug(TAG, "isplaying : ${isPlaying()}")
        if (state == 3) {
            bigView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
            smallView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
        } else {
            bigView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
            smallView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
        }
        // The cover loads asynchronously, and the notification is posted only from one of the
        // target callbacks, whether the bitmap arrives, fails or is cleared.
        if (playList.isNotEmpty()) {
            bigView?.setTextViewText(R.id.radioNotifyTitle, playList[currentPosition].title)
            smallView?.setTextViewText(R.id.radioNotifyTitle, playList[currentPosition].title)

            var requestOptions =
                RequestOptions.bitmapTransform(RoundedCorners(AutoSizeUtils.dp2px(this, 5f)))
            Glide.with(this).asBitmap().apply(requestOptions).load(playList[currentPosition].coverUrl).into(object :
                SimpleTarget<Bitmap>() {

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    realSendNotification(bigView, smallView)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    super.onLoadCleared(placeholder)
                    realSendNotification(bigView, smallView)
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    bigView?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                    smallView?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                    realSendNotification(bigView, smallView)
                }
            })
        } else {
            bigView?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            smallView?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            realSendNotification(bigView, smallView)
        }
    }

    // On Android O and above the notification keeps the service in the foreground
    private fun realSendNotification(
        bigView: RemoteViews?,
        smallView: RemoteViews?
    ) {
        // Without a NotifyHelper both views are null, and no notification is posted.
        if (bigView == null || smallView == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mediaSessionNotification: Notification? = bigView.let {
                notifyHelper?.createForeNotificationOverO(
                    if (playList.isNotEmpty()) playList[currentPosition].title else getString(R.string.app_name_release),
                    "maodou_radio", smallView, bigView, this)
            }
            // Uses the same id 1 as sendSimpleNotify, so this full notification replaces the
            // simple one.
            startForeground(1, mediaSessionNotification)
        } else {
            val mediaSessionNotification = bigView.let {
                notifyHelper?.createForeNotification(
                    if (playList.isNotEmpty()) playList[currentPosition].title else getString(R.string.app_name_release),
                    smallView, it, this
                )
            }
            // Below Android O the notification is only posted under tag "maodou_radio" and id 1;
            // startForeground is not called on this path.
            notificationManager?.notify("maodou_radio", 1, mediaSessionNotification)
        }
    }

    /**
     * Does nothing before Android O; on O and later it needs no RemoteViews or cover image, so it
     * can be shown immediately.
     */
    fun sendSimpleNotify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(
                1, notifyHelper?.createSimpleNotificationForOverO(
                    if (playList.isNotEmpty()) playList[currentPosition].title else getString(R.string.app_name_release),
                    "maodou_radio", this)
            )
        }
    }

    fun isPlaying(): Boolean {
        // playWhenReady reports the requested state, so it is true while the player is still
        // buffering.
        return exoPlayer?.playWhenReady ?: false
    }

    /**
     * Sends a progress tick right away; the handler drops other queued ticks before rescheduling,
     * so repeated play() calls still leave one loop.
     */
    fun play() {
        FileLogger.debug(TAG, "play() called with isSetData = [\$]")
        if (exoPlayer?.playWhenReady != true) exoPlayer?.playWhenReady = true
        timeHandler.sendMessage(createMsgForTimeBar())
        EventBus.getDefault().post(RadioPlayEvent(3))
        sendNotification(3)
    }

    fun pause() {
        FileLogger.debug(TAG, "pause() called with isSetData = []")
        if (exoPlayer?.playWhenReady == true) exoPlayer?.playWhenReady = false
        // Removing every queued message and runnable here is what stops the progress loop while
        // paused.
        timeHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(RadioPlayEvent(2))
        sendNotification(2)
    }

    fun next() {
        FileLogger.debug(TAG, "MusicBinder next() called")
        // The index moves before the new source is prepared, so the notification built afterwards
        // shows the new item's title.
        playMusic(getPlayInfo(4))
        EventBus.getDefault().post(RadioPlayEvent(4))
        sendNotification(3)
    }

    fun last() {
        FileLogger.debug(TAG, "MusicBinder last() called")
        playMusic(getPlayInfo(5))
        EventBus.getDefault().post(RadioPlayEvent(5))
        sendNotification(3)
    }

    fun getDuration(): Long {
        // Returns the player's playback position in milliseconds, or 0 when there is no player.
        return exoPlayer?.currentPosition ?: 0
    }

    fun getCurrent(): Long {
        // Returns the player's total length; ExoPlayer reports an unset-time constant while the
        // length is still unknown.
        return exoPlayer?.duration ?: 0
    }

    fun setPosition(position: Long) {
        FileLogger.debug(TAG, "setPosition : $position")
        exoPlayer?.seekTo(position)
        // Seeking also resumes playback and restarts the progress ticks, even if the player was
        // paused.
        play()
    }

    private fun createMsgForTimeBar(): Message {
        // Message.obtain takes a pooled message; what = 1 is the only value RadioHandler acts on.
        val msg = Message.obtain()
        msg.what = 1
        return msg
    }

    companion object {
        const val NOTIFICATION_ACTION_NEXT = "action_next"
        const val NOTIFICATION_ACTION_START = "action_start"
        const val NOTIFICATION_ACTION_LAST = "action_last"
        const val NOTIFICATION_ACTION_CANCEL = "action_cancel"
        private const val TAG = "RadioService"
        var IS_SERVICE_LIVE = false
        /**
         * Kept in the companion object, so the index outlives a single service instance and stays
         * valid after the service is destroyed and recreated in the same process.
         */
        var currentPosition = 0

        // Reports playback progress every 500 ms while the service is alive
        private class RadioHandler(private val serviceRef: WeakReference<RadioService>) :
            Handler() {

            override fun handleMessage(msg: Message?) {
                // Once the service has been collected, the tick is dropped and no further tick is
                // scheduled.
                val service = serviceRef.get()
                if (service != null) {
                    val what = msg?.what
                    when (what) {
                        1 -> {
                            if (service.isPlaying()) {
                                val duration = service.getDuration()
                                val current = service.getCurrent()
                                // The event gets the player's total length first and its playback
                                // position second, following what getCurrent and getDuration
                                // return.
                                EventBus.getDefault().post(RadioDuringEvent(current, duration))
                            }
                            // This reschedules itself even while paused; only clearing the queue
                            // or an empty serviceRef ends the loop. Any other tick still queued is
                            // dropped first, so a tick sent by play() starts no second loop.
                            removeMessages(1)
                            sendMessageDelayed(service.createMsgForTimeBar(), 500)
                        }
                    }
                }
            }
        }
    }
}
