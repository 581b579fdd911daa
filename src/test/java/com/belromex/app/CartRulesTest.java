/*
 * Checks the edge rules under the cart and checkout flows, reusing CartOrderJobsTest's static
 * helpers for login, seeding, taps and started screens against the ShopServer from
 * TestShop.server(). The prices trace to the same items: 102 at 599, 101 at 199 and 104 at 128,
 * with 35 of shipping from the first warehouse. Server-side steps such as marking an order paid go
 * through CartHandlers and ParcelHandlers directly, and tearDown ends each test's login.
 */
package com.belromex.app;

import static com.belromex.app.CartOrderJobsTest.append;
import static com.belromex.app.CartOrderJobsTest.call;
import static com.belromex.app.CartOrderJobsTest.cart;
import static com.belromex.app.CartOrderJobsTest.click;
import static com.belromex.app.CartOrderJobsTest.orders;
import static com.belromex.app.CartOrderJobsTest.row;
import static com.belromex.app.CartOrderJobsTest.started;
import static com.belromex.app.CartOrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.ui.activity.AddNewAddressActivity;
import com.belromex.app.ui.activity.CartOrderActivity;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.MyOrderActivity;
import com.belromex.app.ui.activity.NewShopCartActivity;
import com.belromex.app.ui.activity.OrderDetailPandingActivity;
import com.belromex.app.ui.activity.OrderDetailPayedActivity;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.ui.activity.address_manager.AddressManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cynonor.CsCart;
import cynonor.CsOrder;
import shopserver.CartHandlers;
import shopserver.ParcelHandlers;
import shopserver.ShopServer;

