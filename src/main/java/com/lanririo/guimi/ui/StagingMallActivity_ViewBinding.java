/*
 * Binds the cart image of StagingMallActivity: the constructor finds R.id.asm_img_shopping_cart in
 * the source view as an ImageView and requires it to be there. unbind clears the field, and a
 * second unbind throws IllegalStateException.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class StagingMallActivity_ViewBinding implements Unbinder {
  private StagingMallActivity target;

  @UiThread
  public StagingMallActivity_ViewBinding(StagingMallActivity target, View source) {
    this.target = target;

    target.asmImgShoppingCart = Utils.findRequiredViewAsType(source, R.id.asm_img_shopping_cart, "field 'asmImgShoppingCart'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StagingMallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.asmImgShoppingCart = null;
  }
}
