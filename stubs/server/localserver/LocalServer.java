/*
 * Stand-in for the servers the app talks to, on loopback in the same JVM as the tests and the start:
 * one MockWebServer whose dispatcher hands each request to the part that serves its path. start()
 * points the app at it through the maodou.server setting (see ServerSetting).
 */
package localserver;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LocalServer {

    private final MockWebServer server = new MockWebServer();
    public final Backend backend;

    private LocalServer() throws IOException {
        backend = new Backend();
    }

    public static LocalServer start() throws IOException {
        LocalServer local = new LocalServer();
        local.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return local.dispatch(request);
            }
        });
        local.server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("maodou.server", "127.0.0.1:" + local.server.getPort());
        return local;
    }

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/speech-ws/ws")) {
            return new MockResponse().withWebSocketUpgrade(new SpeechSocket());
        }
        return backend.handle(request);
    }

    /** The next request the app made, in order */
    public RecordedRequest takeRequest() throws InterruptedException {
        return server.takeRequest();
    }

    public void stop() throws IOException {
        System.clearProperty("maodou.server");
        server.shutdown();
    }
}
