/*
 * Adds the single common_athena route, an activity, to the supplied map under its path key, with
 * the group string matching the first path segment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity;

import java.util.Map;

public class ARouter$$Group$$common_athena implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key has three segments, but only the first, common_athena, is passed as the group name.
    atlas.put("/common_athena/ui/AthenaWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, AthenaWebViewActivity.class, "/common_athena/ui/athenawebviewactivity", "common_athena", null, -1, -2147483648));
  }
}
