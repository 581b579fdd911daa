/*
 * Shows the user's parcels under four bottom tabs (all, to send, awaiting dispatch, sent), each a
 * fragment in fl_packages_container. It follows the same status-driven flow as the order screen:
 * status comes from the STATE extra or a tab click. switchState resets the tabs, highlights one
 * and sets the title, and in one transaction hides every fragment and shows or lazily adds the
 * chosen one by tag. A badge shows RedPointCountManager.redPointParcelCount when the view is
 * built. Bus events of type 82 and 84 move the screen to another tab, and type 84 also passes a
 * parcel from the to-send fragment onward.
 */
package com.belromex.app.ui.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.RedPointCountManager;
import com.belromex.app.ui.fragment.mypackage.PackageAll;
import com.belromex.app.ui.fragment.mypackage.PackageDelivered;
import com.belromex.app.ui.fragment.mypackage.PackageToSendNow;
import com.belromex.app.ui.fragment.mypackage.PackageWaitSending;
import com.belromex.app.utils.BusEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import cynonor.CsBase;
import cynonor.CsParcel;

public class MyPackageActivity extends BaseActivity {

    /**
     * Intent extra key holding one of the STATUS_* values; absent means STATUS_ALL.
     */
    public static final String STATE = "state";
    private static final String TAG = "MyPackageActivity";

    /**
     * Tab ids stored in status; switchState, getFragment and the type-82 handler's int parameter
     * compare against them.
     */
    public static final int STATUS_ALL = 0;
    public static final int STATUS_TO_SEND = 1;
    public static final int STATUS_WAIT_FOR_SENDING = 2;
    public static final int STATUS_SENDED = 3;

    /**
     * Fragment tags: ALL holds PackageAll, TO_SEND PackageToSendNow, WAIT_SEND PackageWaitSending,
     * SENDED PackageDelivered. Looking these up by tag keeps one instance per tab, including ones
     * restored after recreation.
     */
    private static String TO_SEND = "to_send";
    private static String WAIT_SEND = "wait_send";
    private static String SENDED = "sended";
    private static String ALL = "all";
    public static String FORM1TO2 = "FORM1TO2";


    //控件
    private ImageView leftIv;
    private ImageView rightIv;
    private TextView leftTv;
    private TextView centerTv;
    private TextView rigthTv;
    private TextView redPoint;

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

    private FrameLayout mContainer;

    //变量
    private FragmentManager mFragmentManager;
    /**
     * Current tab. A value outside 0–3 leaves every tab unhighlighted and commits no fragment
     * change.
     */
    private int status = STATUS_ALL;
    private List<cynonor.CsParcel.Parcel> mParcelsList;
    private List<cynonor.CsBase.PairIntStr> mParcelVsUrlsList;
    private String allStr = "/app/myParcel";
    private String str = "";

    @Override
    public View setInitView() {
        View view = View.inflate(MyPackageActivity.this, R.layout.activity_my_package, null);
        // Read before switchState at the end of this method.
        status = getIntent().getIntExtra(STATE, STATUS_ALL);

        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rigthTv = (TextView) view.findViewById(R.id.tv_right);
        redPoint = (TextView) view.findViewById(R.id.tv_red_point);

        mContainer = (FrameLayout) view.findViewById(R.id.fl_packages_container);

        rightIv.setVisibility(View.GONE);
        rigthTv.setVisibility(View.GONE);
        leftIv.setOnClickListener(onClickListener);
        leftTv.setOnClickListener(onClickListener);
        // The left label shows no text, yet it and the back arrow still act as back through
        // onClickListener.
        leftTv.setText("");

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

        // Must be assigned before switchState below, which begins a transaction on it.
        mFragmentManager = getSupportFragmentManager();

        // A zero count hides the badge with GONE; otherwise a count of 4 shows as "4". The badge
        // is set only here and is not refreshed later in this class.
        if (RedPointCountManager.redPointParcelCount == 0) {
            redPoint.setVisibility(View.GONE);
        } else {
            redPoint.setVisibility(View.VISIBLE);
            redPoint.setText(RedPointCountManager.redPointParcelCount + "");
        }

        switchState();

        return view;
    }

