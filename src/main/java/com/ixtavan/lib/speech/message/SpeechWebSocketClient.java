/*
 * Keeps one OkHttp WebSocket to the speech server and queues outgoing requests until it opens.
 * connect() starts an attempt, guarded by the connecting flag. onOpen flushes the queue in order
 * and forwards the event to the caller's listener. onFailure waits one second and reconnects until
 * retryDeadline passes or close() is called, and only then reports the failure. connect, send,
 * close and the onOpen flush all hold the instance lock, so a send from another thread cannot slip
 * between queued requests.
 */
package com.ixtavan.lib.speech.message;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.ixtavan.ei.common.config.ServerSetting;
import com.ixtavan.lib.logging.EvalLog;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class SpeechWebSocketClient {

    /**
     * Static and read only by the constructor, so useTestServer affects only clients created after
     * it is called.
     */
    private static String serverUrl = "wss://speech-ws.example/speech-ws/ws";

    private String url;
    private WebSocket socket;
    private final Queue<Request> pending = new LinkedList<>();
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Set by close(); after it no connection is opened or kept (EvalSession makes a new client for each
     * connection).
     */
    private volatile boolean closed = false;
    /**
     * In milliseconds and applied when connect() builds a new OkHttpClient, so it must be set
     * before connecting.
     */
    private long connectTimeout = 3000L;
    /**
     * An absolute wall-clock time in milliseconds after which failures stop being retried; the
     * default never expires, so reconnects continue until close().
     */
    private long retryDeadline = Long.MAX_VALUE;
    private WebSocketListener listener;

    public SpeechWebSocketClient(String appId, WebSocketListener listener) {
        this.listener = listener;
        this.url = ServerSetting.apply(serverUrl) + "?app_id=" + appId;
    }

    public void setRetryDeadline(long retryDeadline) {
        this.retryDeadline = retryDeadline;
    }

    public void setConnectTimeout(double connectTimeout) {
        // Takes seconds: 2.5 becomes 2500 ms, with any fraction of a millisecond truncated.
        this.connectTimeout = (long) (connectTimeout * 1000L);
    }

    private synchronized void setSocket(WebSocket socket) {
        this.socket = socket;
    }

    public static void useTestServer(boolean useTestServer) {
        serverUrl = useTestServer
                ? "ws://test-speech-ws.example/speech-ws/ws"
                : "wss://speech-ws.example/speech-ws/ws";
    }

    public synchronized void connect() {
        EvalLog.info("start connect, isConnecting = " + connecting.get());
        // A call made while an attempt is under way, or any call after close(), does nothing.
        if (closed || connecting.get()) {
            return;
        }
        connecting.set(true);
        // A new client is built for every attempt, including each retry.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .pingInterval(10, TimeUnit.SECONDS)
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();
        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                EvalLog.info("onOpen: " + response);
                synchronized (SpeechWebSocketClient.this) {
                    // If close() ran while connecting, the new socket is closed without telling
                    // the listener.
                    if (closed) {
                        connecting.set(false);
                        webSocket.close(4000, "client close connect");
                        return;
                    }
                    setSocket(webSocket);
                    // Queued requests go out in the order send() added them, before the caller's
                    // onOpen sees the socket.
                    for (Request pendingRequest : pending) {
                        pendingRequest.send(webSocket);
                    }
                    pending.clear();
                    connecting.set(false);
                    WebSocketListener listener = SpeechWebSocketClient.this.listener;
                    if (listener != null) {
                        listener.onOpen(webSocket, response);
                    }
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                EvalLog.info("onMessage() text = [" + text + "]");
                WebSocketListener listener = SpeechWebSocketClient.this.listener;
                if (listener != null) {
                    listener.onMessage(webSocket, text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                EvalLog.info("onClosing() called with:code = [" + code + "], reason = [" + reason + "]");
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                EvalLog.info("onClosed() called with: code = [" + code + "], reason = [" + reason + "]");
                // Clearing the socket makes later send() calls queue again.
                setSocket(null);
                WebSocketListener listener = SpeechWebSocketClient.this.listener;
                if (listener != null) {
                    listener.onClosed(webSocket, code, reason);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                EvalLog.info("onFailure() called with: t = [" + t + "], response = [" + response + "]");
                setSocket(null);
                connecting.set(false);
                //是否要继续连接
                if (!closed && (System.currentTimeMillis() < retryDeadline)) {
                    // Sleeps on the OkHttp callback thread before retrying, so with the default
                    // deadline an unreachable server is retried about once per second plus the
                    // connect timeout.
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connect();
                } else {
                    WebSocketListener listener = SpeechWebSocketClient.this.listener;
                    if (listener != null) {
                        listener.onFailure(webSocket, t, response);
                    }
                }
            }
        });
    }

    public final synchronized void send(Request message) {
        if (socket != null) {
            message.send(socket);
            EvalLog.verbose("send: message == " + message);
        } else {
            // The message waits here until the next onOpen flushes it.
            pending.add(message);
            EvalLog.verbose("send after connect: " + message);
        }
    }

    public final synchronized void close() {
        EvalLog.info("close " + socket);
        // With a socket, the listener is dropped after closing, so the caller normally gets no
        // onClosed for it; without a socket, the queue is cleared as well.
        closed = true;
        if (socket != null) {
            try {
                socket.close(4000, "client close connect");
                listener = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pending.clear();
            listener = null;
        }
    }
}
