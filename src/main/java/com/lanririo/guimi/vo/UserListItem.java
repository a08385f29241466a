/*
 * A row holder pairing the row's dataType string with its Userinfo; both public fields are set by
 * the constructor.
 */
package com.lanririo.guimi.vo;

/** A row of a user list: dataType "1" is a user, whose page the row opens. */
public class UserListItem {

    public String dataType;
    public Userinfo userInfo;

    public UserListItem(String dataType, Userinfo userInfo) {
        this.dataType = dataType;
        this.userInfo = userInfo;
    }
}
