/*
 * Empties the static density cache inside AutoSizeCompat through reflection, logging every cached
 * key and value before clearing it, then calls autoConvertDensityBaseOnHeight on the given
 * resources with 375. Any exception, such as the field not existing, is logged with its message
 * and swallowed, so callers never see a failure.
 */
package com.ixtavan.ei.common.logging

import android.content.res.Resources
import android.util.SparseArray
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.DisplayMetricsInfo

object AutoSizeFixUtil {

    fun cleanAutoSizeCache(res: Resources) {
        FileLogger.debug("AutoSizeFixUtil", "cleanAutoSizeCache ")
        try {

            val mCacheField: Field = AutoSizeCompat::class.java.getDeclaredField("mCache")
            // Only a static field can be read with get(null); if the field is not static, the
            // cache step is skipped but the conversion below still runs.
            if (mCacheField != null && Modifier.isStatic(mCacheField.modifiers)) {
                // 设置可访问，一般是 public 的就不用了
                mCacheField.isAccessible = true
                // 获取静态变量的值
                val mCache: SparseArray<DisplayMetricsInfo>? =
                    mCacheField.get(null) as SparseArray<DisplayMetricsInfo>
                if (mCache != null) {
                    for (i in 0 until mCache.size()) {
                        val key: Int = mCache.keyAt(i)
                        val value: DisplayMetricsInfo = mCache.valueAt(i)
                        FileLogger.debug("AutoSizeFixUtil","CACHE $key $value")
                    }

                    mCache.clear()
                    FileLogger.debug("AutoSizeFixUtil", "清除所有CACHE ")

                }
            }
            AutoSizeCompat.autoConvertDensityBaseOnHeight(res, 375.toFloat())
        } catch (e: Exception) {
            FileLogger.debug("AutoSizeFixUtil", "获取缓存失败 " + e.message)
        }
    }

}
