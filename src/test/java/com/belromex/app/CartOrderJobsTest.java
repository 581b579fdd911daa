/*
 * Drives the cart, checkout, payment and order screens through Robolectric against the in-process
 * ShopServer from TestShop.server(), then checks both what the screens show and what the server's
 * own cart and order lists hold. Each test logs a fresh account in, seeds the cart or an order
 * through call(), and builds the screen the job starts on. It taps with click() and follows the
 * Intents that started() pulls from the application's queue, building each next screen from them
 * by hand. The static helpers are shared with CartRulesTest. The pay flags and the login are
 * static state that tearDown resets after every test.
 */
package com.belromex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.CartOrderActivity;
import com.belromex.app.ui.activity.ConfirmPaymentActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.MyOrderActivity;
import com.belromex.app.ui.activity.NewShopCartActivity;
import com.belromex.app.ui.activity.OrderDetailCanceledActivity;
import com.belromex.app.ui.activity.OrderDetailPandingActivity;
import com.belromex.app.ui.activity.OrderDetailPayedActivity;
import com.belromex.app.ui.activity.PaymentSuccessActivity;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.utils.MD5Util;
import com.belromex.app.wxapi.WXPayEntryActivity;
import com.google.protobuf.GeneratedMessage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import cynonor.CsAddress;
import cynonor.CsCart;
import cynonor.CsLogin;
import cynonor.CsOrder;
import shopserver.CartHandlers;
import shopserver.ShopServer;
import shopserver.Store;

/**
 * Cart, checkout, paying and orders, each from the screen that starts it, against the shop-server
 * stand-in: add to cart, the cart, checkout, Alipay and WeChat pay, the order lists and details.
 */
@RunWith(RobolectricTestRunner.class)
public class CartOrderJobsTest {
    /**
     * Counts accounts made by login(ShopServer) in this JVM; with System.nanoTime() it keeps each
     * account name distinct, so a test never logs into an account an earlier test filled.
     */
    private static int sUsers;
    private ShopServer mServer;

    @Before
    public void setUp() throws Exception {
        // Kept for CartHandlers.of(mServer), which marks orders paid on the server directly; every
        // other request in these tests goes through the app's NetEngine.
        mServer = TestShop.server();
    }

    @After
    public void tearDown() {
        // The pay flags are static, so they are cleared here or a paid test would make the next
        // test's payment succeed; logging out lets the next test log in its own account.
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
        logout();
    }

    @Test
    public void addToCartFromProductDetail() throws Exception {
        login();
        // MainActivity is set up first so its cart badge exists while the detail screen adds the
        // line, and the count can be read off it afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtra(ProductDetailActivity.ITEM_ID, 101L);
        final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The add-to-cart icon's visibility marks that the product has loaded.
        TestShop.waitUntil(() -> detail.findViewById(R.id.img_add_cart).getVisibility() == View.VISIBLE);
        // This first tap opens the option panel; btn_add_cart below is the tap that sends the
        // line, as CartRulesTest's logged-out case also shows.
        click(detail.findViewById(R.id.img_add_cart));
        // 尺码 M, 2 件, 留言
        click(((ViewGroup) detail.findViewById(R.id.fl_op_container)).getChildAt(1));
        // The counter starts at 1, so one plus tap gives the quantity 2 checked below.
        click(detail.findViewById(R.id.nu_count).findViewById(R.id.tv_counter_plus));
        ((EditText) detail.findViewById(R.id.et_order_message)).setText("gift wrap");
        click(detail.findViewById(R.id.btn_add_cart));

        final TextView badge = main.findViewById(R.id.tv_red_point);
        // The badge shows the cart's total quantity, here 2 for one line of two.
        TestShop.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        // Reads the server's cart directly, so the checks show what the app sent and not only what
        // it displays.
        CsCart.SalesCartItem line = cart().getItems(0);
        assertEquals(101, line.getItemId());
        assertEquals(2, line.getQty());
        assertEquals("M", line.getExtends(0).getOptions(0).getOptionName());
        assertEquals("gift wrap", line.getNote());
    }

