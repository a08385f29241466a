/*
 * Tells ARouter which class holds each route group: the group name "sm" maps to
 * ARouter$$Group$$sm, whose loadInto then supplies that group's paths.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The app module's route root, in the form arouter-compiler writes it (no annotation processor
 * runs in this build).
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("sm", ARouter$$Group$$sm.class);
  }
}
