/* Stand-in for the vendor HTTP library's failure of a call (not served anywhere). */
package com.ju.lib.gslb.config;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