    @Test
    public void cartChangesAQuantityRemovesALineAndDeselects() throws Exception {
        login();
        // Seeded through the API: item 102 at 599 and item 104 at 128, both selected on arrival,
        // give the 727 total awaited below.
        append(102, 1);
        append(104, 1);
        NewShopCartActivity screen = Robolectric.buildActivity(NewShopCartActivity.class).setup().get();
        final TextView total = screen.findViewById(R.id.grandtotal_tv);
        final ViewGroup lines = screen.findViewById(R.id.cart_layout);
        // An empty total means the cart has not loaded yet.
        TestShop.waitUntil(() -> total.getText().length() > 0);
        assertEquals("￥727.00", total.getText().toString());

        // Row 0 is item 102; one plus makes it two, so the total goes 727 + 599 = 1326.
        click(row(lines, 0).findViewById(R.id.commodity_nc).findViewById(R.id.nc2_plus));
        TestShop.waitUntil(() -> "￥1326.00".equals(total.getText().toString()));
        // The first row of warehouse 1 is item 104; deleting asks for confirmation first.
        click(row(lines, 1).findViewById(R.id.commodity_delete_iv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
        // Each warehouse takes four children of cart_layout, so removing the second warehouse's
        // only line drops the count from 8 to 4.
        TestShop.waitUntil(() -> lines.getChildCount() == 4);
        CsCart.GetSalesCartListResponse held = cart();
        assertEquals(1, held.getItemsCount());
        assertEquals(102, held.getItems(0).getItemId());
        assertEquals(2, held.getItems(0).getQty());

        // Unticking the last selected line leaves nothing to pay, so the total reads 0.00 and
        // settling is disabled.
        click(row(lines, 0).findViewById(R.id.commodity_cb));
        TestShop.waitUntil(() -> "￥0.00".equals(total.getText().toString()));
        assertFalse(cart().getItems(0).getIsSelected());
        assertFalse(screen.findViewById(R.id.cart_settle_btn).isEnabled());
    }

    @Test
    public void checkoutSubmitsTheSelectedLinesAndGoesOnToPaying() throws Exception {
        login();
        // The address is added first so the order screen can fill its address line.
        addAddress();
        append(102, 1);
        // Two of item 104: the selected total becomes 599 + 2 × 128 = 855.
        append(104, 2);
        NewShopCartActivity screen = Robolectric.buildActivity(NewShopCartActivity.class).setup().get();
        final TextView total = screen.findViewById(R.id.grandtotal_tv);
        TestShop.waitUntil(() -> total.getText().length() > 0);
        click(screen.findViewById(R.id.cart_settle_btn));
        // 两个仓库分开寄出的提醒
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
        // The cart hands its selected total to the order screen as a float extra.
        Intent toOrder = started(CartOrderActivity.class);
        assertEquals(855f, toOrder.getFloatExtra("grandTotal", 0), 0.001);

        CartOrderActivity order = Robolectric.buildActivity(CartOrderActivity.class, toOrder).setup().get();
        // 935 is the cart's 855 plus 80 of shipping for the two warehouses.
        final TextView orderTotal = order.findViewById(R.id.order_grandtotal_tv);
        // the button is enabled once the order's lines are in
        TestShop.waitUntil(() -> "￥935.00".equals(orderTotal.getText().toString()) && order.findViewById(R.id.order_submit_btn).isEnabled());
        // On the order screen the address line joins name and phone with two spaces.
        assertEquals("Lin  13800000000", text(order, R.id.order_address_name_tv));
        click(order.findViewById(R.id.order_submit_btn));
        Intent toPay = started(ConfirmPaymentActivity.class);

        // Tab 1 holds unpaid orders; the new order is its only one, and submitting also emptied
        // the server cart.
        CsOrder.SalesOrder placed = orders(1).getOrders(0);
        assertEquals(placed.getOrderId(), toPay.getLongExtra("orderId", 0));
        assertEquals(935f, placed.getGrandTotal(), 0.001);
        assertEquals(0, cart().getItemsCount());
        ConfirmPaymentActivity pay = Robolectric.buildActivity(ConfirmPaymentActivity.class, toPay).setup().get();
        assertEquals(placed.getOrderNumber(), text(pay, R.id.payment_orderid_tv));
        assertEquals("￥935.00", text(pay, R.id.payment_need_pay_tv));

        // 不付款离开: 确认订单转到待付款订单
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button leaves without paying; Robolectric builds each screen alone, so the
        // pay screen's result is handed to the order screen by hand with receiveResult.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn));
        shadowOf(order).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // The order screen reacts by opening the order list on tab 1, to pay.
        assertEquals(1, started(MyOrderActivity.class).getIntExtra(MyOrderActivity.STATE, -1));
    }

    @Test
    public void settlingAfterUntickingALinePassesTheNewTotal() throws Exception {
        login();
        append(102, 1);
        append(104, 1);
        NewShopCartActivity screen = Robolectric.buildActivity(NewShopCartActivity.class).setup().get();
        final TextView total = screen.findViewById(R.id.grandtotal_tv);
        TestShop.waitUntil(() -> "￥727.00".equals(total.getText().toString()));
        // The first row of warehouse 1 is item 104; unticking it takes 128 off: 727 − 128 = 599.
        click(row(screen.findViewById(R.id.cart_layout), 1).findViewById(R.id.commodity_cb));
        TestShop.waitUntil(() -> "￥599.00".equals(total.getText().toString()));
        click(screen.findViewById(R.id.cart_settle_btn));
        // Settling passes the total after the untick, not the one shown when the screen loaded.
        assertEquals(599f, started(CartOrderActivity.class).getFloatExtra("grandTotal", 0), 0.001);
    }

    @Test
    public void payingUnpaidLeavesTheOrderPendingAndSaysSo() throws Exception {
        login();
        CsOrder.SubmitSalesOrderResponse placed = placeOrder(1);
        ConfirmPaymentActivity pay = Robolectric.buildActivity(ConfirmPaymentActivity.class, payIntent(placed, 1)).setup().get();
        // PayTask's flag is false after tearDown, so the payment reports cancelled.
        click(pay.findViewById(R.id.payment_confirm_btn));
        TestShop.waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // The order stays in tab 1 and tab 2 stays empty.
        assertEquals(placed.getOrderId(), orders(1).getOrders(0).getOrderId());
        assertEquals(0, orders(2).getOrdersCount());
    }

    @Test
    public void paidByAlipayShowsTheSuccessPage() throws Exception {
        login();
        CsOrder.SubmitSalesOrderResponse placed = placeOrder(1);
        // Set before the tap so PayTask reports the payment as made.
        PayTask.setPaidForTest(true);
        ConfirmPaymentActivity pay = Robolectric.buildActivity(ConfirmPaymentActivity.class, payIntent(placed, 1)).setup().get();
        click(pay.findViewById(R.id.payment_confirm_btn));
        PaymentSuccessActivity success = Robolectric.buildActivity(PaymentSuccessActivity.class,
                started(PaymentSuccessActivity.class)).setup().get();
        // The server order is marked paid directly, and the call must return true, before the paid
        // tab is checked.
        assertTrue(CartHandlers.of(mServer).markPaid(placed.getOrderId()));
        assertEquals(placed.getOrderId(), orders(2).getOrders(0).getOrderId());
        // The success page's order button opens the list on tab 2, paid.
        click(success.findViewById(R.id.payment_success_order_btn));
        assertEquals(2, started(MyOrderActivity.class).getIntExtra(MyOrderActivity.STATE, -1));
    }

    @Test
    public void wechatPayIsAnsweredOnItsEntryPage() throws Exception {
        login();
        // Pay method 2 goes through WeChat, whose answer arrives on WXPayEntryActivity.
        CsOrder.SubmitSalesOrderResponse placed = placeOrder(2);
        ConfirmPaymentActivity pay = Robolectric.buildActivity(ConfirmPaymentActivity.class, payIntent(placed, 2)).setup().get();
        click(pay.findViewById(R.id.payment_confirm_btn));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                started(WXPayEntryActivity.class)).setup().get();
        // With the WeChat flag false the entry page shows the cancelled toast and finishes itself,
        // and the order keeps state 1.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertEquals(1, orders(1).getOrders(0).getState());

        // started() drains the queue while it searches, so the second tap must start a fresh entry
        // page; with the flag now true that page leads on to the success page.
        WXAPIFactory.setPaidForTest(true);
        click(pay.findViewById(R.id.payment_confirm_btn));
        Robolectric.buildActivity(WXPayEntryActivity.class, started(WXPayEntryActivity.class)).setup();
        started(PaymentSuccessActivity.class);
    }

    @Test
    public void pendingOrderIsListedWithItsRedPointAndCancelled() throws Exception {
        login();
        CsOrder.SubmitSalesOrderResponse placed = placeOrder(1);
        // 我的: 待付款一行带红点
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching to the Me tab loads the order counts.
        click(main.findViewById(R.id.rb_me));
        // The red point becomes visible once the one unpaid order is counted.
        TestShop.waitUntil(() -> main.findViewById(R.id.toPayCountTV).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.toPayCountTV));
        // The to-pay row opens the order list; its tab title reads 去付款 (to pay) and the row's
        // state 待支付 (awaiting payment).
        click(main.findViewById(R.id.gotoPayLayout));
        final MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class, started(MyOrderActivity.class)).setup().get();
        TestShop.waitUntil(() -> rowOf(list) != null);
        assertEquals("去付款", text(list, R.id.tv_center));
        assertEquals("待支付", ((TextView) rowOf(list).findViewById(R.id.stateTv)).getText().toString());

