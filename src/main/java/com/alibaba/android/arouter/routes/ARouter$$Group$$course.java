/*
 * Fills the caller's map with the course group's eight activity routes. Each route sits under a
 * mixed-case path key and pairs its class with the lowercased path and the group string "course".
 * loadInto neither clears the map nor checks keys, so Map.put replaces any entry already stored
 * under the same path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.course.CourseActivity;
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity;
import com.baijiahulian.maodou.course.MemoryActivity;
import com.baijiahulian.maodou.course.PersonalCenterActivity;
import com.baijiahulian.maodou.course.RecordResultActivity;
import com.baijiahulian.maodou.course.SessionActivity;
import com.baijiahulian.maodou.course.SmallStageRecordResultActivity;
import com.baijiahulian.maodou.course.VideoRecordResultActivity;

import java.util.Map;

/**
 * Implementing IRouteGroup lets the library hand this class a map and have loadInto add the course
 * routes to it.
 */
public class ARouter$$Group$$course implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Every entry here passes null, -1 and -2147483648 (Integer.MIN_VALUE) as the last three
    // arguments, so a change to one line affects only that route.
    atlas.put("/course/CourseActivity", RouteMeta.build(RouteType.ACTIVITY, CourseActivity.class, "/course/courseactivity", "course", null, -1, -2147483648));
    // The lowercased path is derived from the key, so "/course/MaodouLovePoemCourseActivity"
    // becomes "/course/maodoulovepoemcourseactivity" in the RouteMeta.
    atlas.put("/course/MaodouLovePoemCourseActivity", RouteMeta.build(RouteType.ACTIVITY, MaodouLovePoemCourseActivity.class, "/course/maodoulovepoemcourseactivity", "course", null, -1, -2147483648));
    atlas.put("/course/MemoryActivity", RouteMeta.build(RouteType.ACTIVITY, MemoryActivity.class, "/course/memoryactivity", "course", null, -1, -2147483648));
    atlas.put("/course/PersonalCenterActivity", RouteMeta.build(RouteType.ACTIVITY, PersonalCenterActivity.class, "/course/personalcenteractivity", "course", null, -1, -2147483648));
    atlas.put("/course/RecordResultActivity", RouteMeta.build(RouteType.ACTIVITY, RecordResultActivity.class, "/course/recordresultactivity", "course", null, -1, -2147483648));
    atlas.put("/course/SessionActivity", RouteMeta.build(RouteType.ACTIVITY, SessionActivity.class, "/course/sessionactivity", "course", null, -1, -2147483648));
    atlas.put("/course/SmallStageRecordResultActivity", RouteMeta.build(RouteType.ACTIVITY, SmallStageRecordResultActivity.class, "/course/smallstagerecordresultactivity", "course", null, -1, -2147483648));
    // Entries run in ascending key order. Order matters to the map only when two lines share a
    // key, and then the later put wins.
    atlas.put("/course/VideoRecordResultActivity", RouteMeta.build(RouteType.ACTIVITY, VideoRecordResultActivity.class, "/course/videorecordresultactivity", "course", null, -1, -2147483648));
  }
}
