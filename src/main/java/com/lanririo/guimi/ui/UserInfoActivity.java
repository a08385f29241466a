/*
 * Key under which the other user's Userinfo is passed.
 */
package com.lanririo.guimi.ui;

/** Another user's page (extra EXTRA_USER_INFO, a Userinfo). */
public class UserInfoActivity extends BaseActionBarActivity {

    public static final String EXTRA_USER_INFO = "user_info";
}
