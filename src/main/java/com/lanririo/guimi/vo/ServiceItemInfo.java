/*
 * A plain holder for one grid cell. typeView defaults to 2, so a cell built without setting it is
 * a privilege; the other fields stay null or false until set.
 */
package com.lanririo.guimi.vo;

import android.net.Uri;

/** One cell of the service centre's privileges grid. */
public class ServiceItemInfo {

    /** 0 the user header, 1 a section title, 2 a privilege, 3 a section's "more" cell. */
    public int typeView = 2;
    public String titleStr;
    public Uri contentUri;
    public String contentName;
    public String anchor;
    public boolean isNormalService;
}
