/*
 * Binds the certification button and the activity image view onto the certification screen.
 * Debounced button clicks go to the no-argument onViewClicked.
 */
package com.lanririo.guimi.ui.sm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;

public class SmPerCertificationActivity_ViewBinding implements Unbinder {
  private SmPerCertificationActivity target;

  private View certificationBtnView;

  @UiThread
  public SmPerCertificationActivity_ViewBinding(final SmPerCertificationActivity target,
      View source) {
    this.target = target;

    View view;
    // The button is looked up once untyped, then cast for the field and stored so unbind can
    // remove its click listener.
    view = Utils.findRequiredView(source, R.id.certification_btn, "field 'certificationBtn' and method 'onViewClicked'");
    target.certificationBtn = Utils.castView(view, R.id.certification_btn, "field 'certificationBtn'", Button.class);
    certificationBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is not passed on, since the target's handler takes no argument.
        target.onViewClicked();
      }
    });
    target.activeView = Utils.findRequiredViewAsType(source, R.id.active_view, "field 'activeView'", XAADraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmPerCertificationActivity target = this.target;
    // Throws on a second unbind, because the first unbind cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.certificationBtn = null;
    target.activeView = null;

    certificationBtnView.setOnClickListener(null);
    certificationBtnView = null;
  }
}
