/* Stand-in for the vendor report library's stream helper (not served anywhere). */
package com.ju.lib.datareport;

import java.io.Closeable;
import java.io.IOException;

final class StreamUtils {
    static void close(Closeable... streams) {
        for (Closeable stream : streams) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
