/*
 * Registers the activities of the "sm" route group with ARouter: loadInto puts one RouteMeta per
 * path into the atlas map, keyed by the same path string it carries. ARouter$$Root$$app maps the
 * group name "sm" to this class, so every path here must start with /sm/ and carry the group "sm".
 * AccountHandler.checkInfoComplete navigates to /sm/perfect_information through this table.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanririo.guimi.ui.sm.SmLoginActivity;
import com.lanririo.guimi.ui.sm.SmPerCertificationActivity;
import com.lanririo.guimi.ui.sm.SmPerfectInformationActivity;
import com.lanririo.guimi.ui.sm.SmRegisterActivity;
import com.lanririo.guimi.ui.sm.SmStartCertificationActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The "sm" route group, in the form arouter-compiler writes it from the {@code @Route} paths.
 */
public class ARouter$$Group$$sm implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/sm/login", RouteMeta.build(RouteType.ACTIVITY, SmLoginActivity.class, "/sm/login", "sm", null, -1, -2147483648));
    // The only route that declares a parameter: its map names isChecking with the value 0, while
    // the other routes pass null.
    atlas.put("/sm/per_certification", RouteMeta.build(RouteType.ACTIVITY, SmPerCertificationActivity.class, "/sm/per_certification", "sm", new HashMap<String, Integer>(){{put("isChecking", 0); }}, -1, -2147483648));
    atlas.put("/sm/perfect_information", RouteMeta.build(RouteType.ACTIVITY, SmPerfectInformationActivity.class, "/sm/perfect_information", "sm", null, -1, -2147483648));
    atlas.put("/sm/register", RouteMeta.build(RouteType.ACTIVITY, SmRegisterActivity.class, "/sm/register", "sm", null, -1, -2147483648));
    atlas.put("/sm/start_certification", RouteMeta.build(RouteType.ACTIVITY, SmStartCertificationActivity.class, "/sm/start_certification", "sm", null, -1, -2147483648));
  }
}
