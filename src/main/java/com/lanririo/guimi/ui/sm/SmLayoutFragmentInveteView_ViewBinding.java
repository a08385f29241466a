/*
 * Binds the invite view's three child views by id onto its fields, and clears them again in
 * unbind.
 */
package com.lanririo.guimi.ui.sm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.sm.widget.SmItemMyFragmentInviteView;

public class SmLayoutFragmentInveteView_ViewBinding implements Unbinder {
  private SmLayoutFragmentInveteView target;

  @UiThread
  public SmLayoutFragmentInveteView_ViewBinding(SmLayoutFragmentInveteView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is absent or the view has another type,
    // rather than leaving a null field.
    target.inviteCode = Utils.findRequiredViewAsType(source, R.id.invite_code, "field 'inviteCode'", TextView.class);
    target.layoutOneLevelInvite = Utils.findRequiredViewAsType(source, R.id.layout_one_level_invite, "field 'layoutOneLevelInvite'", SmItemMyFragmentInviteView.class);
    target.layoutTowLevelInvite = Utils.findRequiredViewAsType(source, R.id.layout_tow_level_invite, "field 'layoutTowLevelInvite'", SmItemMyFragmentInviteView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmLayoutFragmentInveteView target = this.target;
    // unbind works once: target is nulled here, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inviteCode = null;
    target.layoutOneLevelInvite = null;
    target.layoutTowLevelInvite = null;
  }
}
