/*
 * Adds the login group's three activity routes to the caller's map. Keys follow the /login/ prefix
 * and the class's simple name, regardless of which package the class lives in.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.login.BindPhoneActivity;
import com.baijiahulian.maodou.login.PoemBindPhoneActivity;
import com.baijiahulian.maodou.ui.TVLoginActivity;

import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/login/BindPhoneActivity", RouteMeta.build(RouteType.ACTIVITY, BindPhoneActivity.class, "/login/bindphoneactivity", "login", null, -1, -2147483648));
    atlas.put("/login/PoemBindPhoneActivity", RouteMeta.build(RouteType.ACTIVITY, PoemBindPhoneActivity.class, "/login/poembindphoneactivity", "login", null, -1, -2147483648));
    // TVLoginActivity comes from the ui package rather than the login package. It still joins the
    // login group because its key and group argument say so.
    atlas.put("/login/TVLoginActivity", RouteMeta.build(RouteType.ACTIVITY, TVLoginActivity.class, "/login/tvloginactivity", "login", null, -1, -2147483648));
  }
}
