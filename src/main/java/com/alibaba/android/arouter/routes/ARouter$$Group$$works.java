package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.works.WorksActivity;

import java.util.Map;

/**
 * The works group (written here; no table held the /works/ path that Personal Center opens).
 */
public class ARouter$$Group$$works implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/works/WorksActivity", RouteMeta.build(RouteType.ACTIVITY, WorksActivity.class, "/works/worksactivity", "works", null, -1, -2147483648));
  }
}
