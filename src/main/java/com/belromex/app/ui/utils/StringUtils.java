/*
 * Turns a merchant's weekly opening slots into display lines headed by an open or closed status
 * line, and compares WebView links to decide whether a new link stays on the current page. Every
 * link check first reduces both URLs with segments to the host plus path pieces and then compares
 * by position: index 0 is the host, index 1 the page kind and index 2 the id or sub-page. The
 * status line is read from resources through UIUtils, so it needs the application context.
 */
package com.belromex.app.ui.utils;

import com.belromex.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cynonor.CsBase;

/**
 * 字符串处理: 商家营业时间的显示文字, 以及旧 WebView 页面里判断链接是否留在当前页面
 */
public class StringUtils {
    /**
     * MerchantShopTime.week 的 1-7 依次是周一到周日
     */
    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * 同一个商家的几个页面 (首页, 单品, 图片, 关注者), 路径的第二段是商家 id
     */
    private static final String[] STORE_PAGES = {"bizs", "biz_items", "biz_photos", "biz_followers"};

    private StringUtils() {
    }

    /**
     * 把商家的营业时间整理成显示用的文字: 第一条是当前是否营业 (merchant_detail_business_working 或
     * merchant_detail_business_working_none), 后面每个营业时段一行, 例如 "周一 10:00-22:00"
     */
    public static List<String> handleShopTimeData(List<CsBase.MerchantShopTime> shopTimes) {
        List<String> result = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        // Calendar 的星期天是 1, 换成 1-7 = 周一到周日
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // Steps back one day inside 1-7, wrapping Monday to Sunday: today 1 gives 6 % 7 + 1 = 7,
        // and today 5 gives 10 % 7 + 1 = 4.
        int yesterday = (today + 5) % 7 + 1;
        // Minutes since midnight, the same scale toMinutes returns, so times compare as plain
        // integers.
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        boolean working = false;
        List<String> lines = new ArrayList<>();
        if (shopTimes != null) {
            for (CsBase.MerchantShopTime shopTime : shopTimes) {
                int week = shopTime.getWeek();
                // A week value outside 1-7 drops the day name, and trim removes the leading space
                // that leaves behind.
                String weekName = week >= 1 && week <= 7 ? WEEK_NAMES[week - 1] : "";
                // Every slot gets a display line whatever its day; only slots for today or
                // yesterday can affect the status.
                lines.add((weekName + " " + shopTime.getOpenTime() + "-" + shopTime.getCloseTime()).trim());
                // Yesterday's slots matter only when they run past midnight into today.
                if (week == today || week == yesterday) {
                    int open = toMinutes(shopTime.getOpenTime());
                    int close = toMinutes(shopTime.getCloseTime());
                    // A slot with a malformed time is still listed but can never mark the shop as
                    // open.
                    if (open >= 0 && close >= 0) {
                        // 结束时间不大于开始时间表示营业到次日
                        if (close > open ? week == today && nowMinutes >= open && nowMinutes < close
                                : week == today ? nowMinutes >= open : nowMinutes < close) {
                            working = true;
                        }
                    }
                }
            }
        }
        // The status always comes first, followed by the slot lines in input order; a null or
        // empty list yields only the closed line.
        result.add(UIUtils.getString(working ? R.string.merchant_detail_business_working
                : R.string.merchant_detail_business_working_none));
        result.addAll(lines);
        return result;
    }

    /**
     * "HH:mm" 换成当天的分钟数, 格式不对时返回 -1
     */
    private static int toMinutes(String time) {
        if (time == null) {
            return -1;
        }
        // Only the first two parts are read, so "10:30:00" gives 630, while "10" with no colon
        // gives -1.
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 链接去掉协议、参数和锚点后按 "/" 分段, 第一段是主机名
     */
    private static String[] segments(String url) {
        String s = url;
        int cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf("://");
        if (cut >= 0) {
            s = s.substring(cut + 3);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        // A URL with no path, such as "h", gives a one-element array, so callers check the length
        // before reading index 1 or 2.
        return s.split("/");
    }

    private static boolean isStorePage(String[] seg) {
        // Host, page kind and id must all be present before seg[1] and seg[2] are read.
        if (seg.length < 3) {
            return false;
        }
        for (String page : STORE_PAGES) {
            if (page.equals(seg[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 两个链接是同一个商家的页面 (首页/单品/图片/关注者之间切换), 在当前页面打开
     */
    public static boolean checkSomeStore(String pageUrl, String url) {
        String[] page = segments(pageUrl);
        String[] target = segments(url);
        // The page kind may differ while host and id match: "h/bizs/9" and "h/biz_items/9" pass,
        // but "h/bizs/9" and "h/bizs/10" do not.
        return isStorePage(page) && isStorePage(target)
                && page[0].equals(target[0]) && page[2].equals(target[2]);
    }

    /**
     * 当前是系统消息页, 打开的也是系统消息页 (列表或详情), 在当前页面打开
     */
    public static boolean checkNotify(String pageUrl, String url) {
        String[] page = segments(pageUrl);
        String[] target = segments(url);
        // Both links need the same host, "customer" as the second segment and a third segment
        // starting with "systemMsg"; anything after the third segment is ignored.
        return page.length >= 3 && target.length >= 3
                && page[0].equals(target[0])
                && "customer".equals(page[1]) && "customer".equals(target[1])
                && page[2].startsWith("systemMsg") && target[2].startsWith("systemMsg");
    }

    /**
     * 两个链接是同一个专辑 (collections/{id}) 下的页面, 在当前页面打开
     */
    public static boolean checkCollection(String pageUrl, String url) {
        String[] page = segments(pageUrl);
        String[] target = segments(url);
        // Segments after the id are ignored, so any sub-page of the same collection id counts as a
        // match.
        return page.length >= 3 && target.length >= 3
                && page[0].equals(target[0])
                && "collections".equals(page[1]) && "collections".equals(target[1])
                && page[2].equals(target[2]);
    }

    /**
     * 链接和当前页面的路径相同, 只是参数不同 (排序, 翻页, 标签切换), 用新链接替换当前页面
     */
    public static boolean rePlaceSomeWhere(String pageUrl, String url) {
        String[] page = segments(pageUrl);
        String[] target = segments(url);
        // Query and fragment are already gone, so only the path is compared; a different depth,
        // such as "h/a" against "h/a/b", returns false.
        if (page.length != target.length) {
            return false;
        }
        for (int i = 0; i < page.length; i++) {
            if (!page[i].equals(target[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 链接是否离开了 loadUrl 所在的页面: 在 loadUrl 最后一段的位置上, 新链接没有这一段或这一段不同;
     * 离开时调用方另开页面
     */
    public static boolean isExpandItemSkip(String loadUrl, String url) {
        String[] load = segments(loadUrl);
        String[] target = segments(url);
        // Only the position of loadUrl's last segment is checked, and the host is not compared:
        // with load "h/items/5", url "h/items/5/photos" stays because index 2 matches, while url
        // "h/items" leaves because it has only two segments.
        int endIndex = load.length - 1;
        return target.length <= endIndex || !load[endIndex].equals(target[endIndex]);
    }
}
