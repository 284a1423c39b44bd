/*
 * Sink for tagged messages at three levels, used by EvalLog.
 */
package com.ixtavan.lib.logging;

public interface Logger {

    void debug(String tag, String msg);

    void error(String tag, String msg);

    void verbose(String tag, String msg);


}
