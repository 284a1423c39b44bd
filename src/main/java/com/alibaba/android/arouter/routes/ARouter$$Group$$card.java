/*
 * Registers the card group's two routes into the map passed to loadInto: one as an activity and
 * one as a fragment. Each route is keyed by a mixed-case path, and its RouteMeta stores that path
 * lowercased.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.card.CardActivity;
import com.baijiahulian.maodou.card.CardDialogFragment;

import java.util.Map;

public class ARouter$$Group$$card implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/card/CardActivity", RouteMeta.build(RouteType.ACTIVITY, CardActivity.class, "/card/cardactivity", "card", null, -1, -2147483648));
    // Only the RouteType argument decides that this entry is a fragment route, because this code
    // passes the type explicitly.
    atlas.put("/card/CardDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CardDialogFragment.class, "/card/carddialogfragment", "card", null, -1, -2147483648));
  }
}
