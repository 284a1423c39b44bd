package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.level.ui.SelectLevelActivity;
import com.baijiahulian.maodou.ui.TvPayActivity;

import java.util.Map;

/**
 * The /ui/ routes whose screens are in the build. The key is the path as callers write it; the
 * stored path is its lowercase form.
 */
public class ARouter$$Group$$ui implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/ui/SelectLevelActivity", RouteMeta.build(RouteType.ACTIVITY, SelectLevelActivity.class, "/ui/selectlevelactivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/TvPayActivity", RouteMeta.build(RouteType.ACTIVITY, TvPayActivity.class, "/ui/tvpayactivity", "ui", null, -1, -2147483648));
  }
}
