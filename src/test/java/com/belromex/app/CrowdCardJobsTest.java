/*
 * Runs the app's crowd, gift-card and coupon screens end to end under Robolectric, each test
 * against its own freshly started ShopServer. setUp prepares TestShop, starts the server and
 * points the app at it. tearDown clears the static login and coupon state, stops the server and
 * calls TestShop again, so no test sees another's user or data. Tests build activities, click
 * views and use TestShop.waitUntil to wait for network answers. They then check both the screens
 * and the server's state, reading server state through call, which posts requests via NetEngine as
 * the logged-in user. Each screen a click opens is followed by taking its intent with next and
 * building that activity from it.
 */
package com.belromex.app;

import static com.belromex.app.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.base.SysApplication;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.AttendCrowdActivity;
import com.belromex.app.ui.activity.BindingGiftCardActivity;
import com.belromex.app.ui.activity.CardCartOderActivity;
import com.belromex.app.ui.activity.CardOrderPaymentActivity;
import com.belromex.app.ui.activity.CardTOUActivity;
import com.belromex.app.ui.activity.CouponExchangeActivity;
import com.belromex.app.ui.activity.CouponsActivity;
import com.belromex.app.ui.activity.CrowdDetailActivity;
import com.belromex.app.ui.activity.CrowdListActivity;
import com.belromex.app.ui.activity.GiftCardAccountActivity;
import com.belromex.app.ui.activity.GiftCardActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.MyGiftCardActivity;
import com.belromex.app.ui.activity.MyGiftCardOrderActivity;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.ui.activity.ShopCartForCardActivity;
import com.belromex.app.ui.adapter.CrowdGrideAdapter;
import com.belromex.app.ui.adapter.CrowdListAdapter;
import com.belromex.app.ui.fragment.CrowdListFragment;
import com.belromex.app.utils.MD5Util;
import com.belromex.app.utils.SPUtils;
import com.belromex.app.wxapi.WXPayEntryActivity;
import com.google.protobuf.GeneratedMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cynonor.CsCard;
import cynonor.CsCart;
import cynonor.CsCrowd;
import cynonor.CsLogin;
import shopserver.CrowdCardHandlers;
import shopserver.ShopServer;
import shopserver.Store;

