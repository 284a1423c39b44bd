/*
 * Builds the notifications a foreground radio service shows, with custom collapsed and expanded
 * RemoteViews. On Android 8.0 and above, createChannel must register a channel before a
 * notification built by createForeNotificationOverO with that channel_id is posted.
 * createForeNotification builds the same kind of notification without a channel, for older
 * versions. Both foreground variants open a transfer activity on tap, chosen from AuthManager's
 * appType2, and createRemoteView supplies the views they take. One instance is shared through the
 * companion holder.
 */
package com.baijiahulian.maodou.radio.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.ui.RadioTransferPoemActivity
import com.baijiahulian.maodou.utils.SingletonHolder
import com.baijiahulian.tvmaodou.R

class NotifyHelper private constructor(context: Context) {

    /**
     * Builders below use the application context, so the shared instance keeps no reference to an
     * Activity that callers pass in.
     */
    private val appContext: Context = context.applicationContext

    /**
     * 定义通知渠道（仅在 Android 8.0 及以上需要）
     * @param notificationManager 通知管理器
     */
    fun createChannel(
        channel_id: String,
        channel_name: CharSequence?,
        description: String?,
        notificationManager: NotificationManager?
    ) {
        // NotificationChannel exists only from API 26, so on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channel_id,
                channel_name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = description
            // With a null manager no channel is registered and no error is raised.
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /** 创建前台服务通知（Android 8.0 及以上，带渠道） */
    fun createForeNotificationOverO(
        title: String,
        channel_id: String,
        smallRemoteViews: RemoteViews,
        bigRemoteViews: RemoteViews,
        context: Context
    ): Notification {
        //点击通知后打开电台页面
        val intent = if (AuthManager.getInstance().appType2 == 2) {
            // An appType2 equal to 2 opens the poem activity; any other value opens
            // RadioTransferActivity.
            Intent(context, RadioTransferPoemActivity::class.java)
        } else {
            Intent(context, RadioTransferActivity::class.java)
        }
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntent(intent)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // overwrite its intent, so the most recently built notification decides the target for all
        // of them.
        val contentIntent =
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        // Ongoing with auto-cancel off keeps the notification in place when tapped or swiped until
        // code removes it.
        val builder = NotificationCompat.Builder(appContext, channel_id)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setAutoCancel(false)
            .setOngoing(true)//设置持续显示
            .setDefaults(0)  //不使用默认提示
            //锁屏时公开显示
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setShowWhen(true)
            .setContentIntent(contentIntent)
            //设置内容视图
            .setContent(smallRemoteViews)
            //设置展开视图
            .setCustomBigContentView(bigRemoteViews)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        return builder.build()
    }

    /**
     * Plain notification with no tap action, custom views or ongoing flag; its text repeats the
     * title after a fixed prefix.
     */
    fun createSimpleNotificationForOverO(
        title: String,
        channel_id: String,
        context: Context
    ): Notification {
        val builder = NotificationCompat.Builder(context, channel_id)
            .setContentTitle(title)
            .setContentText("诗词电台:$title")
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher)
        return builder.build()
    }

    /**
     * 创建前台服务通知（不带渠道）
     *
     * @param title 通知标题
     */
    fun createForeNotification(
        title: String,
        smallRemoteViews: RemoteViews,
        remoteViews: RemoteViews,
        context: Context
    ): Notification {
        val intent = if (AuthManager.getInstance().appType2 == 2)
            Intent(context, RadioTransferPoemActivity::class.java)
        else
            Intent(context, RadioTransferActivity::class.java)
        // Only this variant marks the intent as a launcher main entry.
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntent(intent)
        val resultPendingIntent =
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        // No channel id is given, so this builder suits only the pre-8.0 path.
        val builder = NotificationCompat.Builder(appContext)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(false)
            .setOngoing(true)
            .setDefaults(0)  //不使用默认提示
            .setShowWhen(true)
            //锁屏时公开显示
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .also {
                it.setContent(smallRemoteViews) // 替换默认的通知视图
                it.setCustomBigContentView(remoteViews)
                it.setContentIntent(resultPendingIntent)
            }
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        return builder.build()
    }

    /**创建 RemoteViews*/
    fun createRemoteView(context: Context, layoutId: Int): RemoteViews {
        // The receiving process resolves the layout against this app's package name, so layoutId
        // must be one of this app's layouts.
        return RemoteViews(context.packageName, layoutId)
    }

    companion object {
        /**
         * Callers reach the private constructor only through this holder, which receives the
         * constructor reference.
         */
        val builder = SingletonHolder(::NotifyHelper)
    }
}
