/*
 * Chooses the server by urlIndex and builds addresses from it. The static block runs switchPostUrl
 * once when the class loads, so POST_URL and kudi100 reflect the index in force at that moment.
 * After urlIndex changes, switchPostUrl has to be called again for them to follow.
 * WebWiewUrl.getH5Url calls host() every time, so it follows the index at once.
 */
package com.belromex.app.conf;

/**
 * 服务器地址和常量
 */
public class Constants {

    /**
     * 测试环境的地址是一项设置 (系统属性 belromex.test.server), 默认指向本机
     */
    public static final String TEST_SERVER_PROPERTY = "belromex.test.server";

    /**
     * 0 测试环境, 1 预发布环境, 2 正式环境
     */
    public static int urlIndex = 0;

    public static String POST_URL;

    /**
     * 快递100查询, %1@ 快递公司编码, %2@ 快递单号
     */
    public static String kudi100;

    /**
     * 下标是订单的支付方式
     */
    public static final String[] PAY_METHOD = {"未支付", "支付宝", "微信支付", "礼品卡"};

    /**
     * 又拍云
     */
    public static final String bucket = "belromex-image";
    public static final String secret = "";

    static {
        switchPostUrl();
    }

    private static String host() {
        switch (urlIndex) {
            case 1:
                return "https://pre.api.shop.example";
            case 2:
                return "https://api.shop.example";
            default:
                // Any other index, 0 included, uses the test host. The system property is read on
                // every call, so setting it before switchPostUrl changes POST_URL.
                return System.getProperty(TEST_SERVER_PROPERTY, "http://127.0.0.1:8080");
        }
    }

    /**
     * 按 urlIndex 切换服务器
     */
    public static void switchPostUrl() {
        POST_URL = host() + "/cs";
        // The placeholders stay in the string; callers replace %1@ and %2@ themselves.
        kudi100 = host() + "/kuaidi/query?type=%1@&postid=%2@";
    }

    /**
     * H5页面
     */
    public static class WebWiewUrl {
        public static final String IMAGE_URL_OFFICIAL = "https://image.shop.example";
        public static final String NO_TITLE = "?decorator=empty";
        public static final String SHARE_URL_SUFFIX = "?invite_key=";
        public static final String ITEM_DETAIL = "/m/item";
        /**
         * These paths use 1% and 2% as markers, not the %1@ style of kudi100, and String.format
         * would not fill them. Callers replace them as plain text.
         */
        public static final String SHARE_ITEM = "/m/album/1%/item/2%";
        public static final String SHARE_ALBUM = "/m/album/1%";
        public static final String SHARE_CROWD_DETAIL = "/m/crowd/1%";
        public static final String CROWD_DETAIL = "/m/crowd";
        public static final String CROWD_PRODUCT_DETAIL = "/m/crowd/product";
        public static final String GIFT_CARD_TERMS_AND_CONDITIONS = "/m/giftcard/terms";
        public static final String ADD_ADDRESS = "/m/address/add";
        public static final String EDIT_ADDRESS = "/m/address/edit";

        public static String getH5Url() {
            return host();
        }

        public static String getUrl(String path) {
            // Host and path are joined directly, so the path has to begin with a slash. For
            // example, ITEM_DETAIL gives the host followed by /m/item.
            return getH5Url() + path;
        }
    }
}
