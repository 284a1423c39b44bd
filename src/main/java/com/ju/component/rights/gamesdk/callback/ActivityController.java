/*
 * Callback contract for dismissal, action results, check outcomes and handler access.
 */
package com.ju.component.rights.gamesdk.callback;

import android.os.Handler;

public interface ActivityController {

    // 层消失监听
    void onDismiss();
    // 操作结果
    void onResult(int action);
    // 检测结果
    void onCheckDone(boolean check);

    Handler getHandler();
}
