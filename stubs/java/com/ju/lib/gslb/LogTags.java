/* Stand-in for the vendor GSLB library's log tags (not served anywhere). */
package com.ju.lib.gslb;

final class LogTags {
    static final String GSLB = "HTTP2.GSLB";
}
