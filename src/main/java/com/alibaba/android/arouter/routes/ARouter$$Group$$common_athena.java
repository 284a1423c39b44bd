package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.common_athena.ui.AthenaDialog;

import java.util.Map;

public class ARouter$$Group$$common_athena implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Callers reach AthenaDialog only through this exact key. As a FRAGMENT route, navigating to
    // it returns an instance instead of starting a screen.
    atlas.put("/common_athena/ui/AthenaWebViewActivity", RouteMeta.build(RouteType.FRAGMENT, AthenaDialog.class, "/common_athena/ui/athenawebviewactivity", "common_athena", null, -1, -2147483648));
  }
}
