/*
 * Runs a background audio player for a list of radio items, with a foreground notification whose
 * previous, next, play/pause and close buttons stay in step with playback. Commands come in three
 * ways: the start intent (list, shuffled order, start position), EventBus action and seek events,
 * and broadcasts from the notification buttons that the receiver hands back to this service.
 * Moving through the list goes through getPlayInfo, which shifts currentRadioPosition according to
 * playMode. playMusic2 then prepares the source, and play2 runs an optional authorization check on
 * an IO coroutine before it starts the player on the main thread, posts a RadioPlayEvent and
 * rebuilds the notification. A RadioHandler tick loop reports position and duration every 500 ms.
 */
package com.baijiahulian.maodou.radio.poem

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
import com.ixtavan.app.ChannelCodes
import com.ixtavan.ei.common.logging.FileLogger as Logger
import com.ixtavan.newtv.NewTvLogUtil
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.data.vo.CheckAuthModel
import com.baijiahulian.maodou.radio.manager.NotifyHelper
import com.baijiahulian.maodou.radio.manager.RadioBroadCastReceiver
import com.baijiahulian.maodou.radio.manager.RadioManager
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.ui.RadioDuringEvent
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.ui.RadioServiceActionEvent
import com.baijiahulian.maodou.ui.RadioServicePositionEvent
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.meituan.android.walle.WalleChannelReader
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import tv.newtv.ottsdk.NewtvSdk
import java.lang.ref.WeakReference

class RadioPoemService : Service() {
    /**
     * Built once by initPlayer from onCreate, so it is non-null from then until onDestroy releases
     * it.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private var notifyHelper: NotifyHelper? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Created in onCreate with the media-button receiver component and released and nulled in
     * onDestroy; nothing else in this class uses it.
     */
    private var mediaSession: MediaSessionCompat? = null

    //夜间模式
    private var isDarkMode = false
    /**
     * Wall-clock milliseconds at which the current item was prepared; it is appended to most of
     * the NewTv log events.
     */
    private var playStartTime = 0L

    /**
     * Decided once in onCreate from the APK channel. It picks newTvUrl over url in prepareData and
     * switches on the authorization check in play2.
     */
    private var useNewTv = false

    /**
     * Companion fields are static, so they keep their values across service instances and after
     * onDestroy. For playMode, getPlayInfo acts on 0 (step through playList in order) and 2
     * (follow randomPlayList); any other value leaves the position where it is.
     */
    companion object {
        //service 是否存活
        var isServiceLive: Boolean = false
        //当前位置
        var currentRadioPosition = 0
        //播放模式
        var playMode = 0

        //音乐是否处于暂停状态
        var playIsPause = false

        /**
         * Holds the service weakly so that a queued tick does not keep a destroyed service
         * reachable. Handler() with no looper binds to the looper of the creating thread, which is
         * the service's main thread because timeHandler is a field initializer.
         */
        class RadioHandler(private val weakReference: WeakReference<RadioPoemService>) : Handler() {
            override fun handleMessage(msg: Message?) {
                val activity = weakReference.get()
                if (activity != null) {
                    // ExoPlayer reports both values in milliseconds. Before a source is prepared,
                    // the duration can be C.TIME_UNSET.
                    if (msg?.what == 1) {
                        if (activity.isPlaying()) {
                            val current = activity.getCurrent()
                            val during = activity.getDuration()
                            Logger.debug("RadioPoemService", " CURRENT : $current  during : $during")
                            EventBus.getDefault().post(RadioDuringEvent(during, current))
                            RadioManager.instance.setCurrentPoemCount(current)
                        }
                        // Re-posts itself every 500 ms whether or not audio is playing, so the
                        // loop keeps running while paused. It stops only when pause2 or onDestroy
                        // clears the queue. Any other tick still queued is dropped first, so a
                        // tick sent by play2 starts no second loop.
                        removeMessages(1)
                        sendMessageDelayed(activity.createMsgForTimeBar(), 500)
                    }
                }
            }
        }
    }

