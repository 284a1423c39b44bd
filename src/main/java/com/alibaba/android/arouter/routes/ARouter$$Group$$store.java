/*
 * Puts the store group's single activity route into the supplied map, keyed by its path, with
 * "store" as the group string.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.store.MagicStoreActivity;

import java.util.Map;

public class ARouter$$Group$$store implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/store/MagicStoreActivity", RouteMeta.build(RouteType.ACTIVITY, MagicStoreActivity.class, "/store/magicstoreactivity", "store", null, -1, -2147483648));
  }
}
