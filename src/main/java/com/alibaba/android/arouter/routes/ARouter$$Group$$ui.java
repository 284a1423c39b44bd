package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.level.ui.SelectLevelActivity;
import com.baijiahulian.maodou.ui.TrainingCampActivity;
import com.baijiahulian.maodou.ui.PayWebViewActivity;
import com.baijiahulian.maodou.ui.RouteActivity;
import com.baijiahulian.maodou.ui.VerticalScreenWebViewActivity;
import com.baijiahulian.maodou.ui.transfer_introduction.InviteActivity;
import com.baijiahulian.maodou.ui.TvPayActivity;
import com.baijiahulian.maodou.ui.StudyReportActivity;
import com.baijiahulian.maodou.ui.StudyReportWebViewActivity;

import java.util.Map;

/**
 * The /ui/ routes whose screens are in the build. The key is the path as callers write it; the
 * stored path is its lowercase form.
 */
public class ARouter$$Group$$ui implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/ui/SelectLevelActivity", RouteMeta.build(RouteType.ACTIVITY, SelectLevelActivity.class, "/ui/selectlevelactivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/TrainingCampActivity", RouteMeta.build(RouteType.ACTIVITY, TrainingCampActivity.class, "/ui/trainingcampactivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/PayWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, PayWebViewActivity.class, "/ui/paywebviewactivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/verticalscreenwebview", RouteMeta.build(RouteType.ACTIVITY, VerticalScreenWebViewActivity.class, "/ui/verticalscreenwebview", "ui", null, -1, -2147483648));
    atlas.put("/ui/RouteActivity", RouteMeta.build(RouteType.ACTIVITY, RouteActivity.class, "/ui/routeactivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/transfer_introduction/InviteActivity", RouteMeta.build(RouteType.ACTIVITY, InviteActivity.class, "/ui/transfer_introduction/inviteactivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/TvPayActivity", RouteMeta.build(RouteType.ACTIVITY, TvPayActivity.class, "/ui/tvpayactivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/StudyReportActivity", RouteMeta.build(RouteType.ACTIVITY, StudyReportActivity.class, "/ui/studyreportactivity", "ui", null, -1, -2147483648));
    atlas.put("/ui/StudyReportTVViewActivity", RouteMeta.build(RouteType.ACTIVITY, StudyReportWebViewActivity.class, "/ui/studyreporttvviewactivity", "ui", null, -1, -2147483648));
  }
}