    /**
     * The single handler that carries the time-bar tick loop. pause2 and onDestroy clear it.
     */
    private val timeHandler = RadioHandler(WeakReference(this))
    /**
     * Registered in onCreate for the four notification actions and unregistered in onDestroy.
     */
    private val actionReceiver = RadioPoemBroadcastReceiver(WeakReference(this))

    //播放列表
    private var playList = listOf<RadioItemInfo>()

    //随机播放列表
    private var randomPlayList = listOf<RadioItemInfo>()

    //当前播放的播放数据
    private var currentPlayRadioItemInfo = RadioItemInfo()

    /**
     * Written from the IO coroutine in play2 and read there right after.
     */
    private var checkAuthResult = true

    private val courseDataRepo = CourseDataRepo()


    /**
     * Attached once in initPlayer. The numbers in the when branches are ExoPlayer's state
     * constants.
     */
    private val eventListener = object : Player.EventListener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger.debug("RadioEvent", "playbackState $playbackState playWhenReady $playWhenReady")
            when (playbackState) {
                Player.STATE_BUFFERING -> {//2
                }
                // At the end of a track the service moves on with next2(false). false skips
                // next2's own log line because the end-of-track line was just written. In
                // REPEAT_MODE_ONE ExoPlayer loops the item and does not enter STATE_ENDED, so
                // single mode never gets here.
                Player.STATE_ENDED -> {//4
                    if (ChannelCodes.isRadioUseNewTv())
                        NewTvLogUtil.logNewTvEvent(4, "3,"+currentPlayRadioItemInfo.albumId+","+currentPlayRadioItemInfo.programId+",0,0,"+currentPlayRadioItemInfo.duration+","+getCurrent()+",0,"+playStartTime
                        )
                    next2(false)
                }
                Player.STATE_IDLE -> {//1

                }
                // onPlayerStateChanged also fires when only playWhenReady flips, so a pause while
                // READY arrives here with playWhenReady false and takes the else branch.
                Player.STATE_READY -> {//3
                    if (playWhenReady) {
                        if (playIsPause) {
                            playIsPause = false
                            if (ChannelCodes.isRadioUseNewTv())
                                NewTvLogUtil.logNewTvEvent(4, "2,"+currentPlayRadioItemInfo.albumId+","+currentPlayRadioItemInfo.programId+",0,0,"+
                                        currentPlayRadioItemInfo.duration+","+getCurrent()+","+playStartTime
                                )
                        } else {
                            if (ChannelCodes.isRadioUseNewTv())
                                NewTvLogUtil.logNewTvEvent(4, "7,"+currentPlayRadioItemInfo.albumId+","+currentPlayRadioItemInfo.programId+",0,0,"+
                                        currentPlayRadioItemInfo.duration+","+getCurrent()+",0"
                                )
                        }
                    } else {
                        if (ChannelCodes.isRadioUseNewTv()) //暂停
                            NewTvLogUtil.logNewTvEvent(4, "12,"+currentPlayRadioItemInfo.albumId+","+currentPlayRadioItemInfo.programId+",0,0,"+currentPlayRadioItemInfo.duration+","+getCurrent()+","+playStartTime
                            )
                    }
                }
            }
        }

        // Errors are only logged. Playback is not retried or advanced here.
        override fun onPlayerError(error: ExoPlaybackException) {
            Logger.error("RadioPoemService", "onPlayerError: " + error.type)
            //播放异常
            if (ChannelCodes.isRadioUseNewTv())
                NewTvLogUtil.logNewTvEvent(4, "3,"+currentPlayRadioItemInfo.albumId+","+currentPlayRadioItemInfo.programId+",0,0,"+currentPlayRadioItemInfo.duration+","+getCurrent()+",2,"+playStartTime
                )
        }
    }

    override fun onCreate() {
        super.onCreate()
        isServiceLive = true

        // A null channel from Walle becomes "", so the check runs on an empty string instead of
        // throwing.
        useNewTv =    ChannelCodes.isNewTvChannel(WalleChannelReader.getChannel(MainApplication.instance) ?: "") && ChannelCodes.isRadioUseNewTv()

        Logger.debug("RadioPoemService", "onCreate() called")
        notifyHelper = NotifyHelper.builder.build(this)
        isDarkMode = isNightMode()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // "maodou_radio" must match the channel id passed to the O+ notification builders below.
        notifyHelper?.createChannel("maodou_radio", "maodou_radio", "", notificationManager)
        mediaSession = MediaSessionCompat(this, "maodou", ComponentName(this, RadioBroadCastReceiver::class.java), null)
        // The player must exist before EventBus and the receiver are registered, so that the first
        // incoming action finds it.
        initPlayer()
        EventBus.getDefault().register(this)

        val filter = IntentFilter()
        filter.addAction("action_next")
        filter.addAction("action_start")
        filter.addAction("action_last")
        filter.addAction("action_cancel")
        registerReceiver(actionReceiver, filter)
    }

    //是否是夜间模式
    fun isNightMode(): Boolean {
        // Keeps only the night bits of uiMode. UI_MODE_NIGHT_UNDEFINED counts as not night.
        val mode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return mode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Binding is not offered. The service is driven only through start intents, EventBus events
     * and broadcasts.
     */
    override fun onBind(intent: Intent?): IBinder? {
        Logger.debug("RadioPoemService", "onBind() called with: intent = [$intent]")
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger.debug("RadioPoemService", "onUnbind() called with: intent = [$intent]")
        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug("RadioPoemService", "onStartCommand() called with: intent = [$intent], flags = [$flags], startId = [$startId]")
        // Puts the service in the foreground at once on O+, before any list is read or any network
        // work starts.
        sendSimpleNotify()
        val infoData = intent?.extras?.get("play_info")
        if (infoData != null) {
            playList = infoData as List<RadioItemInfo>
        }

        val randomInfoData = intent?.extras?.get("play_random_info")
        if (randomInfoData != null) {
            randomPlayList = randomInfoData as List<RadioItemInfo>
        }

        // Bundle.getInt gives 0 for a missing key. An out-of-range start is clamped, for example
        // position 5 with 3 items gives 0.
        val position = intent?.extras?.getInt("play_position") ?: 0
        currentRadioPosition = if (position >= playList.size) 0 else position

        Logger.debug("RadioPoemService", "onStartCommand : position : $position")
        Logger.debug("RadioPoemService", "onStartCommand : playList : $playList current $currentRadioPosition ${RadioManager.instance.getPlayMode()}")

        // Only an intent that brings a fresh list starts a new item. Otherwise play2 resumes
        // whatever item is current.
        if (infoData != null && playList.isNotEmpty()) {
            playMusic2(playList[if (position < playList.size) position else 0])
            // Single repeats the item in the player; list and random move on at its end (next2)
            exoPlayer?.repeatMode = if (RadioManager.instance.getPlayMode() == 1) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            sendNotification2(3)
            // The delayed tick arrives after play2 has already sent one. The handler's
            // removeMessages keeps only one loop running.
            timeHandler.postDelayed(object : Runnable {
                override fun run() {
                    timeHandler.sendMessage(createMsgForTimeBar())
                }
            }, 1000)
        } else {
            sendNotification2(3)
            play2()
        }
        // Service's default return restarts a killed service with a null intent, which the
        // null-safe extras reads handle by resuming play.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun checkQueryObj(id: String): Boolean {
        // Called only from play2's IO coroutine, never on the main thread.
        return NewtvSdk.getInstance().checkQueryObj.query("YOUR_NEWTV_APP_ID", id, "program")
    }

    override fun onDestroy() {
        super.onDestroy()
        isServiceLive = false
        if (ChannelCodes.isRadioUseNewTv())
            // The event log is written before the player is released, so getCurrent still reads a
            // live position.
            NewTvLogUtil.logNewTvEvent(4, "3,"+currentPlayRadioItemInfo.albumId+","+currentPlayRadioItemInfo.programId+",0,0,"+currentPlayRadioItemInfo.duration+","+getCurrent()+",1,"+playStartTime)
        Logger.debug("RadioPoemService", "onDestroy() called")
        EventBus.getDefault().unregister(this)
        unregisterReceiver(actionReceiver)
        mediaSession?.release()
        mediaSession = null
        exoPlayer?.apply {
            stop()
            exoPlayer?.release()
        }
        // Clearing the queue last stops the tick loop. Without it, the weak reference would still
        // let ticks run until the service is collected.
        timeHandler.removeCallbacksAndMessages(null)
    }

    private fun initPlayer() {
        // The null guard lets repeated calls reuse one player. Removing the listener before adding
        // it prevents double delivery of events.
        if (exoPlayer == null) {
            exoPlayer = SimpleExoPlayer.Builder(this).build()
            // The player stays silent until play2 sets playWhenReady.
            exoPlayer?.playWhenReady = false
            exoPlayer?.removeListener(eventListener)
            exoPlayer?.addListener(eventListener)
        }
    }

    @Subscribe
    fun onAction(event: RadioServiceActionEvent) {
        Logger.debug("RadioPoemService", "onAction $event")
        // Action 2 pauses, 3 plays, 4 goes to the next item, 5 to the previous, and 8 restarts the
        // current one. Action 7 flips isDarkMode and redraws the notification with the present
        // play state.
        when (event.action) {
            2 -> pause2()
            3 -> play2()
            4 -> next2(true)
            5 -> last2()
            8 -> clickSong2()
            7 -> {
                isDarkMode = !isDarkMode
                sendNotification2(if (isPlaying()) 3 else 2)
            }
        }
    }

    //更改当前播放的位置
    @Subscribe
    fun setPosition(event: RadioServicePositionEvent) {
        Logger.debug("RadioPoemService", "setPosition $event")
        // seekTo also calls play2, so a seek made while paused resumes playback.
        seekTo(event.time)
    }

    private fun prepareData(e: RadioItemInfo) {
        Logger.debug("RadioPoemService", "prepareData $e")
        playStartTime = System.currentTimeMillis()
        // The URL field is chosen by useNewTv. prepare replaces any source already loaded and
        // starts buffering.
        val uri = Uri.parse(if (useNewTv) e.newTvUrl else e.url)
        val dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
        val audioSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        exoPlayer?.prepare(audioSource)
        // playMusic2 has already set currentPlayRadioItemInfo to e, so this line logs the new
        // item.
        if (ChannelCodes.isRadioUseNewTv())  NewTvLogUtil.logNewTvEvent(4,"0,"+currentPlayRadioItemInfo.albumId+","+currentPlayRadioItemInfo.programId+
                ",0,0,"+currentPlayRadioItemInfo.duration+","+playStartTime
        )
    }

    //RadioPoemService获取要播放的数据
    private fun getPlayInfo(action: Int): RadioItemInfo {
        // An empty list yields a blank item rather than an index error.
        if (playList.isEmpty()) {
            return RadioItemInfo()
        }
        Logger.debug("RadioPoemService", "getPlayInfo : before current : $currentRadioPosition  action : $action $playMode")
        // Action 4 moves forward and 5 moves back; any other action returns the current item
        // unchanged.
        if (action == 4) {
            if (playMode == 0) {
                currentRadioPosition++
            } else if (playMode == 2) {
                currentRadioPosition = getPositionByIdInRandow(playList[currentRadioPosition].id, 4)
            }
        } else if (action == 5) {
            if (playMode == 0) {
                currentRadioPosition--
            } else if (playMode == 2) {
                currentRadioPosition = getPositionByIdInRandow(playList[currentRadioPosition].id, 5)
            }
        }

        // Wrap-around: with 3 items, going back from 0 gives -1 and becomes 2, and going forward
        // from 2 gives 3 and becomes 0.
        if (currentRadioPosition < 0) {
            currentRadioPosition = playList.size - 1
        }

        if (currentRadioPosition >= playList.size) {
            currentRadioPosition = 0
        }

        Logger.debug("RadioPoemService", "getPlayInfo : after current : $currentRadioPosition")

        return playList[currentRadioPosition]
    }

    /**
     * Finds the current id in randomPlayList, falling back to index 0 if the id is absent. It then
     * steps ±1 with wrap and maps that entry back to its playList index, falling back to 0 if
     * absent. Example: random ids [7,3,9] and playList ids [3,7,9]. If the current id is 3, its
     * random index is 1, next gives 2, id 9 is found, and the result is playList index 2.
     */
    private fun getPositionByIdInRandow(id: Int, action: Int): Int {
        Logger.debug("RadioPoemService", "getPositionByIdInRandow : before current : $currentRadioPosition  id : $id $playMode")
        // getPlayInfo assigns the returned value back to currentRadioPosition, so with no shuffled
        // order the position ends where it started.
        if (randomPlayList.isEmpty()) {
            Logger.debug("RadioPoemService", "getPositionByIdInRandow is null " + currentRadioPosition);
            val ret = currentRadioPosition
            if (playMode == 1) {
                //position stays unchanged
            } else {
                currentRadioPosition++
            }
            return ret
        }

        var index = 0
        for (i in 0 until randomPlayList.size) {
            if (randomPlayList[i].id == id) {
                index = i
                break
            }
        }

        if (action == 4) {
            index ++
            if (index >= randomPlayList.size) {
                index = 0
            }
        } else if (action == 5) {
            index --
            if (index < 0) {
                index = randomPlayList.size - 1
            }
        }

        var ret = 0
        for(i in 0 until playList.size) {
            if (playList[i].id == randomPlayList[index].id) {
                ret = i
                break
            }
        }
        Logger.debug("RadioPoemService", "getPositionByIdInRandow : after current : $ret  id : $id $playMode")
        return ret
    }

    private fun playMusic2(info: RadioItemInfo) {
        Logger.debug("RadioPoemService", "playMusic() called")
        // This assignment must come before prepareData and play2, which read the ids of the new
        // item.
        currentPlayRadioItemInfo = info
        prepareData(info)
        play2()
    }

    /**
     * 发送通知
     * @param state 2：暂停，3：播放
     */
    private fun sendNotification2(state: Int) {
        Logger.debug("RadioPoemService", "sendNotification() called $state")
        val remoteViews = notifyHelper?.createRemoteView(this, R.layout.radio_notification_layout)
        val remoteViewsLow = notifyHelper?.createRemoteView(this, R.layout.radio_notification_low_layout)
        // The title colour follows the current system night mode at the moment the notification is
        // built.
        if (isNightMode()) {
            remoteViews?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#CDCDCD"))
            remoteViewsLow?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#CDCDCD"))
        } else {
            remoteViews?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#222222"))
            remoteViewsLow?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#222222"))
        }
        //上一个
        var intent = Intent("action_last")
        // All four buttons share request code 1, but their Intents differ by action. That keeps
        // them distinct PendingIntents, so FLAG_CANCEL_CURRENT replaces only the matching one.
        var pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        remoteViews?.setOnClickPendingIntent(R.id.radioNotifyBack, pendingIntent)
        remoteViewsLow?.setOnClickPendingIntent(R.id.radioNotifyBack, pendingIntent)
        //下一个
        intent = Intent("action_next")
        pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        remoteViews?.setOnClickPendingIntent(R.id.radioNotifyUp, pendingIntent)
        remoteViewsLow?.setOnClickPendingIntent(R.id.radioNotifyUp, pendingIntent)
        //播放
        intent = Intent("action_start")
        pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        remoteViews?.setOnClickPendingIntent(R.id.radioNotifyStart, pendingIntent)
        remoteViewsLow?.setOnClickPendingIntent(R.id.radioNotifyStart, pendingIntent)
        //关闭
        intent = Intent("action_cancel")
        pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        remoteViews?.setOnClickPendingIntent(R.id.radioNotifyClose, pendingIntent)
        remoteViewsLow?.setOnClickPendingIntent(R.id.radioNotifyClose, pendingIntent)

        Logger.debug("RadioPoemService", "isplaying : ${isPlaying()}")

        if (state == 3) {
            remoteViews?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
            remoteViewsLow?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
        } else {
            remoteViews?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
            remoteViewsLow?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
        }
        // With a list, the notification is posted only from a Glide callback, which means after
        // the cover loads, fails or is cleared. Without a list, it is posted at once with the
        // launcher icon.
        if (playList.isNotEmpty()) {
            remoteViews?.setTextViewText(R.id.radioNotifyTitle, playList[currentRadioPosition].title)
            remoteViewsLow?.setTextViewText(R.id.radioNotifyTitle, playList[currentRadioPosition].title)

            // A 5 dp corner radius, converted to pixels for this screen.
            val options = RequestOptions.bitmapTransform(RoundedCorners(AutoSizeUtils.dp2px(this, 5f)))
            Glide.with(this).asBitmap().apply(options).load(playList[currentRadioPosition].coverUrl).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    remoteViews?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                    remoteViewsLow?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                    realSendNotification(remoteViews, remoteViewsLow)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    realSendNotification(remoteViews, remoteViewsLow)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    super.onLoadCleared(placeholder)
                    realSendNotification(remoteViews, remoteViewsLow)
                }
            })
        } else {
            remoteViews?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            remoteViewsLow?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            realSendNotification(remoteViews, remoteViewsLow)
        }
    }

    //发送通知
    private fun realSendNotification(remoteViews: RemoteViews?, remoteViewsLow: RemoteViews?) {
        // On O and above, every update goes through startForeground with id 1, which keeps the
        // service in the foreground and replaces the earlier notification. Below O it is a plain
        // notify with tag "maodou_radio" and the same id.
        if (remoteViews != null && remoteViewsLow != null) {
            val done: Notification?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                done = notifyHelper?.createForeNotificationOverO(if (playList.isNotEmpty()) playList[currentRadioPosition].title else
                    getString(R.string.app_name_release), "maodou_radio", remoteViewsLow, remoteViews, this)
                startForeground(1, done)
            } else {
                done = notifyHelper?.createForeNotification(if (playList.isNotEmpty()) playList[currentRadioPosition].title else
                    getString(R.string.app_name_release), remoteViewsLow, remoteViews, this)
                notificationManager?.notify("maodou_radio", 1, done)
            }
        }
    }

    //发送简单的通知
    fun sendSimpleNotify() {
        // A text-only foreground notification for O and above, shown before the full layout is
        // ready. realSendNotification later replaces it under id 1. Below O this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val done = notifyHelper?.createSimpleNotificationForOverO(if (playList.isNotEmpty()) playList[currentRadioPosition].title else
                getString(R.string.app_name_release), "maodou_radio", this)
            startForeground(1, done)
        }
    }

    fun isPlaying(): Boolean {
        // Reports playWhenReady, the wish to play, so it is also true while buffering. It is false
        // before the player exists.
        return exoPlayer?.playWhenReady ?: false
    }

    /**
     * play 方法请求data后播放
     */
    fun play2() {
        Logger.debug("RadioPoemService", "play() called with isSetData = [$currentPlayRadioItemInfo]")
        // Exceptions on the coroutine are logged by the handler and playback is not started.
        // Without useNewTv the coroutine goes straight to the main-thread block.
        GlobalScope.launch(Dispatchers.IO +
                CoroutineExceptionHandler { _, throwable -> Logger.error("RadioPoemService", "play error: $throwable") } ) {
            if (useNewTv){
                val checkAlbum = courseDataRepo.checkMediaStatus(currentPlayRadioItemInfo.programId).data

                val checkQueryResult = checkQueryObj(currentPlayRadioItemInfo.programId)
                Logger.debug("RadioPoemService", "checkQueryObj $checkQueryResult id : ${currentPlayRadioItemInfo.programId} url : ${currentPlayRadioItemInfo.newTvUrl}")
                // Both the SDK query and the server's "pass" result are needed for a true result.
                checkAuthResult = if (checkQueryResult) (checkAlbum as CheckAuthModel).result == "pass" else false
                if (!checkAuthResult) {//鉴权失败
                    // On failure the UI is told via RadioPlayEvent(9) and the player is left as it
                    // was.
                    EventBus.getDefault().post(RadioPlayEvent(9))
                    return@launch
                }
            }

            // Player, handler and notification calls run on the main thread; only the checks stay
            // on IO.
            withContext(Dispatchers.Main){
                if (exoPlayer == null || !exoPlayer!!.playWhenReady) {
                    exoPlayer?.playWhenReady = true
                }
                RadioManager.instance.setCurrentPlayId(playList[currentRadioPosition].id)
                // This tick starts, or restarts, the loop that pause2 stops.
                timeHandler.sendMessage(createMsgForTimeBar())
                EventBus.getDefault().post(RadioPlayEvent(3))
                sendNotification2(3)
            }

        }
    }

    fun pause2() {
        Logger.debug("RadioPoemService", "pause() called with isSetData = []")
        if (exoPlayer != null && exoPlayer!!.playWhenReady) {
            exoPlayer?.playWhenReady = false
        }

        // Clears every queued tick and the delayed Runnable from onStartCommand, which ends the
        // time-bar loop.
        timeHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(RadioPlayEvent(2))
        sendNotification2(2)
    }

    fun next2(shouldPlay: Boolean) {
        Logger.debug("RadioPoemService", "MusicBinder next() called")
        // shouldPlay only gates the skip log line. Playback always restarts through playMusic2 and
        // play2.
        if (shouldPlay && ChannelCodes.isRadioUseNewTv())
            NewTvLogUtil.logNewTvEvent(4, "3,"+currentPlayRadioItemInfo.albumId+","+currentPlayRadioItemInfo.programId+",0,0,"+currentPlayRadioItemInfo.duration+","+getCurrent()+",1,"+playStartTime
            )

        // Cleared so that the READY state of the new item is not treated as a resume.
        playIsPause = false
        playMusic2(getPlayInfo(4))
        EventBus.getDefault().post(RadioPlayEvent(4))
        sendNotification2(3)
    }

    fun last2() {
        Logger.debug("RadioPoemService", "MusicBinder last() called")
        if (ChannelCodes.isRadioUseNewTv())
            NewTvLogUtil.logNewTvEvent(4, "3,"+currentPlayRadioItemInfo.albumId+","+currentPlayRadioItemInfo.programId+",0,0,"+currentPlayRadioItemInfo.duration+","+getCurrent()+",1,"+playStartTime
            )
        playIsPause = false
        playMusic2(getPlayInfo(5))
        EventBus.getDefault().post(RadioPlayEvent(5))
        sendNotification2(3)
    }

    fun clickSong2() {
        Logger.debug("RadioPoemService", "MusicBinder clickSong() called $currentRadioPosition")
        // playMusic2 prepares a fresh source, so the item at currentRadioPosition starts again
        // from its beginning.
        playMusic2(playList[currentRadioPosition])
        play2()
    }

    fun getCurrent(): Long {
        // Milliseconds; 0 before the player exists.
        return exoPlayer?.currentPosition ?: 0L
    }

    fun getDuration(): Long {
        // Milliseconds, or 0 before the player exists.
        return exoPlayer?.duration ?: 0L
    }

    fun seekTo(time: Long) {
        Logger.debug("RadioPoemService", "setPosition : $time")
        // The position is in milliseconds within the current item.
        exoPlayer?.seekTo(time)
        play2()
    }

    //获取timebar的消息
    private fun createMsgForTimeBar(): Message {
        // A new pooled Message is needed for each send, because a Message cannot sit in the queue
        // twice. what = 1 is the only code RadioHandler acts on.
        val msg = Message.obtain()
        msg.what = 1
        return msg
    }
}
