package testutil

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta

/** Registers one /dialog/ route in ARouter's Warehouse (package-private), until the dialog route group comes into the build */
@Suppress("UNCHECKED_CAST")
fun registerDialogRoute(path: String, cls: Class<*>) {
    val routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes")
        .apply { isAccessible = true }.get(null) as MutableMap<String, RouteMeta>
    routes[path] = RouteMeta.build(RouteType.FRAGMENT, cls, path, "dialog", -1, Int.MIN_VALUE)
}
