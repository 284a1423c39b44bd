package com.baidu.duer.bot.event.payload;

/**
 * A link the user picked, sent to the assistant.
 */
public class LinkClickedEventPayload {

    public String url;

    @Override
    public String toString() {
        return "LinkClickedEventPayload{url='" + url + "'}";
    }
}
