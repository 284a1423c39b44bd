package testutil

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta

/** Registers one /dialog/ route as the dialog route group will, until that group is in the build (ARouter's Warehouse is package-private) */
@Suppress("UNCHECKED_CAST")
fun registerDialogRoute(path: String, cls: Class<*>) {
    val routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes").apply { isAccessible = true }
    (routes.get(null) as MutableMap<String, RouteMeta>)[path] = RouteMeta.build(RouteType.FRAGMENT, cls, path, "dialog", -1, Int.MIN_VALUE)
}
