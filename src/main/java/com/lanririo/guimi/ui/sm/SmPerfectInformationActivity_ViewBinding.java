/*
 * Butter Knife-style binder for SmPerfectInformationActivity. It finds each required view, casts
 * it into the activity's field and attaches debounced click listeners that call back into the
 * activity. unbind undoes all of it exactly once. The clickable views are also kept here so unbind
 * can detach their listeners after the activity's fields are nulled.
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
import com.lanririo.guimi.ui.sm.widget.SmChooseSexItemView;
import com.lanririo.guimi.ui.sm.widget.SmPerfectInfoItem;
import com.lanririo.guimi.ui.widget.XAADraweeView;

/**
 * Binds the avatar, the four inputs, the two sex choices and the go button. The avatar click
 * calls the no-argument onViewClicked; the others call onViewClicked(View).
 */
public class SmPerfectInformationActivity_ViewBinding implements Unbinder {
  private SmPerfectInformationActivity target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View setAvatarViewView;

  private View chooseManSexLayoutView;

  private View chooseWomenSexLayoutView;

  private View goBtnView;

  /**
   * Must run on the UI thread, once the activity's layout is set.
   */
  @UiThread
  public SmPerfectInformationActivity_ViewBinding(final SmPerfectInformationActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws with the given description if the id is missing from the layout, so a layout change
    // that drops a view fails here rather than later.
    view = Utils.findRequiredView(source, R.id.set_avatar_view, "field 'setAvatarView' and method 'onViewClicked'");
    target.setAvatarView = Utils.castView(view, R.id.set_avatar_view, "field 'setAvatarView'", XAADraweeView.class);
    setAvatarViewView = view;
    // The debounced listener passes on one click and ignores further clicks until that one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The avatar goes to the no-argument overload; the other three go to onViewClicked(View).
        target.onViewClicked();
      }
    });
    // The four input fields only get bound; they have no listeners.
    target.inviteCodeInputTxt = Utils.findRequiredViewAsType(source, R.id.invite_code_input_txt, "field 'inviteCodeInputTxt'", SmPerfectInfoItem.class);
    target.nickNameInputTxt = Utils.findRequiredViewAsType(source, R.id.nick_name_input_txt, "field 'nickNameInputTxt'", SmPerfectInfoItem.class);
    target.wxInputTxt = Utils.findRequiredViewAsType(source, R.id.wx_input_txt, "field 'wxInputTxt'", SmPerfectInfoItem.class);
    target.qqInputTxt = Utils.findRequiredViewAsType(source, R.id.qq_input_txt, "field 'qqInputTxt'", SmPerfectInfoItem.class);
    view = Utils.findRequiredView(source, R.id.choose_man_sex_layout, "field 'chooseManSexLayout' and method 'onViewClicked'");
    target.chooseManSexLayout = Utils.castView(view, R.id.choose_man_sex_layout, "field 'chooseManSexLayout'", SmChooseSexItemView.class);
    chooseManSexLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Passes the clicked view so the one handler can tell man, women and go apart by id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_women_sex_layout, "field 'chooseWomenSexLayout' and method 'onViewClicked'");
    target.chooseWomenSexLayout = Utils.castView(view, R.id.choose_women_sex_layout, "field 'chooseWomenSexLayout'", SmChooseSexItemView.class);
    chooseWomenSexLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.go_btn, "field 'goBtn' and method 'onViewClicked'");
    target.goBtn = Utils.castView(view, R.id.go_btn, "field 'goBtn'", Button.class);
    goBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SmPerfectInformationActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setAvatarView = null;
    target.inviteCodeInputTxt = null;
    target.nickNameInputTxt = null;
    target.wxInputTxt = null;
    target.qqInputTxt = null;
    target.chooseManSexLayout = null;
    target.chooseWomenSexLayout = null;
    target.goBtn = null;

    // Detaching the listeners drops their reference to the activity, which was captured in each
    // listener.
    setAvatarViewView.setOnClickListener(null);
    setAvatarViewView = null;
    chooseManSexLayoutView.setOnClickListener(null);
    chooseManSexLayoutView = null;
    chooseWomenSexLayoutView.setOnClickListener(null);
    chooseWomenSexLayoutView = null;
    goBtnView.setOnClickListener(null);
    goBtnView = null;
  }
}
