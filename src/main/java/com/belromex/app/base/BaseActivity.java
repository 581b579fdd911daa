/*
 * Every screen extends this class to get three things: event-bus wiring, content built by the
 * subclass, and a set of shared helpers. The helpers cover one status dialog with delayed
 * dismissal, a drop-down menu with share and home items, activity launches with an optional slide
 * animation, and the soft keyboard. The dialog, mDialogHandler and mDismissTask work as one unit.
 * Each show or dismiss call first removes the pending task, so at most one delayed dismissal is
 * queued at any time. onDestroy undoes what the screen set up: it cancels that task, closes the
 * dialog and menu, and leaves the bus. ViewUtils wraps short toasts for the same screen.
 */
package com.belromex.app.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belromex.app.bean.ShareBean;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.ShareActivity;
import com.belromex.app.utils.BusEvent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens. onCreate registers the screen on EventBus, sets the view returned by
 * setInitView as the content and then calls initView, so initView may look up views of that
 * content. Bus events reach onEventMainThread until onDestroy.
 * <p>
 * One SweetAlertDialog (mSweetAlertDialog) serves both the loading view (showLoading/closeLoading)
 * and the short notices of showProgressDiaLog/dissMissProgressDiaLog.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * 屏幕宽度（像素），每个界面创建时更新
     */
    public static int mWidthPixels;

    /**
     * 加载框/提示框，showLoading 和 showProgressDiaLog 共用
     */
    public SweetAlertDialog mSweetAlertDialog;

    /**
     * 提示工具
     */
    protected ViewUtils mViewUtils;

    /**
     * A Handler created with no Looper argument is bound to the thread that builds the activity,
     * which is the main thread, so mDismissTask always runs there.
     */
    private Handler mDialogHandler = new Handler();

    /**
     * 右上角菜单（分享、首页）
     */
    private PopupWindow mMenuPopupWindow;

    /**
     * One shared instance, so removeCallbacks can find and cancel it. A new Runnable per call
     * could never be removed.
     */
    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each register here is paired with the unregister in onDestroy. Without that pair the bus
        // keeps delivering to, and referencing, a closed screen.
        EventBus.getDefault().register(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Static, so every screen reads the width measured by the most recently created screen. On
        // a 1080-pixel-wide display in portrait this is 1080.
        mWidthPixels = dm.widthPixels;
        mViewUtils = new ViewUtils(this);
        // setInitView is called exactly once per onCreate, and its result becomes the content view
        // before initView runs.
        setContentView(setInitView());
        initView();
    }

    /**
     * 创建界面的根视图，onCreate 把它设为内容视图
     *
     * @return
     */
    public abstract View setInitView();

    /**
     * 初始化视图，在内容视图设置之后调用
     */
    public void initView() {
    }

    /**
     * Subclasses that handle clicks override this; the base has nothing of its own to handle.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Screens that pass themselves as a list's item listener override this.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Receives every BusEvent while the screen exists. Subclasses override it and call super.
     */
    public void onEventMainThread(BusEvent event) {
    }

    /**
     * The new screens have no sliding menu, so this is null; callers check for null.
     */
    public SlidingMenu getSlidingMenu() {
        return null;
    }

    /**
     * Starts an activity of the app. With isAnim the new screen slides in.
     */
    public void startDDMActivity(Class<?> clazz, boolean isAnim) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        if (isAnim) {
            // Applied right after startActivity so that it animates this transition. The new
            // screen enters from the left while this one leaves to the right.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Opens the share sheet. image 1 offers the image targets as well; the bean goes in a Bundle
     * under ShareActivity.FLAG_SHARE_BODY.
     */
    public void shareDetail(int image, ShareBean shareBean) {
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle bundle = new Bundle();
        // The bean sits in its own Bundle, stored under the same key that the Intent extra uses.
        // The receiver therefore reads that extra as a Bundle and then takes the Serializable out
        // of it.
        bundle.putSerializable(ShareActivity.FLAG_SHARE_BODY, shareBean);
        intent.putExtra(ShareActivity.FLAG_HAS_IMAGE, image);
        intent.putExtra(ShareActivity.FLAG_SHARE_BODY, bundle);
        startActivity(intent);
    }

    /**
     * 分享，由菜单的分享项调用；有分享内容的界面重写
     */
    protected void share() {
    }

    /**
     * The view the menu drops down from. Screens that call switchMenu return their title icon.
     */
    protected View getAnchorView() {
        // Without an override the menu is placed against the decor view, which spans the whole
        // window, rather than against a title icon.
        return getWindow().getDecorView();
    }

    /**
     * Shows the menu under getAnchorView, or hides it when it is showing.
     */
    public void switchMenu() {
        // The menu is built on first use and then reused, so later calls only toggle the same
        // window.
        if (mMenuPopupWindow == null) {
            mMenuPopupWindow = createMenu();
        }
        // Because the window is focusable and outside-touchable, a touch outside closes it by
        // itself. This toggle handles explicit calls made while it shows.
        if (mMenuPopupWindow.isShowing()) {
            mMenuPopupWindow.dismiss();
        } else {
            mMenuPopupWindow.showAsDropDown(getAnchorView());
        }
    }

    /**
     * Builds the menu in code: share calls share(), home goes back to MainActivity and posts
     * event 42, which selects the home tab.
     */
    private PopupWindow createMenu() {
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        // Alpha 0xE6 is 230 of 255, about 90% opaque dark grey behind the white item text.
        menu.setBackgroundColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
        TextView shareItem = createMenuItem("分享");
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before acting, so it does not stay on top while share() or
                // the home navigation runs.
                mMenuPopupWindow.dismiss();
                share();
            }
        });
        TextView homeItem = createMenuItem("首页");
        homeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuPopupWindow.dismiss();
                MainActivity.goHome(BaseActivity.this);//回到主页
            }
        });
        menu.addView(shareItem);
        menu.addView(homeItem);

        PopupWindow popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent colour 0, is needed for outside touches
        // and Back to close the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Focusable lets the popup take Back presses and outside touches instead of the screen
        // beneath.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    private TextView createMenuItem(String text) {
        float density = getResources().getDisplayMetrics().density;
        TextView item = new TextView(this);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        // The bare number is in sp, the TextView default unit.
        item.setTextSize(15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is given in dp and converted to pixels. At density 3.0, left, top, right and
        // bottom become 60, 30, 90 and 30 px.
        item.setPadding((int) (20 * density), (int) (10 * density), (int) (30 * density), (int) (10 * density));
        return item;
    }

    /**
     * 显示加载框，直到 closeLoading
     */
    public void showLoading() {
        showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE, "加载中...");
    }

    /**
     * 显示加载框，最多 time 毫秒后自动关闭
     */
    public void showLoading(long time) {
        // The order matters. showProgressDiaLog cancels any pending dismiss, so the timed dismiss
        // has to be scheduled after it. For example, showLoading(3000) closes the dialog 3000 ms
        // later unless closeLoading or another show call comes first.
        showLoading();
        dissMissProgressDiaLog(time);
    }

    /**
     * 关闭加载框; 网络回调在自己的线程上调用, 关闭放到 UI 线程
     */
    public void closeLoading() {
        // runOnUiThread runs the task immediately when already on the main thread and posts it
        // otherwise, so the dialog is touched only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissMissProgressDiaLog();
            }
        });
    }

    /**
     * Shows the dialog as alertType (a SweetAlertDialog type, e.g. 5 progress, 2 success, 1
     * error) with the title; a null title shows none. When the dialog is already
     * showing it only changes type and title, so repeated calls update one dialog. A dismiss
     * scheduled earlier is cancelled.
     */
    public void showProgressDiaLog(int alertType, String title) {
        // Cancelling first keeps an earlier timed dismiss from closing this new notice. For
        // example, showLoading(5000) followed one second later by a success notice leaves the
        // notice up.
        mDialogHandler.removeCallbacks(mDismissTask);
        if (mSweetAlertDialog == null) {
            mSweetAlertDialog = new SweetAlertDialog(this, alertType);
        } else if (mSweetAlertDialog.getAlerType() != alertType) {
            mSweetAlertDialog.changeAlertType(alertType);
        }
        mSweetAlertDialog.setTitleText(title == null ? "" : title);
        // The dialog is not shown a second time, and not shown for a screen that is already
        // finishing.
        if (!mSweetAlertDialog.isShowing() && !isFinishing()) {
            mSweetAlertDialog.show();
        }
    }

    /**
     * Changes the type and title of the dialog that is showing, e.g. from progress to an error.
     */
    public void changeDiagLogAlertType(int alertType, String title) {
        // Does nothing until showProgressDiaLog has created the dialog. Unlike showProgressDiaLog,
        // it never shows the dialog, never cancels a pending dismiss, and passes the title through
        // unchanged, null included.
        if (mSweetAlertDialog != null) {
            mSweetAlertDialog.changeAlertType(alertType);
            mSweetAlertDialog.setTitleText(title);
        }
    }

    /**
     * 延迟 delayMillis 毫秒后关闭提示框
     */
    public void dissMissProgressDiaLog(long delayMillis) {
        // Any pending dismiss is replaced, so only the latest delay counts. Calling with 2000 and
        // then 500 closes the dialog after 500 ms.
        mDialogHandler.removeCallbacks(mDismissTask);
        mDialogHandler.postDelayed(mDismissTask, delayMillis);
    }

    /**
     * 立即关闭提示框
     */
    public void dissMissProgressDiaLog() {
        // Also cancels the timer, so a delayed dismiss cannot fire later and close a dialog shown
        // after this call.
        mDialogHandler.removeCallbacks(mDismissTask);
        dismissDialog();
    }

    private void dismissDialog() {
        // Handles a dialog that was never created or is already hidden, so the timer, closeLoading
        // and onDestroy can all call this.
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.dismiss();
        }
    }

    /**
     * 弹出软键盘
     */
    public void Showkeyboard(final EditText editText) {
        // The field is made focusable and focused first, so the input method has a focused view to
        // attach to.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Posted so the keyboard is asked for once the field is attached to the window.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is a soft request, and the system may choose not to open the
                // keyboard.
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled before the dismiss so it cannot run after the activity is gone.
        // The dialog and popup are closed so their windows do not outlive the activity.
        mDialogHandler.removeCallbacks(mDismissTask);
        dismissDialog();
        if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
            mMenuPopupWindow.dismiss();
        }
        // Unregistered before super.onDestroy, so no further events reach onEventMainThread during
        // teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 界面提示工具
     */
    public static class ViewUtils {
        /**
         * Holds the context passed in, which is the screen itself, so it lives as long as that
         * screen.
         */
        private final Context mContext;

        public ViewUtils(Context context) {
            mContext = context;
        }

        /**
         * 短时间显示提示
         */
        public void toast(String msg) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
