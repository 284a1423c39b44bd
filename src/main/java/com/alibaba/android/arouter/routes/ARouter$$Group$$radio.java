/*
 * Registers two activity routes for the radio group. Both keys use the /radio/ui/ prefix, and the
 * group string is "radio".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.radio.poem.RadioPoemActivity;
import com.baijiahulian.maodou.radio.ui.RadioActivity;

import java.util.Map;

public class ARouter$$Group$$radio implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/radio/ui/RadioActivity", RouteMeta.build(RouteType.ACTIVITY, RadioActivity.class, "/radio/ui/radioactivity", "radio", null, -1, -2147483648));
    // The key says /radio/ui/ even though RadioPoemActivity is imported from the radio.poem
    // package, because the path is written here and not derived from the package.
    atlas.put("/radio/ui/RadioPoemActivity", RouteMeta.build(RouteType.ACTIVITY, RadioPoemActivity.class, "/radio/ui/radiopoemactivity", "radio", null, -1, -2147483648));
  }
}
