/*
 * Adds one activity route for the haixin group to the supplied map, keyed by its mixed-case path,
 * with the lowercased path stored in its RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.haixin.HiTVGameActivity;

import java.util.Map;

public class ARouter$$Group$$haixin implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/haixin/HiTVGameActivity", RouteMeta.build(RouteType.ACTIVITY, HiTVGameActivity.class, "/haixin/hitvgameactivity", "haixin", null, -1, -2147483648));
  }
}
