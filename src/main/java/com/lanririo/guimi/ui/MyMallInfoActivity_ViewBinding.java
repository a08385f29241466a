/*
 * Binds the views of MyMallInfoActivity: the constructor looks up each annotated view by id under
 * the given root view and stores it in the activity's matching field. unbind clears every field
 * and the stored target, so the binding can be released once. The field list here must match the
 * annotated fields and layout ids in the activity; adding, renaming or retyping a bound view means
 * changing both.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;

public class MyMallInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as cleared.
   */
  private MyMallInfoActivity target;

  /**
   * Must run on the UI thread after the layout is set, since every lookup runs against the
   * inflated view tree.
   */
  @UiThread
  public MyMallInfoActivity_ViewBinding(MyMallInfoActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the layout or
    // the view is not of the requested class, so a layout change surfaces when the screen opens.
    target.ammiImageHead = Utils.findRequiredViewAsType(source, R.id.ammi_image_head, "field 'ammiImageHead'", XAADraweeView.class);
    target.ammiTvNickname = Utils.findRequiredViewAsType(source, R.id.ammi_tv_nickname, "field 'ammiTvNickname'", TextView.class);
    target.ammiTvRealname = Utils.findRequiredViewAsType(source, R.id.ammi_tv_realname, "field 'ammiTvRealname'", TextView.class);
    target.ammiAllOrderIcon = Utils.findRequiredViewAsType(source, R.id.ammi_all_order_icon, "field 'ammiAllOrderIcon'", ImageView.class);
    target.ammiAllOrder = Utils.findRequiredViewAsType(source, R.id.ammi_all_order, "field 'ammiAllOrder'", TextView.class);
    target.ammiWaitPay = Utils.findRequiredViewAsType(source, R.id.ammi_wait_pay, "field 'ammiWaitPay'", ImageView.class);
    target.ammiLayoutWaitPay = Utils.findRequiredViewAsType(source, R.id.ammi_layout_wait_pay, "field 'ammiLayoutWaitPay'", RelativeLayout.class);
    target.ammiWaitSendGood = Utils.findRequiredViewAsType(source, R.id.ammi_wait_send_good, "field 'ammiWaitSendGood'", ImageView.class);
    target.ammiLayoutWaitSendGood = Utils.findRequiredViewAsType(source, R.id.ammi_layout_wait_send_good, "field 'ammiLayoutWaitSendGood'", RelativeLayout.class);
    target.ammiWaitReceiveGood = Utils.findRequiredViewAsType(source, R.id.ammi_wait_receive_good, "field 'ammiWaitReceiveGood'", ImageView.class);
    target.ammiLayoutWaitReceiveGood = Utils.findRequiredViewAsType(source, R.id.ammi_layout_wait_receive_good, "field 'ammiLayoutWaitReceiveGood'", RelativeLayout.class);
    target.ammiLayoutAddress = Utils.findRequiredViewAsType(source, R.id.ammi_layout_address, "field 'ammiLayoutAddress'", RelativeLayout.class);
    target.ammiTvWaitPayNum = Utils.findRequiredViewAsType(source, R.id.ammi_tv_wait_pay_num, "field 'ammiTvWaitPayNum'", TextView.class);
    target.ammiTvWaitSendGoodNum = Utils.findRequiredViewAsType(source, R.id.ammi_tv_wait_send_good_num, "field 'ammiTvWaitSendGoodNum'", TextView.class);
    target.ammiTvWaitReceiveGoodNum = Utils.findRequiredViewAsType(source, R.id.ammi_tv_wait_receive_good_num, "field 'ammiTvWaitReceiveGoodNum'", TextView.class);
    target.csAmmiLayoutUserinfo = Utils.findRequiredViewAsType(source, R.id.cs_ammi_layout_userinfo, "field 'csAmmiLayoutUserinfo'", RelativeLayout.class);
    target.ammiLayoutStaging = Utils.findRequiredViewAsType(source, R.id.ammi_layout_staging, "field 'ammiLayoutStaging'", RelativeLayout.class);
    target.ammiLayoutCustomerService = Utils.findRequiredViewAsType(source, R.id.ammi_layout_customer_service, "field 'ammiLayoutCustomerService'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be nulled first; a second unbind call then finds null and
    // throws.
    MyMallInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each view reference lets the view tree be collected even if the activity object
    // lives on.
    target.ammiImageHead = null;
    target.ammiTvNickname = null;
    target.ammiTvRealname = null;
    target.ammiAllOrderIcon = null;
    target.ammiAllOrder = null;
    target.ammiWaitPay = null;
    target.ammiLayoutWaitPay = null;
    target.ammiWaitSendGood = null;
    target.ammiLayoutWaitSendGood = null;
    target.ammiWaitReceiveGood = null;
    target.ammiLayoutWaitReceiveGood = null;
    target.ammiLayoutAddress = null;
    target.ammiTvWaitPayNum = null;
    target.ammiTvWaitSendGoodNum = null;
    target.ammiTvWaitReceiveGoodNum = null;
    target.csAmmiLayoutUserinfo = null;
    target.ammiLayoutStaging = null;
    target.ammiLayoutCustomerService = null;
  }
}
