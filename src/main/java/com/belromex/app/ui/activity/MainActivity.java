/*
 * Hosts five tab fragments in one container and switches among them from a bottom radio group or
 * from bus events. initView binds views, builds the fragment list (reusing any fragment the
 * manager restored under tags "0" to "4"), attaches the check listener, checks the home button,
 * and runs the storage-permission check that leads to the update lookup. switchFrag posts a
 * runnable that adds the selected fragment if needed, shows it and hides the rest. It is guarded
 * by the isInSwithch flag and reads mFrragmentIndex only when the runnable runs. Event types 42,
 * 93 and 70 select tabs 0, 3 and 1, and type 36 updates the cart badge.
 */
package com.belromex.app.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.base.SysApplication;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.AssetFileManager;
import com.belromex.app.model.download.UpdateManager;
import com.belromex.app.service.DeviceService;
import com.belromex.app.ui.fragment.CrowdListFragment;
import com.belromex.app.ui.fragment.HomeFragment04;
import com.belromex.app.ui.fragment.MeFragment;
import com.belromex.app.ui.fragment.SelectedFragmeng;
import com.belromex.app.ui.fragment.StoreFragment;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.NoteRadioGroup;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends BaseActivity {
    private static final String TAG_FOR_HOMEFRAGMENT = "homefrgment";
    /**
     * Index into mFragmentLists and also the tag string the fragment is added under: 0 home, 1
     * store, 2 selected, 3 crowd list, 4 me.
     */
    private int mFrragmentIndex = 0;
    private FragmentManager mFragmentManager;
    /**
     * Order is fixed by initData so that each position equals the fragment's tag.
     */
    private List<BaseFragment> mFragmentLists;
    @Bind(R.id.rb_home)
    RadioButton mRbHome;
    @Bind(R.id.rb_store)
    RadioButton mRbStore;
    @Bind(R.id.rb_select)
    RadioButton mRbSelect;
    @Bind(R.id.rb_cart)
    RadioButton mRbCart;
    @Bind(R.id.tv_red_point)
    TextView mTvRedPoint;
    @Bind(R.id.fl_cart)
    FrameLayout mFlCart;
    @Bind(R.id.rb_me)
    RadioButton mRbMe;
    @Bind(R.id.rbg_home_fragment)
    NoteRadioGroup mRbgHomeFragment;
    @Bind(R.id.container)
    FrameLayout mContainer;
    @Bind(R.id.rb_new_spell)
    RadioButton mRbSpell;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_main, null);
        return view;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        // Created before initData and the first tab switch, so the dialog exists by the time any
        // later callback runs.
        mSweetAlertDialog = new SweetAlertDialog(this);
        initData();
        initListener();
        mRbgHomeFragment.check(R.id.rb_home);

        AccountManager.getInstance().getSession(this);

        // If WRITE_EXTERNAL_STORAGE is already granted, update runs at once. Otherwise the system
        // prompt is shown, and update runs from onRequestPermissionsResult only after a grant.
        MainActivityPermissionsDispatcher.updateWithPermissionCheck(this);


    }

    private void initListener() {
        // Maps each button id to its list index. An id with no case here, such as rb_cart, leaves
        // the previous index in place, so switchFrag reshows the current tab.
        mRbgHomeFragment.setOnCheckedChangeListener(new NoteRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NoteRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        mFrragmentIndex = 0;
                        break;
                    case R.id.rb_select:
                        mFrragmentIndex = 2;
                        break;
                    case R.id.rb_store:
                        mFrragmentIndex = 1;
                        break;
                    case R.id.rb_new_spell:
                        mFrragmentIndex = 3;
                        break;
                    case R.id.rb_me:
                        mFrragmentIndex = 4;
                        break;
                }
                switchFrag();
            }
        });
    }

    /**
     * True from the moment a switch is posted until its transaction commits. Calls arriving in
     * that window are dropped, but because the runnable reads mFrragmentIndex when it runs, an
     * index set in the meantime is still honoured.
     */
    boolean isInSwithch;
    /**
     * Static, so one handler is shared by every instance for tab switches and the back-press
     * reset.
     */
    static Handler handler = new Handler();

    /**
     * Posting with a zero delay defers the fragment transaction until the current listener or
     * event callback has returned.
     */
    private synchronized void switchFrag() {
        if (!isInSwithch) {
            isInSwithch = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("switch", "switch fragmet");
                    mFragmentManager = getSupportFragmentManager();
                    // Looks up by tag first, so a fragment the manager re-created after a restart
                    // is used rather than the list's copy.
                    BaseFragment fragmentByTag  = (BaseFragment) mFragmentManager
                            .findFragmentByTag(mFrragmentIndex + "");
                     if(fragmentByTag==null){
                         fragmentByTag=mFragmentLists.get(mFrragmentIndex);
                     }
                    FragmentTransaction transaction = mFragmentManager
                            .beginTransaction();
                    // First display of a tab: add it under its index tag, then show only the
                    // selected entry and hide every other list entry.
                    if (!fragmentByTag.isAdded()) {
                      transaction.add(R.id.container,  fragmentByTag,mFrragmentIndex + "");
                        for (int i = 0; i < mFragmentLists.size(); i++) {
                            if (i == mFrragmentIndex) {
                                transaction.show((Fragment)mFragmentLists.get(i));
                            } else {
                                transaction.hide((Fragment)mFragmentLists.get(i));
                            }
                        }
                    } else {
                        for (int i = 0; i < mFragmentLists.size(); i++) {
                            if (i == mFrragmentIndex) {
                                BaseFragment fragment = mFragmentLists.get(i);
                                // Position 3 always holds the CrowdListFragment built in initData,
                                // so the cast holds. Re-showing that tab refreshes it each time.
                                if (i==3){
                                    ((CrowdListFragment) fragment).refresh();
                                }
                                // 参团拼团需要刷新

                                transaction.show(fragment);
                            } else {
                                transaction.hide((Fragment)mFragmentLists.get(i));
                            }
                        }
                    }
                    // Allowing state loss lets a switch triggered after onSaveInstanceState go
                    // through instead of throwing; that change is not kept if the activity is
                    // later restored.
                    transaction.commitAllowingStateLoss();
                    // Cleared inside the runnable, after the commit, so the guard covers the whole
                    // pending switch.
                    isInSwithch = false;
                }
            }, 0);
        }

    }

    /**
     * Builds the list in index order. The order must match the tags used by restoredOr and the
     * index mapping in the check listener.
     */
    private void initData() {
        mFragmentLists = new ArrayList<>();
        mFragmentLists.add(restoredOr(0, new HomeFragment04()));
        mFragmentLists.add(restoredOr(1, new StoreFragment()));
         mFragmentLists.add(restoredOr(2, new SelectedFragmeng()));
        mFragmentLists.add(restoredOr(3, new CrowdListFragment()));
        mFragmentLists.add(restoredOr(4, new MeFragment()));

        // Loads address data from assets off the main thread so that first layout is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetFileManager.getInstance().getAddressData(SysApplication.getContext());
            }
        }) {
        }.start();

    }

    /** Returns the fragment the manager restored under this index tag, or the given new one. */
    private BaseFragment restoredOr(int index, BaseFragment fresh) {
        BaseFragment restored = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag(index + "");
        return restored != null ? restored : fresh;
    }

    public MainActivity getMainActivity() {
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        String device_token = SPUtils.getString(this, DeviceService.DEVICE_TOKEN, "");
        AccountManager instance = AccountManager.getInstance();
        // An empty stored token means none has been saved yet, so nothing is sent.
        if(!"".equals(device_token) && AccountManager.isLogin){ //登录了，就传设备token给后台
            instance.setPushInfo(this, device_token);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Brings MainActivity forward on its home tab, closing the screens above it. */
    public static void goHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        // The bus event is what selects the home tab; onEventMainThread maps type 42 to index 0.
        EventBus.getDefault().post(new BusEvent(42, null));
    }

    /**
     * For each tab event, the radio child at position mFrragmentIndex is checked, which assumes
     * the group's children are laid out in tab order: 93 gives index 3, so child 3 is checked.
     */
    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        LogUtils.e(event.getType() + "");
        if (event.getType() == 42) {
            mFrragmentIndex = 0;
            switchFrag();
            RadioButton child = (RadioButton) mRbgHomeFragment
                    .getChildAt(mFrragmentIndex);
            child.setChecked(true);
        }
        if (event.getType() == 93) {
            mFrragmentIndex = 3;
            switchFrag();
            RadioButton child = (RadioButton) mRbgHomeFragment
                    .getChildAt(mFrragmentIndex);
            child.setChecked(true);
        }
        if (event.getType() == 70) {
            mFrragmentIndex = 1;
            switchFrag();
            RadioButton child = (RadioButton) mRbgHomeFragment
                    .getChildAt(mFrragmentIndex);
            child.setChecked(true);
        }
        // Type 36 carries the cart quantity. A count above zero is shown on the badge, zero or
        // less hides it, and the value is stored in SysApplication either way.
        if (event.getType() == 36) {
            Log.d("Main", "----------------count: " + event.getIntParam());
            int count = event.getIntParam();
            if (count > 0) {
                mTvRedPoint.setText(event.getIntParam() + "");
                mTvRedPoint.setVisibility(View.VISIBLE);
            } else {
                mTvRedPoint.setVisibility(View.GONE);
            }
            SysApplication application = (SysApplication) getApplication();
            SysApplication.setQtyCount(count);

        }
    }

    /**
     * Presses counted within the current two-second window; reset to 0 by the posted runnable.
     */
    int mBackPressedCount;
    private SweetAlertDialog mSweetAlertDialog;

    /**
     * First press shows a toast and counts 1. A second press before the reset calls super and
     * leaves. Example: press at 0 s, press at 1.5 s exits; press at 0 s, press at 2.5 s only
     * toasts again. Every press schedules its own reset 2000 ms later.
     */
    @Override
    public void onBackPressed() {
        Log.d("MainActivity", "------------mFrragmentIndex: " + mFrragmentIndex);
        closeLoading();
        // A second press within two seconds leaves the activity
        if (mBackPressedCount >= 1) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.String_back_toast), Toast.LENGTH_SHORT).show();
            mBackPressedCount++;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBackPressedCount = 0;
            }
        }, 2000);
    }
    public int getFrragmentIndex() {
        return mFrragmentIndex;
    }

    /*
    检测更新
     */

    /**
     * 请求读写权限
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void update() {
        new UpdateManager().getNewVersion(this,1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result on so that a grant for the update request code runs update.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(MainActivity.this,requestCode,grantResults);
    }
}
