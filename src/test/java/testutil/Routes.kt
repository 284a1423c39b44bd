package testutil

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta

/** Registers one route in ARouter's Warehouse (package-private): a /dialog/ one until the dialog route group comes into the build, or another helper's screen */
@Suppress("UNCHECKED_CAST")
fun registerDialogRoute(path: String, cls: Class<*>, type: RouteType = RouteType.FRAGMENT) {
    val routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes")
        .apply { isAccessible = true }.get(null) as MutableMap<String, RouteMeta>
    routes[path] = RouteMeta.build(type, cls, path, path.split("/")[1], -1, Int.MIN_VALUE)
}
