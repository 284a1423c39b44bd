/*
 * Holds a static server address that setTestServer switches between a test value and a production
 * value.
 */
package com.ixtavan.lib.speech.config;

public class ServerConfig {

    private static String serverUrl = "https://speech-ws.example/speech-ws";

    public static void setTestServer(boolean test) {
        if (test) {
            serverUrl = "http://test-speech-ws.example/speech-ws";
        } else {
            serverUrl = "https://speech-ws.example/speech-ws";
        }
    }

}
