/*
 * Clears view references held by the system InputMethodManager when they belong to a given
 * activity's window, so the service stops pointing at that activity's views. It reads each of four
 * internal field names by reflection and nulls a field only when the view it holds shares a root
 * with the activity's decor view. A missing field or failed access is printed, and the loop moves
 * on to the next name.
 */
package com.ixtavan.ei.common.logging

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ixtavan.ei.common.config.AppConfig
import java.lang.reflect.Field

class LeakUtil {
    companion object {

        fun fixSoftInputLeaks(activity: Activity?) {
            if (activity == null) {
                return
            }
            var imm: InputMethodManager =
                AppConfig.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    ?: return
            val leakViewFields: Array<String> = arrayOf(
                "mLastSrvView",
                "mCurRootView",
                "mServedView",
                "mNextServedView"
            )

            for (leakViewField in leakViewFields) {
                try {
                    val leakViewField: Field? =
                        InputMethodManager::class.java.getDeclaredField(leakViewField)
                    if (leakViewField != null) {
                        if (!leakViewField.isAccessible) {
                            leakViewField.setAccessible(true)
                        }
                        var obj: Any? = leakViewField.get(imm)
                        var inputView: View? = null;
                        if (obj is View) {
                            inputView = obj
                            // Views from other windows keep their reference; only a view whose
                            // root matches this activity's decor root is cleared.
                            if (inputView?.getRootView() ==
                                activity.getWindow().getDecorView().getRootView()
                            ) {
                                FileLogger.debug("leakUtil", "leakViewField " + leakViewField.name)
                                leakViewField.set(imm, null)
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
        }
    }
}
