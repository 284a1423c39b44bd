/*
 * Shows the current item of a radio playlist and controls playback that runs in RadioService,
 * talking to the service through EventBus instead of binding to it. initData loads the playlist
 * from the view model, starts the service and draws the cover and title. Button clicks and
 * scrubbing post numbered ActionEvent codes and PositionEvent to the service; RadioPlayEvent and
 * RadioDuringEvent coming back move currentPosition, the play/pause icon and the progress bar.
 * RadioService.IS_SERVICE_LIVE decides whether the playlist goes to the service and whether the
 * service's own position is reused. The activity registers on EventBus in onCreate and unregisters
 * in onDestroy, which also stops a live service.
 */
package com.baijiahulian.maodou.radio.ui

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.dialog.CheckPushDialog
import com.baijiahulian.maodou.radio.model.RadioInfo
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.viewmodel.RadioViewModel
import com.baijiahulian.maodou.ui.RadioServiceActionEvent as ActionEvent
import com.baijiahulian.maodou.ui.RadioServicePositionEvent as PositionEvent
import com.baijiahulian.maodou.ui.RadioService
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.TimeBar
import kotlinx.android.synthetic.main.activity_radio.*
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RadioActivity : BaseMvvmActivity<RadioViewModel>(), View.OnClickListener {
    /**
     * Index into playList. getPlayInfo wraps it and initData may replace it with the service's
     * position.
     */
    private var currentPosition = 0  //列表对应的下标
    private var isBackPress = false   // 是否触发了返回
    private var radioInfo: RadioInfo = RadioInfo()  //广播详情
    private var playList: ArrayList<RadioItemInfo> = ArrayList()  //当前播放列表
    /**
     * Used only as a two-value play/pause flag. STATE_READY means playing and STATE_BUFFERING
     * means paused; the Player constants are 3 and 2, matching the ActionEvent codes.
     */
    private var playState = Player.STATE_READY // 播放状态 2 暂停 3 播放

    /**
     * 进度条滑动监听
     */
    private var timeBarListener = object : TimeBar.OnScrubListener {

        // Pauses playback and marks the page paused while the thumb is dragged.
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            EventBus.getDefault().post(ActionEvent(2))
            playState = Player.STATE_BUFFERING
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }

        // Posts the released position for the service to seek to and shows the radio_pause image.
        // playState keeps the value set in onScrubStart until a click or a RadioPlayEvent changes
        // it.
        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            EventBus.getDefault().post(PositionEvent(position))
            radioStart.setImageResource(R.drawable.radio_pause)
        }
    }

    //2-暂停 3-继续播放 4-下一首 5-上一首 6-停止 7-深浅色模式切换

    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactoryHolder.getFactory()

    /**
     * initData starts an asynchronous load, so the EventBus registration that follows still
     * happens before its result arrives on the main thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        FileLogger.debug("radioActivity", "onCreate")
        super.onCreate(savedInstanceState)
        initView()
        initData()
        EventBus.getDefault().register(this)
    }


    override fun onNewIntent(intent: Intent?) {
        FileLogger.debug("radioActivity", "onNewIntent")
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see the new intent; the playlist is then fetched
        // again and the UI redrawn.
        setIntent(intent)
        initData()   //重新加载数据
    }


    override fun onBackPressed() {
        isBackPress = true
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Light and dark modes both post code 7, and an undefined mode posts nothing, so the
        // service is told only that the mode changed.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                EventBus.getDefault().post(ActionEvent(7))  // 浅色
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                EventBus.getDefault().post(ActionEvent(7))  // 深色
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                // 未定义
            }
        }
    }

    private fun startRadioService() {
        val service = Intent(this, RadioService::class.java)
        val bundle = Bundle()
        FileLogger.debug("radioActivity", "startRadioService : ${RadioService.IS_SERVICE_LIVE}  playList: $playList  position $currentPosition")
        // Playlist and position extras are attached only while RadioService.IS_SERVICE_LIVE is
        // false; otherwise the intent carries no extras.
        if (!RadioService.IS_SERVICE_LIVE) {  // 服务未运行时传入播放列表和位置
            bundle.putSerializable("play_info", playList)
            bundle.putInt("play_position", currentPosition)
            service.putExtras(bundle)
        }
        // From Android O on, a background start must use startForegroundService, which obliges the
        // service to enter the foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service)
        } else {
            startService(service)
        }
    }

    private fun initView() {
        radioLast.setOnClickListenerWithEffect(this)  //上一条
        radioNext.setOnClickListenerWithEffect(this)  //下一条
        radioStart.setOnClickListenerWithEffect(this) // 开始/暂停
        radioLearnBtn.setOnClickListenerWithEffect(this) // 去学习
        commonBack.setOnClickListenerWithEffect {
            onBackPressed()
        }
        // exo_progress is a TimeBar used only as a display plus scrub input; its values come from
        // setDuringTime.
        exo_progress.addListener(timeBarListener)
    }

    override fun onResume() {
        // Screen density is recomputed from a 375 design height on each resume, before
        // super.onResume.
        AutoSizeCompat.autoConvertDensityBaseOnHeight(resources, 375f)
        super.onResume()
        FileLogger.debug("radioActivity", "onResume START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.startRadioFromNotification}")
        RadioTransferActivity.startRadioFromNotification
        // isBackPress is reset on each resume and is only read by the onDestroy log.
        isBackPress = false
        // Runs on each resume, so the notification prompt can reappear on later returns while the
        // view model's count stays under two.
        checkPushSwitchStatus()
    }

    override fun onDestroy() {
        FileLogger.debug("radioActivity", "onDestroy $isBackPress")
        FileLogger.debug("radioActivity", "onDestroy START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.startRadioFromNotification}")
        EventBus.getDefault().unregister(this)
        // Clears the flag set for notification-launched starts, so the next launch begins
        // unflagged.
        if (RadioTransferActivity.startRadioFromNotification) {
            RadioTransferActivity.startRadioFromNotification = false
        }
        // Stops the service only when RadioService.IS_SERVICE_LIVE is true as the page closes.
        if (RadioService.IS_SERVICE_LIVE) { //后台播放
            FileLogger.debug("radioActivity", "finish stop service")
            // Playback stops with the page. Starting the service with no foreground page is left
            // to startRadioService calls.
            stopService(Intent(this@RadioActivity, RadioService::class.java)) // 关闭页面后
        }
        super.onDestroy()
    }

    /**
     * 获取播放信息
     */
    private fun initData() {
        // Each call adds a new subscription to compositeDisposable, so onNewIntent reloads
        // alongside any still pending.
        mViewModel.getRadioPlayList()
            .ioToMain()
            .subscribe({
                FileLogger.debug("radioActivity", "接口返回数据：$it")
                radioInfo = it
                playList = it.list
                if (playList.isNotEmpty()) {
                    startRadioService()  //不需要绑定服务
                    radio_group.visibility = View.VISIBLE
                    radioEmptyLayout.visibility = View.GONE
                    // Reuses the service's index only when it fits the new list. With 5 items and
                    // service index 3, currentPosition becomes 3. With service index 7 it falls to
                    // updateUI(0), and currentPosition keeps its previous value.
                    if (RadioService.IS_SERVICE_LIVE && playList.size > RadioService.currentPosition) {  //服务运行中时沿用服务的播放位置
                        currentPosition = RadioService.currentPosition
                        updateUI(RadioService.currentPosition)
                    } else
                        updateUI(0)
                } else {
                    radio_group.visibility = View.GONE
                    radioEmptyLayout.visibility = View.VISIBLE  // 没有播放列表去学习
                }
            }, {
                radio_group.visibility = View.GONE
                radioEmptyLayout.visibility = View.VISIBLE  // 没有播放列表去学习
                AudioPlayer.playSound("radio_empty.mp3", 1)
            }).addTo(compositeDisposable)
    }

    /**
     * 播放器设置播放时长和位置
     */
    private fun setDuringTime(duration: Long, position: Long) {
        exo_progress.setDuration(duration)
        exo_progress.setPosition(position)
        exo_position.text = MediaUtils.formatTime(position)
        exo_duration.text = MediaUtils.formatTime(duration)
    }

    /**
     * 更新头部 UI
     */
    private fun updateUI(position: Int) {
        FileLogger.debug("radioActivity", "updateUI：$position")
        // An index past the end falls back to the first item. With 4 items, position 4 shows item
        // 0.
        val index = if (position >= playList.size) 0 else position
        val info = playList[index]
        // CircleCrop turns the cover into a round bitmap before it is drawn into radioCoverImg.
        val requestOptions = RequestOptions.bitmapTransform(CircleCrop())
        Glide.with(this)
            .asBitmap()
            .apply(requestOptions)
            .load(info.coverUrl)
            .into(radioCoverImg)
        radioTitle.text = info.title
    }

    override fun onClick(v: View?) {
        when (v) {
            radioLast -> { // 上一首
                // Each transport button makes sure the service has been started before posting its
                // ActionEvent code.
                if (!RadioService.IS_SERVICE_LIVE) { //服务未运行时先启动服务
                    startRadioService()
                }
                EventBus.getDefault().post(ActionEvent(5))
            }
            radioNext -> {  // 下一条
                if (!RadioService.IS_SERVICE_LIVE) { //服务未运行时先启动服务
                    startRadioService()
                }
                EventBus.getDefault().post(ActionEvent(4))
            }
            radioStart -> { // 开始 暂停
                if (!RadioService.IS_SERVICE_LIVE) { //服务未运行时先启动服务
                    startRadioService()
                }
                // Toggles on the local flag rather than asking the service. Playing posts pause
                // (2) and shows radio_start; otherwise it posts resume (3) and shows radio_pause.
                if (playState == Player.STATE_READY) {
                    playState = Player.STATE_BUFFERING
                    EventBus.getDefault().post(ActionEvent(2))
                    radioStart.setImageResource(R.drawable.radio_start)
                } else {
                    playState = Player.STATE_READY
                    EventBus.getDefault().post(ActionEvent(3))
                    radioStart.setImageResource(R.drawable.radio_pause)
                }
            }
            radioLearnBtn -> {
                // Closing the page is all this does; onDestroy then stops a live service.
                finish()
            }
        }
    }

    /**
     * 控制上下条更新标记
     * @param action 4 下一条 5 上一条 6 停止
     */
    private fun getPlayInfo(action: Int): RadioItemInfo {
        // With an empty list it returns a blank item and leaves currentPosition and playState
        // unchanged.
        if (playList.isEmpty()) { //兼容一点 好做异常情况处理
            return RadioItemInfo()
        }
        when (action) {
            4 -> {
                currentPosition++ //下一条
            }
            5 -> {
                currentPosition-- //上一条
            }
            // Stop (6) changes only the paused flag and icon; the index is left as is.
            6 -> {
                playState = Player.STATE_BUFFERING
                radioStart.setImageResource(R.drawable.radio_start)
            }
        }
        // Wraps both ways. With 3 items, 2 then next gives 3, which becomes 0; 0 then previous
        // gives -1, which becomes 2.
        if (currentPosition < 0) { //下标越界处理
            currentPosition = playList.size - 1
        }
        if (currentPosition >= playList.size) { //下标越界处理
            currentPosition = 0
        }
        return playList[currentPosition]
    }

    /**
     * Without a thread mode EventBus delivers on the posting thread; each event copies the
     * service's duration and current position into the progress bar and time labels.
     */
    @Subscribe
    fun getDuringTime(event: RadioDuringEvent) {
        setDuringTime(event.duringTime, event.current)
    }

    /**
     * 播放事件监听
     */
    @Subscribe
    fun playAction(event: RadioPlayEvent) {
        FileLogger.debug("radioActivity", "RadioPlayEvent :${event.action} ")
        // Next and previous move the local index to follow the service, and the returned item is
        // ignored. Codes 2 and 3 only sync the flag and icon and post nothing back.
        when (event.action) {
            4 -> { //下一条
                getPlayInfo(4)
                updateUI(currentPosition)
            }
            5 -> {  //上一条
                getPlayInfo(5)
                updateUI(currentPosition)
            }
            2 -> {
                playState = Player.STATE_BUFFERING
                radioStart.setImageResource(R.drawable.radio_start)
            }
            3 -> {
                playState = Player.STATE_READY
                radioStart.setImageResource(R.drawable.radio_pause)
            }
        }
    }

    private fun checkPushSwitchStatus() {
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        val isOpened = notificationManagerCompat.areNotificationsEnabled() //当前app 通知开关状态
        if (!isOpened) { //关闭了
            // The dialog opens only while notifications are off and the view model's stored count
            // is below two.
            if (mViewModel.getRequestPushPermissionDialog() < 2) { //请求次数少于两次
                showDialog()
            }
        }
    }

    private fun showDialog() {
        val instance = ARouter.getInstance()
        // ARouter builds the dialog from its route and the result is cast, so any other type at
        // that route throws ClassCastException.
        val dialog = instance.build("/dialog/CheckPushDialog").navigation(this) as CheckPushDialog
        dialog.setOnCheckListener(object : CheckPushDialog.OnCheckListener {
            // Both answers dismiss the dialog; only a confirm also opens system settings.
            override fun onCheck(isOk: Boolean) {
                if (isOk) { // 系统设置
                    jumpToSetting()
                    dialog.dismiss()
                } else {  //取消点击
                    dialog.dismiss()
                }
            }
        })
        dialog.show(supportFragmentManager, "CHECK_PUSH_DIALOG")
    }

    /**
     * 进入系统设置页
     */
    private fun jumpToSetting() {
        Toast.makeText(MainApplication.instance, "请开启通知栏权限", Toast.LENGTH_LONG).show()
        val intent = Intent()
        // Tries the app's notification settings page first, passing the package and uid under both
        // the platform keys and the plain app_package and app_uid keys.
        try {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback reuses the same intent: only the action and data change, and the extras
            // from the first attempt stay on it.
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            intent.putExtra("package", packageName)
            startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_radio
    }
}