        click(rowOf(list));
        final OrderDetailPandingActivity detail = Robolectric.buildActivity(OrderDetailPandingActivity.class,
                started(OrderDetailPandingActivity.class)).setup().get();
        // The pay button enables once the detail has loaded; here the address line joins name and
        // phone with a comma, unlike the order screen.
        TestShop.waitUntil(() -> detail.findViewById(R.id.order_detail_pay_btn).isEnabled());
        assertEquals("Lin,13800000000", text(detail, R.id.order_detail_name_tv));
        click(detail.findViewById(R.id.order_detail_cancel_btn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
        // The detail finishes after cancelling, and the order moves from tab 1 to tab 3.
        TestShop.waitUntil(detail::isFinishing);
        assertEquals(placed.getOrderId(), orders(3).getOrders(0).getOrderId());
        assertEquals(0, orders(1).getOrdersCount());
    }

    @Test
    public void cancelledOrderIsBoughtAgain() throws Exception {
        login();
        CsOrder.SubmitSalesOrderResponse placed = placeOrder(1);
        // Cancelled through the API, so the test starts right at the cancelled tab, 3.
        call(CsOrder.CancelSalesOrderRequest.newBuilder().setOrderId(placed.getOrderId()));
        final MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent().putExtra(MyOrderActivity.STATE, 3)).setup().get();
        TestShop.waitUntil(() -> rowOf(list) != null);
        click(rowOf(list));
        OrderDetailCanceledActivity detail = Robolectric.buildActivity(OrderDetailCanceledActivity.class,
                started(OrderDetailCanceledActivity.class)).setup().get();
        // Buying again opens the cart; placing the order had emptied the cart, so the line checked
        // below comes from this tap.
        click(detail.findViewById(R.id.order_detail_again_btn));
        started(NewShopCartActivity.class);
        CsCart.GetSalesCartListResponse held = cart();
        assertEquals(102, held.getItems(0).getItemId());
        assertEquals(1, held.getItems(0).getQty());
    }

