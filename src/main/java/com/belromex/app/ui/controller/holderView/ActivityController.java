/*
 * Keeps a static, duplicate-free list of activities so a flow that opens several pages can close
 * them all at once. Callers add each page as it opens and may remove one as it closes; finishAll
 * then finishes what is left and empties the list.
 */
package com.belromex.app.ui.controller.holderView;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录支付流程中打开的页面, 支付完成后一次关闭
 */
public class ActivityController {

    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有记录的页面并清空记录
     */
    public static void finishAll() {
        // Iterates over a copy, so an activity that calls removeActivity while finishing cannot
        // break the loop; pages already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
