package com.baidu.duer.botsdk.gamebox;

import java.util.Map;

/**
 * Takes the game box data that comes from the master.
 */
public interface IGameBoxDataDispatcher {

    void dispatchMessage(Map message);
}
