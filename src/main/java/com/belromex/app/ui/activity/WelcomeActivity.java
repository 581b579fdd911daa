/*
 * Start-up screen that picks between a first-run guide and the main screen, and starts background
 * work. setInitView inflates the layout and calls init. init reads a SharedPreferences flag: on a
 * first launch it puts the first guide fragment into the splash container, otherwise it calls
 * toMain at once. It then starts DeviceService and two threads that load address data from assets,
 * request hot-merchant data and fetch the cart count. toMain clears the flag, so the guide shows
 * only until toMain has run once.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.model.AssetFileManager;
import com.belromex.app.model.ShopCartManager;
import com.belromex.app.model.StoreManager;
import com.belromex.app.service.DeviceService;
import com.belromex.app.ui.fragment.SplashFragemnt1;
import com.belromex.app.ui.fragment.SplashFragemnt2;
import com.belromex.app.utils.SPUtils;

public class WelcomeActivity extends BaseActivity {
    static Handler mHandler = new Handler();
    private FrameLayout mRootView;
    /**
     * 新手引导页标记
     */
    public static String FIRST_LAUNCH = "first_Launch";
    /**
     * fragment 管理器
     */
    private FragmentManager mSupportFragmentManager;

    @Override
    public View setInitView() {
        mRootView = (FrameLayout) View.inflate(this, R.layout.activity_welcome, null);
        // On later launches init already starts MainActivity and finishes this activity here, yet
        // the service and the threads below are still started.
        init();
        getDeviceToken();
        getAddressDataThread();
        return mRootView;
    }

    private void getDeviceToken() {
        Intent intent = new Intent(WelcomeActivity.this, DeviceService.class);
        startService(intent);
    }

    private void doWork() {
        init();
    }

    /*
        获取城市数据
     */
    public void getAddressDataThread() {
        // Neither thread reports back to this activity; their results go only into the managers
        // they call.
        new Thread() {
            @Override
            public void run() {
                AssetFileManager.getInstance().getAddressData(SysApplication.getContext());
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                StoreManager.getInstance().getHotMerchantCondRequest();
                ShopCartManager shopCartManager = ShopCartManager.getInstance(SysApplication.getContext(), new SysApplication().getInstance());
                shopCartManager.getSaleCartCount();
            }
        }.start();

    }


    private void init() {
        //读取SharedPreferences中需要的数据
        boolean isFirst = (boolean) SPUtils.get(this, FIRST_LAUNCH, true);
        //判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
        if (isFirst) {
            // The fragment manager is assigned only in this branch, so toSplash2 works only after
            // a first-launch init.
            mSupportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mSupportFragmentManager.beginTransaction();
            SplashFragemnt1 fragment = new SplashFragemnt1();
            fragmentTransaction.replace(R.id.splash_container, fragment);
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved, unlike the plain commit used in toSplash2.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            toMain();
        }
    }

    public void toSplash2() {
        FragmentTransaction fragmentTransaction = mSupportFragmentManager.beginTransaction();
        SplashFragemnt2 fragment = new SplashFragemnt2();
        fragmentTransaction.replace(R.id.splash_container, fragment);
        // commit throws IllegalStateException if it is called after the activity has saved its
        // state.
        fragmentTransaction.commit();
    }

    public void toMain() {
        boolean isFirst = (boolean) SPUtils.get(this, FIRST_LAUNCH, true);
        // The flag is written only once, so later calls skip the preference write.
        if (isFirst){
            SPUtils.put(this, FIRST_LAUNCH, false);
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the welcome screen, so pressing back from MainActivity does not return
        // here.
        finish();
    }

}
