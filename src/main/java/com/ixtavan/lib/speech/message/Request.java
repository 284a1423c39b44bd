/*
 * A message that sends itself over a given OkHttp WebSocket.
 */
package com.ixtavan.lib.speech.message;

import okhttp3.WebSocket;

/**
 * Description:要发送到服务器的消息
 */
public interface Request {

    void send(WebSocket webSocket);
}