/**
 * Crowds, gift cards and coupons as a user runs them, each test against its own shop-server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CrowdCardJobsTest {
    /**
     * Replaced in every setUp, so accounts, carts and crowds made by one test never reach the
     * next.
     */
    private ShopServer mServer;

    @Before
    public void setUp() throws Exception {
        // TestShop.server() brackets each test: it runs here before the server starts and again at
        // the end of tearDown.
        TestShop.server();
        mServer = ShopServer.start(0);
        // This must happen before any activity is built, because activities request their data as
        // soon as they are set up.
        TestShop.pointAt(mServer);
    }

    @After
    public void tearDown() throws Exception {
        // Login state and CouponsActivity.sCurrentCode are static, so they outlive each test's
        // application; left set, they would carry a user or a chosen currency into the next test.
        AccountManager.isLogin = false;
        AccountManager.getInstance().mUin = 0;
        AccountManager.getInstance().mSessionKey = null;
        CouponsActivity.sCurrentCode = "";
        mServer.stop();
        TestShop.server();
    }

    @Test
    public void crowdTabListsHotAndFinishedCrowdsAndItsGridOpensACrowd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches MainActivity to the crowd tab so that CrowdListFragment is the visible page.
        main.findViewById(R.id.rb_new_spell).performClick();
        final View tab = fragment(main, CrowdListFragment.class).getView();
        // The default tab lists two crowds but not the winter one; the right switcher shows only
        // that one.
        TestShop.waitUntil(() -> texts(tab).containsAll(Arrays.asList("护肤拼单", "春季穿搭拼单")));
        assertFalse(texts(tab).contains("冬季外套拼单"));
        tab.findViewById(R.id.tv_switcher_right).performClick();
        TestShop.waitUntil(() -> texts(tab).contains("冬季外套拼单") && !texts(tab).contains("护肤拼单"));
        // The title button toggles between list and grid, and stores the choice under SHOWLIST.
        tab.findViewById(R.id.img_title_right).performClick();
        // The default passed to SPUtils.get is the opposite of the expected value, so a key that
        // was never written fails the assertion.
        assertFalse((Boolean) SPUtils.get(main, CrowdListActivity.SHOWLIST, true));
        final ListView list = (ListView) tab.findViewById(R.id.lv_crowd_body);
        // The grid comes with a reload, so the test waits for both the adapter type and the row
        // before clicking.
        TestShop.waitUntil(() -> adapterOf(list) instanceof CrowdGrideAdapter && texts(tab).contains("冬季外套拼单"));
        clickRow(tab, "冬季外套拼单");
        // The detail screen gets its crowd as a serialized bean in the intent; crowd 3 is the one
        // shown under the right switcher.
        assertEquals(3, crowdOf(next(CrowdDetailActivity.class)).getCrowdId());
    }

    @Test
    public void crowdListActivityShowsBothListsInBothLayouts() throws Exception {
        final CrowdListActivity screen = Robolectric.buildActivity(CrowdListActivity.class).setup().get();
        // Here the list view itself is the root, so texts only sees the crowd rows.
        final View root = screen.findViewById(R.id.lv_crowd_body);
        TestShop.waitUntil(() -> texts(root).containsAll(Arrays.asList("护肤拼单", "春季穿搭拼单")));
        screen.findViewById(R.id.tv_switcher_right).performClick();
        TestShop.waitUntil(() -> texts(root).contains("冬季外套拼单") && !texts(root).contains("护肤拼单"));
        screen.findViewById(R.id.img_title_right).performClick();
        assertTrue(adapterOf((ListView) root) instanceof CrowdGrideAdapter);
        assertFalse((Boolean) SPUtils.get(screen, CrowdListActivity.SHOWLIST, true));
        // Going back to the left tab keeps the grid layout; only the title button brings the list
        // adapter back.
        screen.findViewById(R.id.tv_switcher_left).performClick();
        TestShop.waitUntil(() -> texts(root).containsAll(Arrays.asList("护肤拼单", "春季穿搭拼单")));
        screen.findViewById(R.id.img_title_right).performClick();
        TestShop.waitUntil(() -> adapterOf((ListView) root) instanceof CrowdListAdapter && texts(root).contains("护肤拼单"));
        // The default of false makes a missing SHOWLIST key fail, just as the true default does
        // above.
        assertTrue((Boolean) SPUtils.get(screen, CrowdListActivity.SHOWLIST, false));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp") // the crowd's items below its large header
    public void aCrowdOpenedFromTheListIsJoinedAndItsItemGoesIntoTheCart() throws Exception {
        login(mServer, "joiner");
        CrowdListActivity list = Robolectric.buildActivity(CrowdListActivity.class).setup().get();
        final View rows = list.findViewById(R.id.lv_crowd_body);
        TestShop.waitUntil(() -> texts(rows).contains("春季穿搭拼单"));
        clickRow(rows, "春季穿搭拼单");
        // The detail activity is built from the exact intent the row click started, crowd bean
        // included.
        final CrowdDetailActivity detail = Robolectric.buildActivity(CrowdDetailActivity.class, next(CrowdDetailActivity.class)).setup().get();
        final View page = detail.getWindow().getDecorView();
        // 199 and 159 at the crowd's discounts 0.8 and 0.85
        TestShop.waitUntil(() -> texts(page).containsAll(Arrays.asList("已有6人参加", "碎花连衣裙", "￥159.20", "帆布鞋", "￥135.15")));
        // Clicking an item row opens AttendCrowdActivity for that item within this crowd.
        clickRow(page, "帆布鞋");
        final AttendCrowdActivity attend = Robolectric.buildActivity(AttendCrowdActivity.class, next(AttendCrowdActivity.class)).setup().get();
        // The option "38" and an enabled join button both appear only once the item's data has
        // loaded.
        TestShop.waitUntil(() -> texts(attend.getWindow().getDecorView()).contains("38")
                && attend.findViewById(R.id.btn_crowd_now).isEnabled());
        // the item's own crowd price, as the crowd's page showed it
        assertTrue(texts(attend.getWindow().getDecorView()).contains("拼单价 ￥135.15"));
        // Joining adds the item to the sales cart, and the red badge then shows the cart count of
        // 1.
        attend.findViewById(R.id.btn_crowd_now).performClick();
        final TextView badge = (TextView) attend.findViewById(R.id.tv_red_point);
        TestShop.waitUntil(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        // The server's cart is the proof: crowd 1, item 105, and a unit price of 159 × 0.85 =
        // 135.15 with option 38.
        CsCart.GetSalesCartListResponse cart = call(CsCart.GetSalesCartListRequest.newBuilder());
        assertEquals(1, cart.getItemsCount());
        assertEquals(1, cart.getItems(0).getCrowdId());
        assertEquals(105, cart.getItems(0).getItemId());
        assertEquals(135.15f, cart.getItems(0).getUnitPrice(), 0.001f);
        assertEquals("38", cart.getItems(0).getExtends(0).getOptions(0).getOptionName());
    }

    @Test
    public void productDetailStartsACrowdThatCanBeJoined() throws Exception {
        login(mServer, "starter");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra(ProductDetailActivity.ITEM_ID, 103L);
        final ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
        TestShop.waitUntil(() -> product.findViewById(R.id.btn_crowd).isShown());
        product.findViewById(R.id.btn_crowd).performClick();
        // The crowd button creates a crowd, and the new id travels in the AttendCrowdActivity
        // intent.
        Intent started = next(AttendCrowdActivity.class);
        long crowdId = started.getLongExtra(AttendCrowdActivity.CROWD_ID, 0);
        // Above the crowd ids the other tests open, so this is a newly created crowd.
        assertTrue(crowdId > 3);
        // Asks the server's crowd list (type 1, first page) to confirm the new crowd exists under
        // the product-derived name.
        CsCrowd.GetCrowdListResponse hot = call(CsCrowd.GetCrowdListRequest.newBuilder().setType(1).setPageno(1));
        assertTrue(hot.getCrowdsList().stream().anyMatch(c -> c.getCrowdId() == crowdId && c.getName().equals("亚麻衬衫拼单")));
        final AttendCrowdActivity attend = Robolectric.buildActivity(AttendCrowdActivity.class, started).setup().get();
        // 259 at the started crowd's discount 0.9
        TestShop.waitUntil(() -> texts(attend.getWindow().getDecorView()).containsAll(Arrays.asList("拼单价 ￥233.10", "拼单进行中"))
                && attend.findViewById(R.id.btn_crowd_now).isEnabled());
    }

    @Test
    public void giftCardsChosenFromMePageGoIntoTheCardCartWhereTheyAreChangedAndDeleted() throws Exception {
        login(mServer, "cardbuyer");
        // fromMe opens the me tab and returns the intent that the buy-card row starts.
        final GiftCardActivity shop = Robolectric.buildActivity(GiftCardActivity.class, fromMe(R.id.buyValueCardLayout, GiftCardActivity.class)).setup().get();
        final ViewGroup amounts = (ViewGroup) shop.findViewById(R.id.gift_card_amount_container);
        // The four amount buttons appear only after the card amounts arrive from the server.
        TestShop.waitUntil(() -> amounts.getChildCount() == 4);
        // First card: only an email is typed, so it keeps the preselected amount and a quantity of
        // 1.
        type(shop, R.id.gift_card_recipient_email_et, "ann@mail.example");
        shop.findViewById(R.id.gift_card_add_cart_btn).performClick();
        // The first add-to-cart also starts the card cart; that intent is consumed here so the
        // next lookup finds the second launch.
        next(ShopCartForCardActivity.class);
        // Second card: the second amount button, and one plus press takes its quantity to 2.
        amounts.getChildAt(1).performClick();
        shop.findViewById(R.id.gift_card_numbercount).findViewById(R.id.nc2_plus).performClick();
        type(shop, R.id.gift_card_recipient_name_et, "Bo");
        type(shop, R.id.gift_card_recipient_email_et, "bo@mail.example");
        shop.findViewById(R.id.gift_card_add_cart_btn).performClick();
        final ShopCartForCardActivity cart = Robolectric.buildActivity(ShopCartForCardActivity.class, next(ShopCartForCardActivity.class)).setup().get();
        final TextView total = (TextView) cart.findViewById(R.id.card_cart_grandtotal_tv);
        TestShop.waitUntil(() -> "￥500.00".equals(total.getText().toString()));
        row(cart, "bo@mail.example").findViewById(R.id.nc2_plus).performClick();
        // The total changes on the screen before the server does. Bo's card is 700 − 500 = 200
        // each, which leaves Ann's at 500 − 2 × 200 = 100.
        assertEquals("￥700.00", total.getText().toString());
        // The new quantity reaches the server asynchronously, so the test waits for qty 3 to
        // appear there.
        TestShop.waitUntil(() -> cardCart().getGiftcardcart().getGiftitemList().stream().anyMatch(i -> i.getQty() == 3));
        row(cart, "ann@mail.example").findViewById(R.id.card_item_delete_iv).performClick();
        // Deleting asks for confirmation; only the dialog's positive button removes the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // Only Bo's line is left: 3 × 200 = 600.
        TestShop.waitUntil(() -> "￥600.00".equals(total.getText().toString()));
        assertFalse(texts(cart.findViewById(R.id.card_cart_list_layout)).contains("ann@mail.example"));
        CsCard.GiftCardCart left = cardCart().getGiftcardcart();
        assertEquals(1, left.getGiftitemCount());
        assertEquals(200, left.getGiftitem(0).getAmount());
        cart.findViewById(R.id.card_cart_TOU_layout).performClick();
        CardTOUActivity terms = Robolectric.buildActivity(CardTOUActivity.class, next(CardTOUActivity.class)).setup().get();
        // Fetches the URL the WebView loaded and expects a 200 status and the terms heading; (?s)
        // lets .* match across lines.
        assertTrue(TestShop.fetch(shadowOf((WebView) terms.findViewById(R.id.card_tou_wv)).getLastLoadedUrl())
                .matches("(?s)200 .*<h1>充值卡使用条款</h1>.*"));
    }

    @Test
    public void theCardCartIsOrderedAndItsPaymentLeftUnpaid() throws Exception {
        login(mServer, "cardpayer");
        // The cart is filled directly through the server: 2 cards of 500, so the screen should
        // show 1000.
        call(CsCart.AddToGiftCardCartRequest.newBuilder().setAmount(500).setQty(2).setRecipientEmail("cy@mail.example"));
        final ShopCartForCardActivity cart = Robolectric.buildActivity(ShopCartForCardActivity.class).setup().get();
        TestShop.waitUntil(() -> "￥1000.00".equals(((TextView) cart.findViewById(R.id.card_cart_grandtotal_tv)).getText().toString()));
        // one more, settled at once: the order page shows the number that the order is made with
        row(cart, "cy@mail.example").findViewById(R.id.nc2_plus).performClick();
        cart.findViewById(R.id.card_cart_account_btn).performClick();
        final CardCartOderActivity order = Robolectric.buildActivity(CardCartOderActivity.class, next(CardCartOderActivity.class)).setup().get();
        // The order page shows the quantity of 3 chosen just before settling.
        assertEquals("×3", ((TextView) order.findViewById(R.id.card_order_item_qty_tv)).getText().toString());
        // The pay button is enabled only once the order has been created on the server.
        TestShop.waitUntil(() -> order.findViewById(R.id.card_order_pay_btn).isEnabled());
        String number = ((TextView) order.findViewById(R.id.card_order_no_tv)).getText().toString();
        assertTrue(number, number.startsWith("订单号: GC"));
        assertEquals("￥1500.00", ((TextView) order.findViewById(R.id.card_order_grandtotal_tv)).getText().toString());
        // Creating the order empties the card cart.
        assertEquals(0, cardCart().getGiftcardcart().getGiftitemCount());
        order.findViewById(R.id.card_order_payment_layout).performClick();
        // The payment chooser is started for a result, and its intent carries the order id.
        ShadowActivity.IntentForResult choose = shadowOf(order).getNextStartedActivityForResult();
        int orderId = choose.intent.getIntExtra("giftCardOrderId", 0);
        final CardOrderPaymentActivity payment = Robolectric.buildActivity(CardOrderPaymentActivity.class, choose.intent).setup().get();
        payment.findViewById(R.id.card_order_payment_wechat_layout).performClick();
        payment.findViewById(R.id.card_order_payment_confirm_btn).performClick();
        TestShop.waitUntil(payment::isFinishing);
        // The chosen payment method is stored on the server, and the order detail answers with its
        // code.
        assertEquals("wxap", ((CsCard.GetGiftCardOrderDetialResponse) call(CsCard.GetGiftCardOrderDetailRequest.newBuilder()
                .setGiftCardOrderId(orderId))).getPaymentCode());
        // Robolectric does not pass results between activities that were built separately, so the
        // chooser's result is handed to the order screen here.
        shadowOf(order).receiveResult(choose.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("微信支付", ((TextView) order.findViewById(R.id.card_order_payment_tv)).getText().toString());
        order.findViewById(R.id.card_order_pay_btn).performClick();
        // the WeChat stand-in answers "cancelled" to the app's pay entry screen
        Robolectric.buildActivity(WXPayEntryActivity.class, next(WXPayEntryActivity.class)).setup();
        TestShop.waitUntil(() -> ShadowToast.showedToast("支付未完成"));
        // The application keeps the request code of the payment it last started.
        assertEquals(4117, ((SysApplication) order.getApplication()).getPaymentRequestCode());
        // markCardOrderPaid doubles as the check here: going by the assertion message, a non-null
        // answer means the order was still unpaid after the cancel.
        assertNotNull("the order is still unpaid", CrowdCardHandlers.of(mServer).markCardOrderPaid(orderId));
    }

    @Test
    public void aBoundCardShowsInTheBalanceTheRecordsAndTheOrders() throws Exception {
        // The uin is kept because recordParcelPaid writes records for this user directly.
        int uin = login(mServer, "binder");
        final MyGiftCardActivity mine = Robolectric.buildActivity(MyGiftCardActivity.class, fromMe(R.id.myValueCardLayout, MyGiftCardActivity.class)).setup().get();
        mine.findViewById(R.id.rl_in_gift_card_bander).performClick();
        final BindingGiftCardActivity bind = Robolectric.buildActivity(BindingGiftCardActivity.class, next(BindingGiftCardActivity.class)).setup().get();
        final TextView balance = (TextView) bind.findViewById(R.id.bind_gift_card_balance_tv);
        // A new account starts with a zero balance.
        TestShop.waitUntil(() -> "￥0.00".equals(balance.getText().toString()));
        // The number and password must match a card the server knows; binding it adds 500 to the
        // balance.
        type(bind, R.id.bind_gift_card_number_et, "1000-2000-3000-4001");
        type(bind, R.id.bind_gift_card_password_et, "654321");
        bind.findViewById(R.id.bind_gift_card_btn).performClick();
        TestShop.waitUntil(() -> "￥500.00".equals(balance.getText().toString()));
        assertEquals("绑定成功", toast());
        mine.findViewById(R.id.rl_in_gift_card_Account).performClick();
        final GiftCardAccountActivity account = Robolectric.buildActivity(GiftCardAccountActivity.class, next(GiftCardAccountActivity.class)).setup().get();
        // The account page shows the balance, a record naming the card by its last four digits,
        // and the +500 credit.
        TestShop.waitUntil(() -> texts(account.getWindow().getDecorView()).containsAll(Arrays.asList("￥500.00", "绑定充值卡 ****4001", "+500.00")));
        // a parcel paid partly from the account, as ParcelHandlers writes it
        CrowdCardHandlers.of(mServer).recordParcelPaid(uin, 2, "首尔仓包裹", 80, 50, 30);
        mine.findViewById(R.id.rl_in_gift_card_oder_check).performClick();
        final MyGiftCardOrderActivity orders = Robolectric.buildActivity(MyGiftCardOrderActivity.class, next(MyGiftCardOrderActivity.class)).setup().get();
        // The order list shows the parcel's total of 80 split into 50 and 30, the two parts passed
        // to recordParcelPaid.
        TestShop.waitUntil(() -> texts(orders.getWindow().getDecorView()).containsAll(Arrays.asList("提交发货", "首尔仓包裹", "￥80.0", "￥50.0", "￥30.0")));
    }

    @Test
    public void anExchangedCodeIsListedUnderItsCurrency() throws Exception {
        login(mServer, "exchanger");
        // The controller is kept so the page can be paused, stopped and later restarted like a
        // screen left and returned to.
        ActivityController<CouponsActivity> coupons = Robolectric.buildActivity(CouponsActivity.class, fromMe(R.id.couponLayout, CouponsActivity.class)).setup();
        final CouponsActivity page = coupons.get();
        final ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        // Before the exchange, the user has coupons in one currency only, so there is a single
        // tab.
        TestShop.waitUntil(() -> texts(page.findViewById(R.id.tab)).equals(Arrays.asList("CNY(¥)")) && texts(pager).contains("新人运费券"));
        page.findViewById(R.id.title_tv_right).performClick();
        Intent exchangeIntent = next(CouponExchangeActivity.class);
        // Stopping the coupons page first means it refreshes when restarted after the exchange.
        coupons.pause().stop();
        final CouponExchangeActivity exchange = Robolectric.buildActivity(CouponExchangeActivity.class, exchangeIntent).setup().get();
        // The spaces and lowercase still exchange successfully, as the toast and the new tab show.
        type(exchange, R.id.coupon_exchange_code_et, " kr5000 ");
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        TestShop.waitUntil(exchange::isFinishing);
        assertEquals("兑换成功", toast());
        coupons.restart().start().resume();
        // The new KRW tab is added second, and the pager moves to it (index 1).
        TestShop.waitUntil(() -> texts(page.findViewById(R.id.tab)).equals(Arrays.asList("CNY(¥)", "KRW(₩)"))
                && pager.getCurrentItem() == 1 && texts(pager).contains("运费礼券 ₩5000"));
    }

    // ---- helpers ----

    /** A new account on the stand-in, logged in through AccountManager; returns its uin. */
    static int login(ShopServer server, String name) throws Exception {
        // The account is stored with the lowercased MD5 of the password, so that the app's login
        // with the plain password matches it.
        final Store.Account account = server.store.addAccount(1, name + "@mail.example", null,
                MD5Util.getMD5("secret1").toLowerCase());
        AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, name + "@mail.example", "secret1",
                null, RuntimeEnvironment.getApplication());
        // AccountManager logs in asynchronously, so the test waits until it reports this account's
        // uin.
        TestShop.waitUntil(() -> AccountManager.isLogin && AccountManager.getInstance().mUin == account.uin);
        return account.uin;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Idling the main looper lets pending fragment transactions commit before the fragments
        // are listed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Object adapterOf(ListView list) {
        Object adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter;
        // unwrapping lets callers check the real adapter type.
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The shown TextView under root whose text is text. */
    static TextView textView(View root, String text) {
        // A hidden or gone view prunes its whole subtree, so text that is not on screen is never
        // matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth-first in child order, and the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text, as a finger on that row would. */
    static void clickRow(View root, String text) {
        View v = textView(root, text);
        assertNotNull("no " + text, v);
        // Climbs from the text to the first ancestor with a click listener. If none exists, the
        // climb reaches a parent that is not a View and the cast fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The next activity started of this class (waiting for it), skipping others. */
    static Intent next(final Class<? extends Activity> type) throws Exception {
        final AtomicReference<Intent> found = new AtomicReference<>();
        TestShop.waitUntil(() -> {
            Intent intent;
            // Drains the started intents; those of other classes, or with no component, are
            // dropped and cannot be found later.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found.set(intent);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** The row of the list that holds the text. */
    static View row(Activity activity, String text) {
        View v = textView(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        // Climbs until the parent is the list, so the returned view is the whole row and its
        // buttons can be found inside it.
        while (!(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The intent that the row of the me tab starts, for the logged-in user. */
    static Intent fromMe(int row, Class<? extends Activity> screen) throws Exception {
        // A fresh MainActivity each time; the idle lets the me tab's fragment attach before the
        // row is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return next(screen);
    }

    static CsCrowd.Crowd crowdOf(Intent detail) {
        // The crowd travels as a Serializable inside a bundle, both stored under the same
        // CROWD_BEAN key.
        return (CsCrowd.Crowd) detail.getBundleExtra(CrowdDetailActivity.CROWD_BEAN).getSerializable(CrowdDetailActivity.CROWD_BEAN);
    }

    static CsCard.GetGiftCardAlongCartResponse cardCart() throws Exception {
        return call(CsCard.GetGiftCardAlongCartRequest.newBuilder());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        // Returns an empty string when no toast was shown, so assertEquals reports a readable
        // mismatch instead of failing on null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    /** Sends a request through NetEngine as this test's user and returns the answer. */
    @SuppressWarnings("unchecked")
    static <T> T call(GeneratedMessage.Builder builder) throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        // NetEngine answers on a callback; a failure is stored as an AssertionError carrying its
        // code and message.
        NetEngine.postRequest(builder, new INetEngineListener<GeneratedMessage>() {
            @Override
            public void onSuccess(GeneratedMessage response) {
                answer.set(response);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                answer.set(new AssertionError(ret + " " + errMsg));
            }
        });
        TestShop.waitUntil(() -> answer.get() != null);
        // Rethrows a failure on the test's thread, so the test fails with the server's code and
        // message.
        if (answer.get() instanceof AssertionError) {
            throw (AssertionError) answer.get();
        }
        // Unchecked cast to the caller's type: asking for the wrong response type fails with a
        // ClassCastException at the caller.
        return (T) answer.get();
    }
}
