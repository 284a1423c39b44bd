package com.ixtavan.lib.speech.message;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.ixtavan.lib.logging.EvalLog;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.ag;
import okhttp3.ah;
import okhttp3.x;

public class SpeechWebSocketClient {

    /**
     * Static and read only in the constructor, so useTestServer must be called before a client is
     * created.
     */
    private static String serverUrl = "wss://speech-ws.example/speech-ws/ws";

    private String url;
    private ag socket;
    /**
     * Messages sent while no socket is set are queued here and flushed in order once the
     * connection opens.
     */
    private final Queue<Request> pending = new LinkedList<>();
    private AtomicBoolean connecting = new AtomicBoolean(false);
    private long connectTimeout = 3000L;
    /**
     * Absolute epoch time in milliseconds, not a duration; the default keeps retrying after
     * failures forever.
     */
    private long retryDeadline = Long.MAX_VALUE;
    private ah listener;

    public SpeechWebSocketClient(String appId, ah listener) {
        this.listener = listener;
        this.url = serverUrl + "?app_id=" + appId;
    }

    public void setRetryDeadline(long retryDeadline) {
        this.retryDeadline = retryDeadline;
    }

    /**
     * Takes seconds and stores milliseconds, for example 1.5 becomes 1500.
     */
    public void setConnectTimeout(double connectTimeout) {
        this.connectTimeout = (long) (connectTimeout * 1000L);
    }

    private synchronized void setSocket(ag socket) {
        this.socket = socket;
    }

    /**
     * Only clients constructed afterwards pick up the new address.
     */
    public static void useTestServer(boolean useTestServer) {
        serverUrl = useTestServer
                ? "ws://test-speech-ws.example/speech-ws/ws"
                : "wss://speech-ws.example/speech-ws/ws";
    }

    /**
     * The connecting flag stops a second connect from starting while one is still in flight.
     */
    public synchronized void connect() {
        EvalLog.info("start connect, isConnecting = " + connecting.get());
        if (connecting.get()) {
            return;
        }
        connecting.set(true);
        x client = new x.a_2()
                .a(connectTimeout, TimeUnit.MILLISECONDS)
                .d(10, TimeUnit.SECONDS)
                .c();
        aa request = new aa.a_2()
                .a(url)
                .d();
        client.a(request, new ah() {
            @Override
            public void a(ag webSocket, ac response) {
                super.a(webSocket, response);
                EvalLog.info("onOpen: " + response);
                // Holding the client lock means send() cannot slip a message in between the queued
                // ones, so order is kept.
                synchronized (SpeechWebSocketClient.this) {
                    setSocket(webSocket);
                    for (Request pendingRequest : pending) {
                        pendingRequest.send(webSocket);
                    }
                    pending.clear();
                    // Cleared only after the queue is flushed, so a connect call during the flush
                    // still returns early.
                    connecting.set(false);
                    ah listener = SpeechWebSocketClient.this.listener;
                    if (listener != null) {
                        listener.a(webSocket, response);
                    }
                }
            }

            @Override
            public void a(ag webSocket, String text) {
                super.a(webSocket, text);
                EvalLog.info("onMessage() text = [" + text + "]");
                ah listener = SpeechWebSocketClient.this.listener;
                if (listener != null) {
                    listener.a(webSocket, text);
                }
            }

            @Override
            public void b(ag webSocket, int code, String reason) {
                super.b(webSocket, code, reason);
                EvalLog.info("onClosing() called with:code = [" + code + "], reason = [" + reason + "]");
            }

            @Override
            public void a(ag webSocket, int code, String reason) {
                super.a(webSocket, code, reason);
                EvalLog.info("onClosed() called with: code = [" + code + "], reason = [" + reason + "]");
                // With the socket cleared, later send() calls queue their messages until a new
                // connection opens.
                setSocket(null);
                ah listener = SpeechWebSocketClient.this.listener;
                if (listener != null) {
                    listener.a(webSocket, code, reason);
                }
            }

            @Override
            public void a(ag webSocket, Throwable t, ac response) {
                super.a(webSocket, t, response);
                EvalLog.info("onFailure() called with: t = [" + t + "], response = [" + response + "]");
                setSocket(null);
                // Must be reset before connect() below, or the retry would return at the early
                // guard.
                connecting.set(false);
                //是否要继续连接
                if ((System.currentTimeMillis() < retryDeadline)) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connect();
                } else {
                    ah listener = SpeechWebSocketClient.this.listener;
                    if (listener != null) {
                        listener.a(webSocket, t, response);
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
            pending.add(message);
            EvalLog.verbose("send after connect: " + message);
        }
    }

    public final synchronized void close() {
        EvalLog.info("close " + socket);
        if (socket != null) {
            try {
                socket.a(4000, "client close connect");
                // Cleared only after the close request succeeds, so callbacks arriving later are
                // not forwarded.
                listener = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
