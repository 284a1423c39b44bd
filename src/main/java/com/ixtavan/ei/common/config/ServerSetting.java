package com.ixtavan.ei.common.config;

/**
 * The one setting that points the hosts named in the code at a server on this machine: the system
 * property maodou.server, as host:port (for example 127.0.0.1:8080). Unset, every URL stays as it is.
 */
public final class ServerSetting {

    private ServerSetting() {
    }

    /**
     * https://any.host/path becomes http://host:port/path, and wss:// becomes ws://.
     */
    public static String apply(String url) {
        String server = System.getProperty("maodou.server");
        if (server == null || url == null) {
            return url;
        }
        return url.replaceFirst("^(http|ws)s?://[^/?#]+", "$1://" + server);
    }
}
