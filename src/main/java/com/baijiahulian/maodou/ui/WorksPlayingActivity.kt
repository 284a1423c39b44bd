/*
 * Plays a work's video either as one mixed stream or as a video stream with a separate audio
 * stream, and keeps the two players starting and pausing together. Each player's listener stores
 * its playback state in audioState or videoState and posts to StateHandler, which runs checkState.
 * checkState resumes both players only when both report ready, and pauses them otherwise.
 * playFinished and screenStopped override that check, so playback stays stopped after it ends,
 * after a pause tap, or while the activity is stopped. The custom play and pause buttons and the
 * time bar use the same allStart and allStop helpers, and onDestroy releases both players.
 */
package com.baijiahulian.maodou.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.utils.GrowingIOUtil
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import java.lang.ref.WeakReference

class WorksPlayingActivity : BaseActivity(),View.OnClickListener {

    /**
     * The player shown in the PlayerView, built from the mixed URL or, failing that, the video
     * URL. It stays null when both URLs are empty, and every null-safe call on it is then skipped.
     */
    private var exoPlayer : SimpleExoPlayer? =null
    /**
     * A second player with no view. It is built only when the mixed URL is empty and audioUrl is
     * not.
     */
    private var exoPlayerForAudio : SimpleExoPlayer? =null
    /**
     * Set when the main player ends or the pause button is tapped, and cleared by the play button.
     * While it is true, checkState always stops playback and onResume does not restart it.
     */
    private var playFinished = false
    private var userPause = false
    /**
     * True from onStop until onResume. While it is set, every checkState call pauses both players.
     */
    private var screenStopped = false
    /**
     * Built in onCreate before initView, because the listeners registered in initView post to it.
     * Its messages are handled on the main looper.
     */
    private var stateHandler: StateHandler? = null

    //分享
    private var shareDesc = ""
    private var shareImageUrl = ""
    private var shareLink = ""
    private var shareTitle = ""
    private var videoTitle = ""
    private var audioUrl = ""
    private var opusVideoMixUrl = ""

    /**
     * Written only by exoPlayer's listener and the buttons: 2 means buffering, 4 ready, and 6
     * ended or paused. The initial 1 matches no start case in checkState.
     */
    private var audioState: Int = 1
    /**
     * Written by exoPlayerForAudio's listener and the buttons: 1 means buffering, 3 ready, and 5
     * ended or paused. It is preset to 3 whenever there is no separate audio player, so that
     * starting depends on exoPlayer alone.
     */
    private var videoState: Int = 1

    companion object{
        private const val TAG = "WorksPlayingActivity"

        /**
         * The extra keys must match the getStringExtra keys in initView. A missing extra is read
         * back there as an empty string.
         */
        fun getIntent(context: Context, audioUrl: String, shareDesc: String, shareImageUrl: String, shareLink: String, shareTitle: String, videoTitle: String, videoUrl: String, opusVideoMix: String):Intent{
            val intent = Intent(context, WorksPlayingActivity::class.java)
            intent.putExtra("audio_url",audioUrl)
            intent.putExtra("share_desc",shareDesc)
            intent.putExtra("share_image_url",shareImageUrl)
            intent.putExtra("share_link",shareLink)
            intent.putExtra("share_title",shareTitle)
            intent.putExtra("video_title",videoTitle)
            intent.putExtra("video_url",videoUrl)
            intent.putExtra("opusVideoMix",opusVideoMix)
            return intent
        }

        /**
         * Holds the activity weakly so that a queued message does not keep a destroyed activity
         * alive. The message's what (the playback state) is ignored, and checkState reads the
         * fields instead.
         */
        class StateHandler(reference : WeakReference<WorksPlayingActivity>) : Handler(){
            private val weakReference = reference
            override fun handleMessage(msg: Message?) {
                weakReference.get()?.checkState()
            }
        }
    }

