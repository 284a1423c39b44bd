package testutil

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta

/**
 * Puts [cls] on [path] into ARouter's route table (null takes the path out), as a route group still
 * out of the build would; returns the route it replaced, if any.
 */
@Suppress("UNCHECKED_CAST")
fun registerRoute(path: String, cls: Class<*>?, type: RouteType = RouteType.FRAGMENT): RouteMeta? {
    val routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes")
        .apply { isAccessible = true }.get(null) as MutableMap<String, RouteMeta>
    return if (cls == null) routes.remove(path) else routes.put(path, RouteMeta.build(type, cls, path, path.split("/")[1], -1, Int.MIN_VALUE))
}
