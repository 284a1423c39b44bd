package com.baijiahulian.maodou.botsdk

import com.baidu.duer.botsdk.IBotMessageListener

/**
 * A screen that takes what the voice assistant hands the bot, through BotCallbackManager.
 */
interface IBotIntentCallback : IBotMessageListener
