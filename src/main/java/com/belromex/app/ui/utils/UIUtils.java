/*
 * Collects UI helpers built on the application-wide Context returned by SysApplication, so
 * resource lookups work without an Activity. postTaskSafely moves work onto the main looper.
 * unregisterOnDestroy ties an EventBus subscriber to one Activity through an application-level
 * lifecycle callback that removes itself. Methods taking a Context use that context's resources
 * and display metrics instead of the application's.
 */
package com.belromex.app.ui.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belromex.app.base.SysApplication;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 和界面相关的工具方法: 全局 Context, 资源, 尺寸换算, 主线程执行
 */
public class UIUtils {

    private UIUtils() {
    }

    /**
     * 得到全局的 Context, 即 Application (SysApplication)
     */
    public static Context getContext() {
        return SysApplication.getContext();
    }

    /**
     * 从 Application 的资源里取颜色值
     */
    @SuppressWarnings("deprecation")
    public static int getColor(int resId) {
        // Resources.getColor without a theme is deprecated on newer API levels, hence the
        // suppression.
        return getContext().getResources().getColor(resId);
    }

    /**
     * 从 Application 的资源里取字符串, 带格式参数
     */
    public static String getString(int resId, Object... formatArgs) {
        // The arguments fill the resource's format specifiers; for example a string "Added to
        // %1$s" with "Trips" gives "Added to Trips".
        return getContext().getString(resId, formatArgs);
    }

    /**
     * dp 转 px, 四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds the same way as PixelUtil.dp2px but uses density directly: 3dp at density 2.75
        // gives 8.25 + 0.5, which is 8 after the cast.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 屏幕宽度, 单位 px
     */
    public static int getScreenWidthPixels(Context context) {
        // The value comes from the current display metrics, so it follows the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 当前任务栈顶 Activity 的完整类名; 取不到时返回空字符串
     */
    @SuppressWarnings("deprecation")
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        // All three empty outcomes are checked before topActivity is dereferenced.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * 当前是否在主线程
     */
    private static boolean isRunInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 在主线程执行任务: 已在主线程时直接执行, 否则交给主线程的 Handler
     */
    public static void postTaskSafely(Runnable task) {
        // On the main thread the task finishes before this method returns; from another thread it
        // runs later, so callers there must not expect its effects on return.
        if (isRunInMainThread()) {
            task.run();
        } else {
            // Each call builds a Handler on the main looper, and they all feed the one main queue,
            // so tasks posted from the same thread run in posting order.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * subscriber 在 EventBus 上的注册随 activity 销毁而结束
     */
    public static void unregisterOnDestroy(final Activity host, final Object subscriber) {
        // The callback is registered with the whole Application, so it sees every Activity being
        // destroyed and must filter for host itself.
        host.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // This is an identity check: other activities are ignored, and the callback stays
                // registered until host itself is destroyed.
                if (activity == host) {
                    // Checking first allows the subscriber to have unregistered itself earlier
                    // without the removal being repeated here.
                    if (EventBus.getDefault().isRegistered(subscriber)) {
                        EventBus.getDefault().unregister(subscriber);
                    }
                    // Removing the callback from inside itself keeps it from outliving host while
                    // still holding references to host and subscriber.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }
}
