/*
 * Puts one activity route for the debug group into the supplied map, keyed by its path, with
 * "debug" repeated as the group string.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.debug.AppDebugActivity;

import java.util.Map;

public class ARouter$$Group$$debug implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/debug/AppDebugActivity", RouteMeta.build(RouteType.ACTIVITY, AppDebugActivity.class, "/debug/appdebugactivity", "debug", null, -1, -2147483648));
  }
}
