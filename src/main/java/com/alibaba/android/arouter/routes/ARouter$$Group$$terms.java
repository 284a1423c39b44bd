/*
 * Registers one activity under "/terms/main", a key that does not repeat the class name. It is
 * already lowercase, so the stored path is identical to the key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.ui.TermsActivity;

import java.util.Map;

public class ARouter$$Group$$terms implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/terms/main", RouteMeta.build(RouteType.ACTIVITY, TermsActivity.class, "/terms/main", "terms", null, -1, -2147483648));
  }
}
