/* Stand-in for the vendor HTTP library's cookie list, which CookieRequestBuilder fills. */
package com.ju.lib.net.http.stack.core.cookie;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CookieMap {
    public static final class CookieEntries {
        private final Map<String, String> entries = new LinkedHashMap<>();

        public void putAll(Map<String, String> cookies) {
            entries.putAll(cookies);
        }

        public Map<String, String> toMap() {
            return new LinkedHashMap<>(entries);
        }
    }
}
