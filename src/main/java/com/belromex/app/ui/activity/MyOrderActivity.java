/*
 * Shows the user's orders under four bottom tabs (all, to pay, paid, canceled), each backed by its
 * own order fragment in fl_packages_container. The int field status picks the tab: it starts from
 * the STATE intent extra and changes on tab clicks, and each change goes through switchState.
 * switchState resets the tab styling, highlights the chosen tab and sets the title. In one
 * transaction it also hides every attached fragment and shows the chosen one, adding it under a
 * fixed tag the first time. A badge shows RedPointCountManager.redPointOrderCount when the view is
 * built and again on each type-50 bus event.
 */
package com.belromex.app.ui.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.RedPointCountManager;
import com.belromex.app.ui.fragment.myorder.OrderAll;
import com.belromex.app.ui.fragment.myorder.OrderCanceled;
import com.belromex.app.ui.fragment.myorder.OrderPanding;
import com.belromex.app.ui.fragment.myorder.OrderPayed;
import com.belromex.app.utils.BusEvent;
import com.socks.library.KLog;

import java.util.List;

public class MyOrderActivity extends BaseActivity {
    /**
     * Intent extra key for the starting tab: 0 all, 1 to pay, 2 paid, 3 canceled; when the extra
     * is absent the screen opens on 0.
     */
    public static final String STATE = "state";
    private static final String TAG = "MyOrderActivity";
    /**
     * Fragment tags: TO_SEND tags OrderPanding (status 1), WAIT_SEND OrderPayed (2), SENDED
     * OrderCanceled (3) and ALL OrderAll (0). Lookups by tag keep one instance per tab, including
     * one the FragmentManager restored after recreation.
     */
    private static String TO_SEND = "to_send";
    private static String WAIT_SEND = "wait_send";
    private static String SENDED = "sended";
    private static String ALL = "all";

    //控件
    private ImageView leftIv;
    private ImageView rightIv;
    private TextView leftTv;
    private TextView centerTv;
    private TextView rigthTv;

    //下方菜单
    private RelativeLayout toSendLayout;
    private RelativeLayout waitForSendingLayout;
    private RelativeLayout sendedLayout;
    private RelativeLayout allLayout;
    private TextView toSendTv;
    private ImageView toSendIv;
    private TextView waitSendTv;
    private ImageView waitSendIv;
    private TextView sendedTv;
    private ImageView sendedIv;
    private TextView allTv;
    private ImageView allIv;

    //变量
    private FragmentManager mFragmentManager;
    /**
     * Selected tab, 0–3. Any other value, which can only arrive through the intent extra, leaves
     * every tab unhighlighted and changes no fragment.
     */
    private int status = 0;

    /**
     * Badge for RedPointCountManager.redPointOrderCount, written here and in setOrderCount.
     */
    private TextView toPayCountTv;

    @Override
    public View setInitView() {
        View view = View.inflate(MyOrderActivity.this, R.layout.activity_my_order, null);
        // Must be read before switchState at the end of this method, which acts on it; for
        // example, extra 2 opens on the paid tab.
        status = getIntent().getIntExtra(STATE, 0);

        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rigthTv = (TextView) view.findViewById(R.id.tv_right);
        rightIv.setVisibility(View.GONE);
        rigthTv.setVisibility(View.GONE);
        leftIv.setOnClickListener(onClickListener);
        leftTv.setOnClickListener(onClickListener);
        leftTv.setText("我");
        centerTv.setText("全部订单");

        toSendLayout = (RelativeLayout) view.findViewById(R.id.gotoSendLayout);
        waitForSendingLayout = (RelativeLayout) view.findViewById(R.id.waitingForSendLayout);
        sendedLayout = (RelativeLayout) view.findViewById(R.id.sendedLayout);
        allLayout = (RelativeLayout) view.findViewById(R.id.allLayout);

        toSendIv = (ImageView) view.findViewById(R.id.gotoSendIv);
        toSendTv = (TextView) view.findViewById(R.id.gotoSendTv);
        waitSendIv = (ImageView) view.findViewById(R.id.waitingForSendIv);
        waitSendTv = (TextView) view.findViewById(R.id.waitingForSendTv);
        sendedIv = (ImageView) view.findViewById(R.id.sendedIv);
        sendedTv = (TextView) view.findViewById(R.id.sendedTv);
        allIv = (ImageView) view.findViewById(R.id.allIv);
        allTv = (TextView) view.findViewById(R.id.allTv);

        toSendLayout.setOnClickListener(onClickListener);
        waitForSendingLayout.setOnClickListener(onClickListener);
        sendedLayout.setOnClickListener(onClickListener);
        allLayout.setOnClickListener(onClickListener);

        toPayCountTv = (TextView) view.findViewById(R.id.toPayCountTV);
        // A zero count hides the badge with INVISIBLE, so it keeps its layout space; otherwise a
        // count of 3 shows as "3".
        if (RedPointCountManager.redPointOrderCount != 0) {
            toPayCountTv.setText(RedPointCountManager.redPointOrderCount + "");
            toPayCountTv.setVisibility(View.VISIBLE);
        } else {
            toPayCountTv.setVisibility(View.INVISIBLE);
        }
        // Must be assigned before switchState below, which begins a transaction on it.
        mFragmentManager = getSupportFragmentManager();
        switchState();
        return view;
    }