    @Test
    public void paidOrderDetailShowsTheOrderAndCancelsIt() throws Exception {
        login();
        CsOrder.SubmitSalesOrderResponse placed = placeOrder(1);
        // Marked paid on the server, so the order is listed in tab 2.
        CartHandlers.of(mServer).markPaid(placed.getOrderId());
        final MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent().putExtra(MyOrderActivity.STATE, 2)).setup().get();
        TestShop.waitUntil(() -> rowOf(list) != null);
        click(rowOf(list));
        final OrderDetailPayedActivity detail = Robolectric.buildActivity(OrderDetailPayedActivity.class,
                started(OrderDetailPayedActivity.class)).setup().get();
        TestShop.waitUntil(() -> text(detail, R.id.idTv).contains(placed.getOrderNumber()));
        assertEquals("商品数量: 1", text(detail, R.id.countTv));
        TestShop.waitUntil(() -> "已支付".equals(text(detail, R.id.tv_state)));
        // The pay method 1 given to placeOrder is shown as Constants.PAY_METHOD[1].
        assertEquals(Constants.PAY_METHOD[1], text(detail, R.id.payment_type_tv));
        assertEquals("其他(1)", text(detail, R.id.otherTv));
        assertEquals(View.VISIBLE, detail.editBtn.getVisibility());
        // editBtn asks for cancellation: the state becomes 等待取消 (waiting to cancel), the button
        // hides, and the order is listed in tab 1 again.
        click(detail.editBtn);
        TestShop.waitUntil(() -> "等待取消".equals(text(detail, R.id.tv_center)));
        assertEquals(View.GONE, detail.editBtn.getVisibility());
        assertEquals(placed.getOrderId(), orders(1).getOrders(0).getOrderId());
    }

    // ---------------------------------------------------------------------------------------

    private Store.Account login() throws Exception {
        return login(mServer);
    }

    /** A new account, logged in through the app. */
    static Store.Account login(ShopServer server) throws Exception {
        // The counter and nanoTime keep the name unique for every call.
        String name = "cart" + (++sUsers) + "_" + System.nanoTime() + "@mail.example";
        // The server stores the lower-case MD5 of the password the app logs in with on the next
        // line.
        final Store.Account account = server.store.addAccount(1, name, null, MD5Util.getMD5("secret1").toLowerCase());
        AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, name, "secret1", null, RuntimeEnvironment.getApplication());
        // Waits for this account's uin, not just any login, so a session left from elsewhere is
        // not taken for it.
        TestShop.waitUntil(() -> AccountManager.isLogin && AccountManager.getInstance().mUin == account.uin);
        return account;
    }

    static void logout() {
        if (AccountManager.isLogin) {
            // Logout needs an Activity, so a throwaway one is built for it.
            AccountManager.getInstance().logout(Robolectric.buildActivity(Activity.class).setup().get());
        }
    }

    static void addAddress() throws Exception {
        call(CsAddress.AddCustomerAddressRequest.newBuilder().setAddress(CsAddress.CustomerAddress.newBuilder()
                .setName("Lin").setPhone("13800000000").setStreet("1 Garden Road")));
    }

    static void append(long itemId, int qty) throws Exception {
        call(CsCart.AppendSalesCartRequest.newBuilder().setItemId(itemId).setQty(qty));
    }

    /** An order of one 羊毛外套 (首尔仓, 直邮), to be paid by payMethod. */
    static CsOrder.SubmitSalesOrderResponse placeOrder(int payMethod) throws Exception {
        addAddress();
        append(102, 1);
        // The address just added is the account's only one, so index 0 gives its id; the cast
        // supplies call()'s type, which a chained call cannot infer.
        int addressId = ((CsAddress.GetCustomerAddressListResponse) call(CsAddress.GetCustomerAddressListRequest.newBuilder()))
                .getAddresses(0).getAddressId();
        // Shipping scheme 1 is the unmerged one (the merged-shipping test shows 2), and payIntent
        // repeats these scheme values.
        return call(CsOrder.SubmitSalesOrderRequest.newBuilder().setAddressId(addressId).setShippingScheme(1)
                .setPurchaseScheme(1).setPayMethod(payMethod));
    }

    /** The extras that the order screens start the pay screen with. */
    static Intent payIntent(CsOrder.SubmitSalesOrderResponse placed, int payType) {
        Bundle bundle = new Bundle();
        bundle.putString("orderNumber", placed.getOrderNumber());
        bundle.putLong("orderId", placed.getOrderId());
        bundle.putInt("payType", payType);
        bundle.putInt("purchaseScheme", 1);
        bundle.putInt("shippingScheme", 1);
        bundle.putInt("commodityCount", 1);
        // 599 for the one coat plus 35 shipping from its warehouse gives the 634 grand total.
        bundle.putFloat("subTotal", 599);
        bundle.putFloat("grandTotal", 634);
        return new Intent(RuntimeEnvironment.getApplication(), ConfirmPaymentActivity.class).putExtras(bundle);
    }

    static CsCart.GetSalesCartListResponse cart() throws Exception {
        return call(CsCart.GetSalesCartListRequest.newBuilder());
    }

    /** tab 0 all, 1 to pay, 2 paid, 3 cancelled */
    static CsOrder.GetSalesOrderListResponse orders(int tab) throws Exception {
        return call(CsOrder.GetSalesOrderListRequest.newBuilder().setTab(tab));
    }

    /** Sends a request as the app does and returns the stand-in's answer. */
    @SuppressWarnings("unchecked")
    static <T extends GeneratedMessage> T call(GeneratedMessage.Builder<?> request) throws Exception {
        // Holds either the response or, on failure, a String of code and message, so the wait
        // below ends either way.
        final AtomicReference<Object> answer = new AtomicReference<>();
        NetEngine.postRequest(request, new INetEngineListener<GeneratedMessage>() {
            @Override
            public void onSuccess(GeneratedMessage response) {
                answer.set(response);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                answer.set(ret + " " + errMsg);
            }
        });
        TestShop.waitUntil(() -> answer.get() != null);
        // A failure fails the test here, with the server's code and message as the assertion text.
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof GeneratedMessage);
        // Unchecked: a caller expecting the wrong response type gets a ClassCastException at its
        // own assignment.
        return (T) answer.get();
    }

    /** A tap; the main looper runs after it, as between a user's taps. */
    static void click(View view) {
        view.performClick();
        // Runs what the tap posted, so dialogs, toasts and started screens can be read right
        // after.
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen started for this class, waiting for it. */
    static Intent started(final Class<? extends Activity> screen) throws Exception {
        final AtomicReference<Intent> found = new AtomicReference<>();
        TestShop.waitUntil(() -> {
            Intent next;
            // getNextStartedActivity consumes the queue, so Intents for other screens are dropped
            // and each Intent is returned once; a second call for the same screen needs a new
            // start.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found.set(next);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** The first row of a warehouse's list in the cart. */
    static View row(ViewGroup cartLayout, int warehouse) {
        // Each warehouse adds four children to cart_layout, the third holding its rows, so
        // warehouse 1 reads child 6.
        return ((ViewGroup) cartLayout.getChildAt(warehouse * 4 + 2)).getChildAt(0);
    }

    /** The first order row of the visible tab, or null. */
    static View rowOf(MyOrderActivity list) {
        for (android.support.v4.app.Fragment tab : list.getSupportFragmentManager().getFragments()) {
            // Only the tab now shown is searched.
            if (tab.isVisible()) {
                ListView rows = tab.getView().findViewById(R.id.refresh_lv_package);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    // Only rows that have a stateTv count as order rows.
                    if (rows.getChildAt(i).findViewById(R.id.stateTv) != null) {
                        return rows.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }
}
