package com.baidu.duer.bot;

/**
 * Names shared by the bot and the master.
 */
public class BotMessageProtocol {

    /**
     * The assistant's abilities a bot may ask for.
     */
    public enum DuerOSCapacity {
        AI_DUER_SHOW_REQUEST_ENABLE_CAMERA
    }
}