    /**
     * Tab clicks only set status and call switchState; the back arrow and its label both act as
     * back.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gotoSendLayout:
                    status = 1;
                    switchState();
                    break;
                case R.id.waitingForSendLayout:
                    status = 2;
                    switchState();
                    break;
                case R.id.sendedLayout:
                    status = 3;
                    switchState();
                    break;
                case R.id.allLayout:
                    status = 0;
                    switchState();
                    break;
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Puts all four tabs back to black text and plain icons, so switchState only has to highlight
     * one.
     */
    private void reset() {
        sendedTv.setTextColor(Color.BLACK);
        sendedIv.setImageResource(R.mipmap.canceled);
        waitSendTv.setTextColor(Color.BLACK);
        waitSendIv.setImageResource(R.mipmap.payed);
        toSendTv.setTextColor(Color.BLACK);
        toSendIv.setImageResource(R.mipmap.topay);
        allTv.setTextColor(Color.BLACK);
        allIv.setImageResource(R.mipmap.all_order);
    }

    @Override
    public void onResume() {
        // Asks RedPointCountManager for a fresh count on each resume; the badge itself changes
        // only when setOrderCount runs on a type-50 event.
        super.onResume();
        RedPointCountManager.getOrderCount();
    }

    /**
     * Example: status 2 with no fragment tagged wait_send yet. Tabs are reset and the paid tab is
     * highlighted. Every attached fragment is hidden, then a new OrderPayed is added under
     * WAIT_SEND and shown. A later tap on that tab finds it by tag and only hides and shows.
     */
    private void switchState() {
        Log.i(TAG, "click " + status);
        reset();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        switch (status) {
            case 0:
                allTv.setTextColor(Color.RED);
                allIv.setImageResource(R.mipmap.all_order_r);
                centerTv.setText("全部订单");
                // commintFragment is called only in the four valid cases, so getFragment never
                // returns null there; the default case commits an empty transaction.
                commintFragment(transaction);
                break;
            case 1:
                toSendTv.setTextColor(Color.RED);
                toSendIv.setImageResource(R.mipmap.waitpay_r);
                centerTv.setText("去付款");
                commintFragment(transaction);
                break;
            case 2:
                waitSendTv.setTextColor(Color.RED);
                waitSendIv.setImageResource(R.mipmap.payed_r);
                commintFragment(transaction);
                centerTv.setText("已支付");
                break;
            case 3:
                sendedTv.setTextColor(Color.RED);
                sendedIv.setImageResource(R.mipmap.canceled_r);
                commintFragment(transaction);
                centerTv.setText("已取消");
                break;
            default:
                break;
        }
        // commitAllowingStateLoss does not throw when run after the state has been saved, but such
        // a change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void commintFragment(FragmentTransaction transaction) {
        // Fragments already attached are hidden before getFragment may queue an add. The chosen
        // fragment is shown after the hides in the same transaction, so it is the one left
        // visible.
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (fragments != null)
            for (Fragment frg : fragments) {
                transaction.hide(frg);
            }
        transaction.show(getFragment(transaction));
    }

    /**
     * Finds the fragment for the current status by tag. If there is none, it creates one and
     * queues an add into fl_packages_container on the caller's transaction, which takes effect
     * only when that transaction commits. Returns null for a status outside 0–3.
     */
    private Fragment getFragment(FragmentTransaction transaction) {
        Fragment fragment = null;
        switch (status) {
            case 0:
                KLog.i(ALL);
                fragment = mFragmentManager.findFragmentByTag(ALL);
                if (null == fragment) {
                    fragment = new OrderAll();
                    transaction.add(R.id.fl_packages_container, fragment, ALL);
                }
                break;
            case 1:
                fragment = mFragmentManager.findFragmentByTag(TO_SEND);
                if (null == fragment) {
                    fragment = new OrderPanding();
                    transaction.add(R.id.fl_packages_container, fragment, TO_SEND);
                }
                break;
            case 2:
                fragment = mFragmentManager.findFragmentByTag(WAIT_SEND);
                if (null == fragment) {
                    fragment = new OrderPayed();
                    transaction.add(R.id.fl_packages_container, fragment, WAIT_SEND);
                }
                break;
            case 3:
                fragment = mFragmentManager.findFragmentByTag(SENDED);
                if (null == fragment) {
                    fragment = new OrderCanceled();
                    transaction.add(R.id.fl_packages_container, fragment, SENDED);
                }
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 50:
                setOrderCount();
                break;
        }
    }

    /**
     * Same badge rule as in setInitView: a count of 5 shows "5" and 0 makes the badge INVISIBLE.
     */
    private void setOrderCount() {
        if (RedPointCountManager.redPointOrderCount != 0) {
            toPayCountTv.setText(RedPointCountManager.redPointOrderCount + "");
            toPayCountTv.setVisibility(View.VISIBLE);
        } else {
            toPayCountTv.setVisibility(View.INVISIBLE);
        }
    }
}
