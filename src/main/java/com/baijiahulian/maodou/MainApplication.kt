package com.baijiahulian.maodou

import android.app.Application
import android.content.pm.PackageManager
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.duer.bot.directive.payload.JsonUtil
import com.baidu.duer.botsdk.BotSdk
import com.baidu.duer.botsdk.gamebox.GameBoxDispatchUtil
import com.baidu.duer.botsdk.util.MessageConvertUtil
import com.baidu.duer.botsdk.util.messageutil.IMessageDispatcher
import com.baidu.duer.botsdk.util.messageutil.MessageDispatchUtil
import com.baijiahulian.maodou.botsdk.BotCallbackManager
import com.baijiahulian.maodou.widget.app.ApplicationHolder
import com.ixtavan.app.common.Config2
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.ResponseEvent
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.logging.FileLogger as EvalFileLogger
import com.ixtavan.lib.speech.SpeechEvalConfig
import com.meituan.android.walle.WalleChannelReader
import me.jessyan.autosize.AutoSizeConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * The app's start: sets up what the rest of the code takes for granted, in the order it needs it.
 */
open class MainApplication : Application() {

    companion object {
        lateinit var instance: MainApplication

        /** True once onCreate has finished */
        var isReady = false

        private const val APP_VERSION = "3.9.03"
        private const val BUILD_VERSION = "3903"

        /** The voice assistant's bot id (a placeholder, as in LoginPoemTransferActivity's link) */
        const val BOT_ID = "YOUR_BOT_ID"

        /** Route indexes, registered the way ARouter's build plugin does on a device */
        private val ROUTE_INDEXES = listOf(
            "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter\$\$Providers\$\$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$app"
        )
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ApplicationHolder.holder.application = this
        // The channel Walle wrote into the package, else the one this build declares
        val channel = WalleChannelReader.getChannel(this)
            ?: packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString("CHANNEL")!!
        Config2.init(this, channel)
        // Interceptors are copied when BackendService builds its client, so this comes first
        AppConfig.addInterceptor(ApiInterceptor())
        FileLogger.init(this, false, channel, AuthManager.instance.getUserId(), AuthManager.instance.getDeviceId(),
            BUILD_VERSION, APP_VERSION)
        FileLogger.enableLogcat()
        FileLogger.openFileLog(ConfigManager.instance.logCacheDays)
        AutoSizeConfig.getInstance().init(this)
        initRouter()
        SpeechEvalConfig.init(this, "tv-poem")
        SpeechEvalConfig.setLogger(EvalFileLogger(File(filesDir, "speech_eval.log")))
        if (AuthManager.instance.channelCheck("xiaodu")) {
            initBotSdk()
        }
        EventBus.getDefault().register(this)
        isReady = true
    }

    /** The server's pop-up that came with a reply (ApiTransformer), over the screen in front, as the study report shows its own */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResponseEvent(event: ResponseEvent) {
        ARouter.getInstance().build("/ui/RouteActivity").withSerializable("route", event.popWindow).navigation()
    }

    /** The voice assistant's bot SDK: the bot registers with the assistant, game box messages go on to it */
    private fun initBotSdk() {
        BotSdk.getInstance().init(this)
        BotSdk.enableLog(false)
        BotSdk.getInstance().register(BotCallbackManager.getInstance(), BOT_ID, getString(com.baidu.duer.botsdk.R.string.app_name))
        MessageDispatchUtil.setDispatcher(IMessageDispatcher {
            BotSdk.getInstance().sendEvent(GameBoxDispatchUtil.KEY_BOT_MESSAGE, "", false, JsonUtil.toJson(MessageConvertUtil.packMessageToMap(it)))
        })
    }

    private fun initRouter() {
        val register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
            .getDeclaredMethod("register", String::class.java).apply { isAccessible = true }
        ROUTE_INDEXES.forEach { register.invoke(null, it) }
        ARouter.init(this)
    }
}
