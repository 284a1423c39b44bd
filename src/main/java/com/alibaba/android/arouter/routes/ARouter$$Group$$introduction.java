/*
 * Registers the introduction group's two activity routes into the supplied map. Each key keeps its
 * mixed case, while the RouteMeta holds the lowercased path and the group string "introduction".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.introduction.CourseInfoActivity;
import com.baijiahulian.maodou.introduction.CourseLevelActivity;

import java.util.Map;

public class ARouter$$Group$$introduction implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key "/introduction/CourseInfoActivity" becomes "/introduction/courseinfoactivity" as the
    // third argument, and the rest of the arguments are the same on both lines.
    atlas.put("/introduction/CourseInfoActivity", RouteMeta.build(RouteType.ACTIVITY, CourseInfoActivity.class, "/introduction/courseinfoactivity", "introduction", null, -1, -2147483648));
    atlas.put("/introduction/CourseLevelActivity", RouteMeta.build(RouteType.ACTIVITY, CourseLevelActivity.class, "/introduction/courselevelactivity", "introduction", null, -1, -2147483648));
  }
}