/**
 * The rules and error paths that the cart and checkout jobs rest on: no login, nothing selected,
 * no address, merged shipping, select-all and the warehouse boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {
    private ShopServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestShop.server();
    }

    @After
    public void tearDown() {
        // Ends the login CartOrderJobsTest.login made, so the next test starts logged out unless
        // it logs in itself.
        CartOrderJobsTest.logout();
    }

    @Test
    public void loggedOutAddToCartAsksToLogInAndTheCartIsEmpty() throws Exception {
        // Made explicit so the test does not rest on the previous test's teardown.
        CartOrderJobsTest.logout();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtra(ProductDetailActivity.ITEM_ID, 102L);
        final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        TestShop.waitUntil(() -> detail.findViewById(R.id.img_add_cart).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.img_add_cart));
        // The first tap opens the option panel without asking for a login; the login screen comes
        // with the confirm button.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        click(detail.findViewById(R.id.btn_add_cart));
        started(LoginActivity.class);

        NewShopCartActivity screen = Robolectric.buildActivity(NewShopCartActivity.class).setup().get();
        // Without a login the cart screen shows its empty layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cart_empty_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cart_content_layout).getVisibility());
    }

    @Test
    public void removingTheLastLineEmptiesTheCartAndClearsTheBadge() throws Exception {
        CartOrderJobsTest.login(mServer);
        // One line of three, so the badge shows the quantity 3.
        append(102, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView badge = main.findViewById(R.id.tv_red_point);
        final NewShopCartActivity screen = Robolectric.buildActivity(NewShopCartActivity.class).setup().get();
        TestShop.waitUntil(() -> "3".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        ViewGroup lines = screen.findViewById(R.id.cart_layout);
        // Four children means one warehouse with its rows loaded.
        TestShop.waitUntil(() -> lines.getChildCount() == 4);
        click(row(lines, 0).findViewById(R.id.commodity_delete_iv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
        TestShop.waitUntil(() -> screen.findViewById(R.id.cart_empty_layout).getVisibility() == View.VISIBLE);
        // The badge hides once the cart is empty.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, cart().getItemsCount());
    }

    @Test
    public void checkoutWithNothingSelectedCannotBeSubmitted() throws Exception {
        CartOrderJobsTest.login(mServer);
        CartOrderJobsTest.addAddress();
        append(102, 1);
        long line = cart().getItems(0).getCartItemId();
        // Action 2 leaves the line unselected, as the toast awaited below and the disabled submit
        // button show.
        call(CsCart.SelectedSalesCartRequest.newBuilder().addCartItemIds(line).setAction(2));
        // Started without extras, so the order screen reads the selection from the server.
        final CartOrderActivity order = Robolectric.buildActivity(CartOrderActivity.class).setup().get();
        TestShop.waitUntil(() -> "没有选中的商品".equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for the address line makes sure loading has finished before the button state is
        // checked.
        TestShop.waitUntil(() -> text(order, R.id.order_address_name_tv).length() > 0);
        assertFalse(order.findViewById(R.id.order_submit_btn).isEnabled());
        // The checks that follow are that no order exists and the line is still in the cart.
        order.findViewById(R.id.order_submit_btn).performClick();
        assertEquals(0, orders(0).getOrdersCount());
        assertEquals(1, cart().getItemsCount());
    }

    @Test
    public void checkoutWithoutAnAddressGetsOneThroughTheChooser() throws Exception {
        CartOrderJobsTest.login(mServer);
        append(102, 1);
        final CartOrderActivity order = Robolectric.buildActivity(CartOrderActivity.class).setup().get();
        final TextView total = order.findViewById(R.id.order_grandtotal_tv);
        // The submit button enables without an address; the missing address is caught on the tap.
        TestShop.waitUntil(() -> order.findViewById(R.id.order_submit_btn).isEnabled());
        assertEquals(order.getString(R.string.cart_order_no_address), text(order, R.id.order_address_tv));
        // Tapping shows the no-address toast and opens the address manager in choose mode.
        click(order.findViewById(R.id.order_submit_btn));
        assertEquals(order.getString(R.string.cart_order_no_address), ShadowToast.getTextOfLatestToast());
        Intent choose = started(AddressManagerActivity.class);
        assertTrue(choose.getBooleanExtra(AddressManagerActivity.KEY_IS_CHOOSE_TYPE, false));

        ActivityController<AddressManagerActivity> chooser = Robolectric.buildActivity(AddressManagerActivity.class, choose).setup();
        click(chooser.get().findViewById(R.id.btn_add_new_address));
        final AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class,
                started(AddNewAddressActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.ed_address_name)).setText("Park");
        ((EditText) add.findViewById(R.id.ed_address_phone)).setText("01012345678");
        ((EditText) add.findViewById(R.id.ed_address_street)).setText("7 Myeongdong-gil");
        click(add.findViewById(R.id.rl_address_country));
        TestShop.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(countries).clickOnItem(1); // 韩国, 没有下级地区
        // The filled region line shows the picked country took effect; saving then finishes the
        // add screen.
        TestShop.waitUntil(() -> text(add, R.id.tv_address_region).length() > 0);
        click(add.findViewById(R.id.btn_save_address));
        TestShop.waitUntil(add::isFinishing);

        // Pausing and resuming the chooser makes it reload, so the new address gets listed.
        chooser.pause().resume();
        final ListView addresses = chooser.get().findViewById(R.id.rfl_address_manager);
        // Waits for at least one real row beyond headers and footers.
        TestShop.waitUntil(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > addresses.getHeaderViewsCount() + addresses.getFooterViewsCount());
        // Adapter positions count headers first, so the first address sits at the header count.
        int first = addresses.getHeaderViewsCount();
        addresses.performItemClick(addresses.getAdapter().getView(first, null, addresses), first, first);
        // The chooser's result is handed to the order screen by hand, as the pay result is in
        // CartOrderJobsTest.
        shadowOf(order).receiveResult(choose, shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());
        assertEquals("Park  01012345678", text(order, R.id.order_address_name_tv));
        TestShop.waitUntil(() -> "￥634.00".equals(total.getText().toString())); // 599 + 首尔仓运费 35
    }

    @Test
    public void mergedShippingLeavesTheFeeToTheParcel() throws Exception {
        CartOrderJobsTest.login(mServer);
        CartOrderJobsTest.addAddress();
        append(102, 1);
        final CartOrderActivity order = Robolectric.buildActivity(CartOrderActivity.class).setup().get();
        final TextView total = order.findViewById(R.id.order_grandtotal_tv);
        TestShop.waitUntil(() -> "￥634.00".equals(total.getText().toString()));
        // Merged shipping drops the 35 fee, 634 − 35 = 599, and empties the fee list.
        click(order.findViewById(R.id.order_merge_rb));
        assertEquals("￥599.00", total.getText().toString());
        assertEquals(0, ((ViewGroup) order.findViewById(R.id.order_fee_layout)).getChildCount());
        click(order.findViewById(R.id.order_submit_btn));
        Intent toPay = started(com.belromex.app.ui.activity.ConfirmPaymentActivity.class);
        // Scheme 2 marks merged shipping, both in the pay Intent and on the placed order.
        assertEquals(2, toPay.getIntExtra("shippingScheme", 0));
        CsOrder.SalesOrder placed = orders(1).getOrders(0);
        assertEquals(2, placed.getShippingScheme());
        assertEquals(599f, placed.getGrandTotal(), 0.001);
    }

    @Test
    public void selectAllAndAWarehouseBoxSelectTheirLines() throws Exception {
        CartOrderJobsTest.login(mServer);
        // 599 + 199 + 128 = 926 with all three lines selected; 102 and 101 lie in warehouse 1.
        append(102, 1);
        append(101, 1);
        append(104, 1);
        NewShopCartActivity screen = Robolectric.buildActivity(NewShopCartActivity.class).setup().get();
        final TextView total = screen.findViewById(R.id.grandtotal_tv);
        final ViewGroup lines = screen.findViewById(R.id.cart_layout);
        TestShop.waitUntil(() -> "￥926.00".equals(total.getText().toString()));

        // With every line selected, select-all unselects them all.
        click(screen.findViewById(R.id.cart_commodity_allselect_cb));
        // 全选之后购物车重新加载, 仓库的勾选框随之取消
        TestShop.waitUntil(() -> "￥0.00".equals(total.getText().toString()) && !((CheckBox) seoulBox(lines)).isChecked());
        for (CsCart.SalesCartItem item : cart().getItemsList()) {
            assertFalse(item.getIsSelected());
        }
        // 首尔仓: 两件商品
        click(seoulBox(lines));
        // The first warehouse's box selects its two lines, 599 + 199 = 798, and only lines of
        // warehouse 1 end up selected.
        TestShop.waitUntil(() -> "￥798.00".equals(total.getText().toString()));
        for (CsCart.SalesCartItem item : cart().getItemsList()) {
            assertEquals(item.getWarehouseId() == 1, item.getIsSelected());
        }
        assertTrue(screen.findViewById(R.id.cart_settle_btn).isEnabled());
    }

    /** The box of the first warehouse's header. */
    private static View seoulBox(ViewGroup cartLayout) {
        // Child 0 of cart_layout is the first warehouse's header.
        return cartLayout.getChildAt(0).findViewById(R.id.cart_commodity_title_cb);
    }

    @Test
    public void anOrderWaitingForCancellationCannotBePaidOrCancelledAgain() throws Exception {
        CartOrderJobsTest.login(mServer);
        CsOrder.SubmitSalesOrderResponse placed = CartOrderJobsTest.placeOrder(1);
        CartHandlers.of(mServer).markPaid(placed.getOrderId());
        // Cancelling a paid order leaves it waiting for cancellation and listed in tab 1, not in
        // the cancelled tab.
        call(CsOrder.CancelSalesOrderRequest.newBuilder().setOrderId(placed.getOrderId()));
        final MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent().putExtra(MyOrderActivity.STATE, 1)).setup().get();
        TestShop.waitUntil(() -> CartOrderJobsTest.rowOf(list) != null);
        assertEquals("等待取消", ((TextView) CartOrderJobsTest.rowOf(list).findViewById(R.id.stateTv)).getText().toString());
        click(CartOrderJobsTest.rowOf(list));
        final OrderDetailPandingActivity detail = Robolectric.buildActivity(OrderDetailPandingActivity.class,
                started(OrderDetailPandingActivity.class)).setup().get();
        // The filled count line marks the detail as loaded before the buttons are checked.
        TestShop.waitUntil(() -> text(detail, R.id.order_detail_count_tv).length() > 0);
        // Neither pay nor cancel is offered while cancellation is pending.
        assertEquals(View.GONE, detail.findViewById(R.id.order_detail_pay_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.order_detail_cancel_btn).getVisibility());
    }

    @Test
    public void aPaidOrderWhoseItemLiesInAParcelFilesItThereAndOffersNoCancel() throws Exception {
        // The uin is kept for the parcel lookup below.
        int uin = CartOrderJobsTest.login(mServer).uin;
        CsOrder.SubmitSalesOrderResponse placed = CartOrderJobsTest.placeOrder(1);
        CartHandlers.of(mServer).markPaid(placed.getOrderId());
        ParcelHandlers.of(mServer).parcelIds(uin); // the parcel lists are read
        final OrderDetailPayedActivity detail = Robolectric.buildActivity(OrderDetailPayedActivity.class,
                new Intent().putExtra("bean", placed.getOrderId())).setup().get();
        TestShop.waitUntil(() -> text(detail, R.id.idTv).contains(placed.getOrderNumber()));
        // The item lies in one parcel, so the detail says so and hides editBtn, offering no
        // cancel.
        assertEquals("已加入包裹(1)", text(detail, R.id.percelTv));
        assertEquals(View.GONE, detail.editBtn.getVisibility());
    }
}
