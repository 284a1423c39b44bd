package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The app's route index: one group class for each first path segment.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("home", ARouter$$Group$$home.class);
    routes.put("terms", ARouter$$Group$$terms.class);
    routes.put("login", ARouter$$Group$$login.class);
    routes.put("ui", ARouter$$Group$$ui.class);
    routes.put("introduction", ARouter$$Group$$introduction.class);
    routes.put("store", ARouter$$Group$$store.class);
    routes.put("card", ARouter$$Group$$card.class);
    routes.put("haixin", ARouter$$Group$$haixin.class);
    routes.put("works", ARouter$$Group$$works.class);
    routes.put("debug", ARouter$$Group$$debug.class);
    routes.put("common_athena", ARouter$$Group$$common_athena.class);
    routes.put("radio", ARouter$$Group$$radio.class);
    routes.put("dialog", ARouter$$Group$$dialog.class);
    routes.put("course", ARouter$$Group$$course.class);
  }
}
