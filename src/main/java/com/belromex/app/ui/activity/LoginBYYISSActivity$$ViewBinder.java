/*
 * Binds the login screen's views into the activity's fields and connects its clicks to the
 * activity. bind looks up each id in source, casts the view to the field's widget type and stores
 * it on target. Four of the views (iv_left, tv_right, rl_for_login_choose_location and tv_login)
 * also get a click listener that forwards to target.onClick, which tells them apart by id. unbind
 * only clears the fields, so it comes after bind and leaves the listeners on the views.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belromex.app.R;

/**
 * The bound on T ties this binder to the login activity, so the fields and onClick used below are
 * checked at compile time. Those fields have package access on that class, which is why this
 * binder is in the same package.
 */
public class LoginBYYISSActivity$$ViewBinder<T extends com.belromex.app.ui.activity.LoginBYYISSActivity>
  implements ButterKnife.ViewBinder<T>
{
  /**
   * Each findRequiredView throws if its id is absent from source, so a layout missing any of these
   * fourteen ids fails here instead of leaving a field null.
   */
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    // The description string only appears in the error message when the view is missing or of the
    // wrong type. The local view is reused for every lookup that follows.
    View view = (View)finder.findRequiredView(source, R.id.iv_left, "field 'mIvLeft' and method 'onClick'");
    target.mIvLeft = ((ImageView)finder.castView(view, R.id.iv_left, "field 'mIvLeft'"));
    // ButterKnife's debouncing listener drops clicks that come in quick succession across its
    // listeners, so a fast double tap reaches target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = (View)finder.findRequiredView(source, R.id.tv_center, "field 'mTvCenter'");
    target.mTvCenter = ((TextView)finder.castView(view, R.id.tv_center, "field 'mTvCenter'"));
    view = (View)finder.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onClick'");
    target.mTvRight = ((TextView)finder.castView(view, R.id.tv_right, "field 'mTvRight'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = (View)finder.findRequiredView(source, R.id.tv_for_login_in_rl_01, "field 'mTvForLoginInRl01'");
    target.mTvForLoginInRl01 = ((TextView)finder.castView(view, R.id.tv_for_login_in_rl_01, "field 'mTvForLoginInRl01'"));
    view = (View)finder.findRequiredView(source, R.id.tv_for_login_location, "field 'mTvForLoginLocation'");
    target.mTvForLoginLocation = ((TextView)finder.castView(view, R.id.tv_for_login_location, "field 'mTvForLoginLocation'"));
    view = (View)finder.findRequiredView(source, R.id.rl_for_login_choose_location, "field 'mRlForLoginChooseLocation' and method 'onClick'");
    target.mRlForLoginChooseLocation = ((RelativeLayout)finder.castView(view, R.id.rl_for_login_choose_location, "field 'mRlForLoginChooseLocation'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = (View)finder.findRequiredView(source, R.id.tv_for_login_in_rl_02, "field 'mTvForLoginInRl02'");
    target.mTvForLoginInRl02 = ((TextView)finder.castView(view, R.id.tv_for_login_in_rl_02, "field 'mTvForLoginInRl02'"));
    view = (View)finder.findRequiredView(source, R.id.ed_for_login_phone_number, "field 'mEdForLoginPhoneNumber'");
    target.mEdForLoginPhoneNumber = ((EditText)finder.castView(view, R.id.ed_for_login_phone_number, "field 'mEdForLoginPhoneNumber'"));
    view = (View)finder.findRequiredView(source, R.id.tv_for_login_in_rl_03, "field 'mTvForLoginInRl03'");
    target.mTvForLoginInRl03 = ((TextView)finder.castView(view, R.id.tv_for_login_in_rl_03, "field 'mTvForLoginInRl03'"));
    view = (View)finder.findRequiredView(source, R.id.ed_for_login_pwd, "field 'mEdForLoginPwd'");
    target.mEdForLoginPwd = ((EditText)finder.castView(view, R.id.ed_for_login_pwd, "field 'mEdForLoginPwd'"));
    view = (View)finder.findRequiredView(source, R.id.tv_login, "field 'mTvLogin' and method 'onClick'");
    // tv_login is cast to Button although its id reads like a text view; castView throws if the
    // inflated widget is not a Button.
    target.mTvLogin = ((Button)finder.castView(view, R.id.tv_login, "field 'mTvLogin'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = (View)finder.findRequiredView(source, R.id.tv_for_login_forgetpwd, "field 'mTvForLoginForgetpwd'");
    target.mTvForLoginForgetpwd = ((TextView)finder.castView(view, R.id.tv_for_login_forgetpwd, "field 'mTvForLoginForgetpwd'"));
    // tv_left and iv_right get no listener because the activity only changes their visibility.
    view = (View)finder.findRequiredView(source, R.id.tv_left, "field 'mTvLeft'");
    target.mTvLeft = ((TextView)finder.castView(view, R.id.tv_left, "field 'mTvLeft'"));
    view = (View)finder.findRequiredView(source, R.id.iv_right, "field 'mIvRight'");
    target.mIvRight = ((ImageView)finder.castView(view, R.id.iv_right, "field 'mIvRight'"));
  }

  /**
   * Clears every field that bind set so the activity stops holding the views; the click listeners
   * set on the views are not removed.
   */
  public void unbind(T target)
  {
    target.mIvLeft = null;
    target.mTvCenter = null;
    target.mTvRight = null;
    target.mTvForLoginInRl01 = null;
    target.mTvForLoginLocation = null;
    target.mRlForLoginChooseLocation = null;
    target.mTvForLoginInRl02 = null;
    target.mEdForLoginPhoneNumber = null;
    target.mTvForLoginInRl03 = null;
    target.mEdForLoginPwd = null;
    target.mTvLogin = null;
    target.mTvForLoginForgetpwd = null;
    target.mTvLeft = null;
    target.mIvRight = null;
  }
}
