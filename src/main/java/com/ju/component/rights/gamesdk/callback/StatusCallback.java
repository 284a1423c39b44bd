/*
 * Listener for messages, force/tip status pairs, errors and warnings.
 */
package com.ju.component.rights.gamesdk.callback;

public interface StatusCallback  {

    void onMessage(String message);

    void onStatus(String force, String tip);

    void onError(String error);

    void onWarning(String error);

}
