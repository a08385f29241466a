/*
 * Builds the intent that opens the editor for one field of a user, passing the user and a field
 * type.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.lanririo.guimi.vo.Userinfo;

/** Edits one field of a profile; type 11 is the remark name given to another user. */
public class ProfileEditActivity extends BaseActionBarActivity {

    public static Intent buildIntent(Context context, Userinfo user, int type) {
        // Casting to Parcelable makes Java pick the Parcelable overload of putExtra for the user.
        return new Intent(context, ProfileEditActivity.class).putExtra("user", (Parcelable) user).putExtra("type", type);
    }
}