    private val timeBarListener = object : TimeBar.OnScrubListener{
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            // Pauses both players while dragging so neither plays on during the scrub.
            allStop()
        }
        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }
        override fun onScrubStop(timeBar: TimeBar, position: Long, fromUser: Boolean) {
            exoPlayer?.seekTo(position)
            // The audio player seeks only when the target lies within its duration. For example,
            // with 30000 ms of audio and a scrub to 45000, only the video seeks. With no audio
            // player, the elvis gives 0 and the null-safe seek does nothing.
            if(position <= exoPlayerForAudio?.duration ?: 0L){
                exoPlayerForAudio?.seekTo(position)
            }
            // Resumes or stays paused according to the states the listeners last recorded.
            checkState()
        }
    }
    override fun getLayout(): Int {
        return R.layout.activity_works_playing
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stateHandler = StateHandler(WeakReference(this))
        initView()
    }

    private fun initView() {
        playBgMusic(false)
        val videoUrl = intent.getStringExtra("video_url") ?: ""
        FileLogger.debug(TAG,"initView videoUrl:  $videoUrl")
        shareDesc = intent.getStringExtra("share_desc") ?: ""
        shareImageUrl = intent.getStringExtra("share_image_url") ?: ""
        shareLink = intent.getStringExtra("share_link") ?: ""
        shareTitle = intent.getStringExtra("share_title") ?: ""
        videoTitle = intent.getStringExtra("video_title") ?: ""
        audioUrl = intent.getStringExtra("audio_url") ?: ""
        opusVideoMixUrl = intent.getStringExtra("opusVideoMix") ?: ""
        FileLogger.debug(TAG,"opusVideoMixUrl : $opusVideoMixUrl  videoUrl : $videoUrl  audioUrl : $audioUrl")
        // A non-empty mixed URL takes precedence, and the video and audio URLs are then ignored.
        if(opusVideoMixUrl.isEmpty()){
            if(videoUrl.isNotEmpty()){
                FileLogger.debug(TAG,"当前使用了videoUrl播放视频")
                exoPlayer = SimpleExoPlayer.Builder(this).build()
                findViewById<PlayerView>(ResourceIds.ViewIds.workPlayerView).player = exoPlayer
                val videoUri = Uri.parse(videoUrl)
                val dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
                val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri))
                // Prepared without playWhenReady, so nothing plays until allStart runs from
                // checkState or onResume.
                exoPlayer?.prepare(videoSource)
                exoPlayer?.addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        FileLogger.debug(TAG,"mExoPlayer playstate : $playbackState")
                        // On end, both players rewind to 0 and playFinished is set, so the posted
                        // check pauses both. Playback restarts only from the play button.
                        if(playbackState == Player.STATE_ENDED){
                            audioState = 6
                            playFinished = true
                            exoPlayer?.seekTo(0)
                            exoPlayerForAudio?.seekTo(0)
                            stateHandler?.sendEmptyMessage(playbackState)
                        }
                        if(playbackState == Player.STATE_READY){
                            audioState = 4
                            stateHandler?.sendEmptyMessage(playbackState)
                        }
                        if(playbackState == Player.STATE_BUFFERING){
                            audioState = 2
                            stateHandler?.sendEmptyMessage(playbackState)
                        }
                    }
                    // An error changes no state value, so checkState decides from the last
                    // recorded pair.
                    override fun onPlayerError(error: ExoPlaybackException) {
                        checkState()
                    }
                })
            }else{
                // With both URLs empty, exoPlayer stays null and no video is shown.
                FileLogger.debug(TAG,"两个视频url都是空，该咋办捏？？？")
            }

            if(audioUrl.isNotEmpty()){
                FileLogger.debug(TAG,"当前使用了audioUrl播放音频")
                exoPlayerForAudio = SimpleExoPlayer.Builder(this).build()
                val videoUri = Uri.parse(audioUrl)
                val dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
                val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri))
                exoPlayerForAudio?.prepare(videoSource)
                exoPlayerForAudio?.addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        FileLogger.debug(TAG,"mExoPlayerForAudio playstate : $playbackState")
                        if(playbackState == Player.STATE_ENDED){
                            videoState = 5
                            stateHandler?.sendEmptyMessage(playbackState)
                        }
                        if(playbackState == Player.STATE_READY){
                            videoState = 3
                            stateHandler?.sendEmptyMessage(playbackState)
                        }
                        if(playbackState == Player.STATE_BUFFERING){
                            videoState = 1
                            stateHandler?.sendEmptyMessage(playbackState)
                            // The loading overlay is shown only when this audio player buffers,
                            // and allStart hides it again.
                            runOnUiThread {
                                showLoadingView(true)
                            }
                        }
                    }
                    override fun onPlayerError(error: ExoPlaybackException) {
                        checkState()
                    }
                })
            }else{
                // With no separate audio, the audio side counts as ready from the start.
                videoState = 3
            }
        }else{
            FileLogger.debug(TAG,"当前使用了opusVideoMixUrl播放合成视频")
            // The mixed stream is played by exoPlayer alone, so the audio side is marked ready and
            // no second player is built.
            videoState = 3
            exoPlayer = SimpleExoPlayer.Builder(this).build()
            findViewById<PlayerView>(ResourceIds.ViewIds.workPlayerView).player = exoPlayer
            val videoUri = Uri.parse(opusVideoMixUrl)
            val dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
            val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri))
            exoPlayer?.prepare(videoSource)
            exoPlayer?.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    FileLogger.debug(TAG,"mExoPlayer playstate : $playbackState")
                    if(playbackState == Player.STATE_ENDED){
                        audioState = 6
                        playFinished = true
                        exoPlayer?.seekTo(0)
                        exoPlayerForAudio?.seekTo(0)
                        stateHandler?.sendEmptyMessage(playbackState)
                    }
                    if(playbackState == Player.STATE_READY){
                        audioState = 4
                        stateHandler?.sendEmptyMessage(playbackState)
                    }
                    if(playbackState == Player.STATE_BUFFERING){
                        audioState = 2
                        stateHandler?.sendEmptyMessage(playbackState)
                    }
                }
                override fun onPlayerError(error: ExoPlaybackException) {
                    checkState()
                }
            })
        }

        findViewById<ImageView>(ResourceIds.ViewIds.controlBack).visibility = View.GONE
        // The share button is hidden when appType2 equals 2 and shown for any other value.
        if (AuthManager.getInstance().appType2 == 2) {
            findViewById<ImageView>(ResourceIds.ViewIds.workShare).visibility = View.GONE
        } else {
            findViewById<ImageView>(ResourceIds.ViewIds.workShare).visibility = View.VISIBLE
        }
        findViewById<ImageView>(ResourceIds.ViewIds.commonBack).setOnClickListenerWithEffect(this)
        findViewById<ImageView>(ResourceIds.ViewIds.workShare).setOnClickListenerWithEffect(this)
        findViewById<View>(ResourceIds.ViewIds.reportWeChatLogo).setOnClickListenerWithoutEffect (this)
        findViewById<FontTextView>(ResourceIds.ViewIds.reportWeChatFriendsText).setOnClickListenerWithoutEffect (this)
        findViewById<View>(ResourceIds.ViewIds.reportWeChatMoments).setOnClickListenerWithoutEffect (this)
        findViewById<FontTextView>(ResourceIds.ViewIds.reportWeChatMomentsText).setOnClickListenerWithoutEffect (this)
        //用自己的播放控制，不用exo默认的
        findViewById<ImageView>(ResourceIds.ViewIds.exo_play).setOnClickListenerWithEffect (this)
        findViewById<ImageView>(ResourceIds.ViewIds.exo_pause).setOnClickListenerWithEffect (this)
        //监听seek事件
        findViewById<DefaultTimeBar>(ResourceIds.ViewIds.exo_progress).addListener(timeBarListener)
        GrowingIOUtil.report("browse_work_video",videoTitle)


    }

    /**
     * true shows the overlay and plays the Lottie loading animation; false hides the overlay and
     * cancels the animation.
     */
    private fun showLoadingView(isShow: Boolean) {
        if(isShow == true){
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).visibility = View.VISIBLE
            // The animation JSON and its images folder are loaded from the app's assets.
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).imageAssetsFolder = "images"
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).setAnimation("lottie_loading.json")
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).playAnimWithoutSystemScaleValue(
                findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv))
        }else{
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).visibility = View.GONE
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).cancelAnimation()
        }

    }

    override fun onResume() {
        super.onResume()
        screenStopped = false
        try {
            // Returning to the screen restarts playback unless playFinished is set (by the pause
            // button or at the end of playback).
            if (!playFinished && exoPlayer?.isPlaying != true) {
                allStart()
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun onStop() {
        super.onStop()
        screenStopped = true
        // userPause is never set in the shown code, so allStop always runs here.
        if (!userPause) {
            allStop()
        }
        // Drops queued state messages so no pending checkState runs after stop.
        stateHandler?.removeCallbacksAndMessages(null)
    }
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * Releases both players once. Neither player is nulled, so nothing may use them after
     * onDestroy.
     */
    private fun releasePlayer() {
        exoPlayer?.release()
        exoPlayerForAudio?.release()
    }

    private fun  checkState(){
        // Once playFinished is set, or while the screen is stopped, every later state event keeps
        // both players stopped, even when they report ready.
        if(playFinished || screenStopped){
            allStop()
            return
        }
        // Both players must report ready before playback starts: audioState 4 with videoState 3
        // starts it. For example, if video is ready (4) while audio is still buffering (1), the
        // else branch pauses the video until audio reports 3.
        if(audioState == 4 && videoState == 3){
            allStart()
        }else if(videoState == 5 && audioState == 4){
            //音频已播完而视频仍可播放，不做处理
        }else{
            // Any other pair, such as buffering, ended, or the initial values, pauses both
            // players.
            allStop()
        }
    }

    /**
     * Sets playWhenReady on both players even if they are not ready; each one begins playing once
     * it has buffered.
     */
    private fun allStart(){
        exoPlayer?.setPlayWhenReady(true)
        exoPlayerForAudio?.setPlayWhenReady(true)
        runOnUiThread {
            showLoadingView(false)
        }
    }

    private fun allStop(){
        // Each player is paused only if it is currently set to play, so repeated calls make no
        // redundant changes.
        if(exoPlayer?.playWhenReady == true){
            exoPlayer?.setPlayWhenReady(false)
        }
        if(exoPlayerForAudio?.playWhenReady == true){
            exoPlayerForAudio?.setPlayWhenReady(false)
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(ResourceIds.ViewIds.workShare)){
            GrowingIOUtil.report("work_video_click_share",videoTitle)
        }else if (v == findViewById<ImageView>(ResourceIds.ViewIds.exo_play)){
            // Resets the states to a not-yet-ready pair (2 with 1 when a separate audio player
            // exists) so that a state event arriving before both players report ready pauses them
            // again. Without separate audio, videoState is 3 and only exoPlayer's readiness
            // matters.
            audioState = 2
            if(opusVideoMixUrl.isEmpty()){
                if(audioUrl.isNotEmpty()){
                    videoState = 1
                }else{
                    videoState = 3
                }
            }else{
                videoState = 3
            }
            allStart()
            // Cleared after allStart; until this line, a checkState call would still stop
            // playback.
            playFinished = false
        }else if (v == findViewById<ImageView>(ResourceIds.ViewIds.exo_pause)){
            // Records ended or paused states: 6, and 5 when an audio URL exists, otherwise 3.
            // playFinished then keeps every later check and onResume from restarting playback.
            audioState = 6
            if(audioUrl.isEmpty()){
                videoState = 3
            }else{
                videoState = 5
            }
            allStop()
            playFinished = true
        }else if (v == findViewById<ImageView>(ResourceIds.ViewIds.commonBack)){
            // The back button behaves like the system back key.
            onBackPressed()
        }
    }
}
