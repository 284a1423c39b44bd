package com.baidu.duer.botsdk;

import java.util.HashMap;

/**
 * What the voice assistant hands the registered bot: its intents, the links the user picks by voice
 * and the screen navigator's events.
 */
public interface IBotMessageListener {

    void handleIntent(BotIntent intent, String customData);

    void onClickLink(String url, HashMap<String, String> paramMap);

    void onHandleScreenNavigatorEvent(int event);
}
