/*
 * Puts the home group's one activity route into the caller's map, with "home" as both the first
 * path segment and the group string.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.home.HomePoemActivity;

import java.util.Map;

public class ARouter$$Group$$home implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/home/HomePoemActivity", RouteMeta.build(RouteType.ACTIVITY, HomePoemActivity.class, "/home/homepoemactivity", "home", null, -1, -2147483648));
  }
}
