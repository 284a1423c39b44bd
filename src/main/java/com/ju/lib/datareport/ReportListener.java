/*
 * Callback that receives the text form of each saved report while listener notification is
 * enabled.
 */
package com.ju.lib.datareport;

public interface ReportListener {
    public void onData(String data);
}