    /**
     * Each tab click sets status to its STATUS_* constant and calls switchState.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gotoSendLayout:
                    status = STATUS_TO_SEND;
                    switchState();
                    break;
                case R.id.waitingForSendLayout:
                    status = STATUS_WAIT_FOR_SENDING;
                    switchState();
                    break;
                case R.id.sendedLayout:
                    status = STATUS_SENDED;
                    switchState();
                    break;
                case R.id.allLayout:
                    status = STATUS_ALL;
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

    private void reset() {
        // Resolves black_33 once and gives it to all four labels along with the unselected icons,
        // so switchState only has to highlight one tab.
        int color33 = getResources().getColor(R.color.black_33);
        sendedTv.setTextColor(color33);
        sendedIv.setImageResource(R.mipmap.sended);
        waitSendTv.setTextColor(color33);
        waitSendIv.setImageResource(R.mipmap.tosend);
        toSendTv.setTextColor(color33);
        toSendIv.setImageResource(R.mipmap.packages);
        allTv.setTextColor(color33);
        allIv.setImageResource(R.mipmap.shape2);
    }

    /**
     * Example: status STATUS_SENDED with no fragment tagged sended yet. Tabs are reset, the sent
     * tab turns red and the title becomes 已发货. Attached fragments are hidden, then a
     * PackageDelivered is added under SENDED and shown. commitAllowingStateLoss does not throw
     * after the state is saved, but the change can be lost on restore.
     */
    private void switchState() {
        reset();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        switch (status) {
            case STATUS_ALL:
                allTv.setTextColor(Color.RED);
                allIv.setImageResource(R.mipmap.shape);
                centerTv.setText("全部");
                commintFragment(transaction);
                break;
            case STATUS_TO_SEND:
                toSendTv.setTextColor(Color.RED);
                toSendIv.setImageResource(R.mipmap.all_r);
                centerTv.setText("去发货");
                commintFragment(transaction);
                break;
            case STATUS_WAIT_FOR_SENDING:
                waitSendTv.setTextColor(Color.RED);
                waitSendIv.setImageResource(R.mipmap.store_r);
                centerTv.setText("待出库");
                commintFragment(transaction);
                break;
            case STATUS_SENDED:
                sendedTv.setTextColor(Color.RED);
                sendedIv.setImageResource(R.mipmap.sended_r);
                centerTv.setText("已发货");
                commintFragment(transaction);
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    private void commintFragment(FragmentTransaction transaction) {
        // Fragments already attached are hidden before getFragment may queue an add. This is
        // reached only for status 0–3, so the fragment passed to show is never null.
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (fragments != null)
            for (Fragment frg : fragments) {
                transaction.hide(frg);
            }
        transaction.show(getFragment(transaction));
    }

    /**
     * Finds the fragment for status by tag. If there is none, it creates one and queues an add
     * into fl_packages_container on the caller's transaction. Returns null for a status outside
     * 0–3.
     */
    private Fragment getFragment(FragmentTransaction transaction) {
        Fragment fragment = null;
        switch (status) {
            case STATUS_ALL:
                fragment = mFragmentManager.findFragmentByTag(ALL);
                if (null == fragment) {
                    fragment = new PackageAll();
                    transaction.add(R.id.fl_packages_container, fragment, ALL);
                }
                break;
            case STATUS_TO_SEND:
                fragment = mFragmentManager.findFragmentByTag(TO_SEND);
                if (null == fragment) {
                    fragment = new PackageToSendNow();
                    transaction.add(R.id.fl_packages_container, fragment, TO_SEND);
                }
                break;
            case STATUS_WAIT_FOR_SENDING:
                fragment = mFragmentManager.findFragmentByTag(WAIT_SEND);
                if (null == fragment) {
                    fragment = new PackageWaitSending();
                    transaction.add(R.id.fl_packages_container, fragment, WAIT_SEND);
                }
                break;
            case STATUS_SENDED:
                fragment = mFragmentManager.findFragmentByTag(SENDED);
                if (null == fragment) {
                    fragment = new PackageDelivered();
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
        // The super call passes every event to BaseActivity before this class reacts to types 82
        // and 84.
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 82:
                // For type 82 the int parameter picks the move. STATUS_TO_SEND switches to the all
                // tab and STATUS_WAIT_FOR_SENDING to the to-send tab; both set the static
                // PackageToSendNow.mNeedRefresh flag before switching. Other values do nothing.
                switch (event.getIntParam()) {
                    case STATUS_TO_SEND:
                        status = STATUS_ALL;
                        PackageToSendNow fragment = (PackageToSendNow) mFragmentManager.findFragmentByTag(ALL);
                        PackageToSendNow.mNeedRefresh = true;
                        switchState();
                        break;
                    case STATUS_WAIT_FOR_SENDING:
                        status = STATUS_TO_SEND;
                        PackageToSendNow fragment2 = (PackageToSendNow) mFragmentManager.findFragmentByTag(TO_SEND);
                        PackageToSendNow.mNeedRefresh = true;
                        switchState();
                        break;
                    default:
                        break;
                }
                break;

        }
        switch (event.getType()) {
            case 84:
                // For type 84, parcel and pairIntStr stay null when no fragment is tagged TO_SEND.
                // Otherwise they are the first key of the map that fragment's getItem returns for
                // the event's long parameter, and that key's value.
                CsParcel.Parcel parcel = null;
                CsBase.PairIntStr pairIntStr = null;
                PackageToSendNow mChildFragment = (PackageToSendNow) mFragmentManager.findFragmentByTag(TO_SEND);
                ArrayMap<CsParcel.Parcel, CsBase.PairIntStr> map;
                if (mChildFragment != null) {
                    map = mChildFragment.getItem(event.getmLongParam());
                    Set<CsParcel.Parcel> set = map.keySet();
                    Iterator<CsParcel.Parcel> iterator = set.iterator();
                    parcel = iterator.next();
                    pairIntStr = map.get(parcel);
                }
                // The to-send tab is shown before the hand-off. switchState's commit is scheduled
                // rather than run at once, so the lookup below finds only a fragment that was
                // added before this event; putData is skipped when none is found.
                status = MyPackageActivity.STATUS_TO_SEND;
                switchState();
                PackageToSendNow toSendNow = (PackageToSendNow) mFragmentManager.findFragmentByTag(WAIT_SEND);
                if (toSendNow != null) {
                    toSendNow.putData(parcel,pairIntStr);
                }

                break;
        }
    }

}
