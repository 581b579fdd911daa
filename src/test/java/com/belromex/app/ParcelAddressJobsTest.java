/*
 * Runs the app's parcel, shipping, tracking and address pages under Robolectric against the
 * ShopServer that TestShop provides, each test as a newly created and logged-in user. Data is set
 * up through protobuf requests that call() sends with NetEngine and waits on, or directly through
 * the ParcelHandlers and CartHandlers of that server; pages are then built with Robolectric,
 * tapped and read back through shown() and row(). Results returned between pages are handed on by
 * hand with receiveResult, and what the server stored is checked again with further requests. The
 * static sServer, sUin and sList fields carry state from setUp and openFromList to the helpers and
 * tests.
 */
package com.belromex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.AccountSettingActivity;
import com.belromex.app.ui.activity.AddNewAddressActivity;
import com.belromex.app.ui.activity.CouponActivity;
import com.belromex.app.ui.activity.IdCardActivity;
import com.belromex.app.ui.activity.InsuranceDeclarationActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.MyOrderActivity;
import com.belromex.app.ui.activity.MyPackageActivity;
import com.belromex.app.ui.activity.PackageDetail;
import com.belromex.app.ui.activity.ParclePaymentActivity;
import com.belromex.app.ui.activity.ParcleSplitActivity;
import com.belromex.app.ui.activity.ParcleSubmitRsultActivity;
import com.belromex.app.ui.activity.QueryShippingActivity;
import com.belromex.app.ui.activity.address_manager.AddressManagerActivity;
import com.belromex.app.ui.activity.address_manager.AddressSearchActivity;
import com.belromex.app.utils.MD5Util;
import com.google.protobuf.GeneratedMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import cynonor.CsAddress;
import cynonor.CsCart;
import cynonor.CsLogin;
import cynonor.CsOrder;
import cynonor.CsParcel;
import shopserver.CartHandlers;
import shopserver.ParcelHandlers;
import shopserver.ShopServer;
import shopserver.Store;

/**
 * Parcels, sending them, tracking and addresses, as a user runs them against the shop-server
 * stand-in: each user is new, gets paid orders (the stand-in's payment notice) and so parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelAddressJobsTest {
    /**
     * Counter that makes each login() email unique within the run; nanoTime is added so emails
     * also differ from accounts that already exist on the server.
     */
    private static final AtomicInteger sUsers = new AtomicInteger();
    /**
     * Server of the current test; setUp reassigns it before every test, and all helpers read it.
     */
    static ShopServer sServer;
    /**
     * uin of the user that setUp logged in; the ParcelHandlers calls use it to credit balance and
     * list this user's parcels.
     */
    static int sUin;
    /** the parcel list that openFromList opened */
    static MyPackageActivity sList;

    /**
     * Every test starts with a new account, so address lists, parcels and recharges begin empty
     * for that user.
     */
    @Before
    public void setUp() throws Exception {
        sServer = TestShop.server();
        sUin = login();
    }

    @Test
    public void meRowsOpenTheParcelTabsAndEachTabListsItsParcels() throws Exception {
        // Item 102 stays waiting for shipment, while item 105 is submitted with method 1 and
        // marked shipped, which gives one parcel for each of two different tabs.
        int home = addAddress(address("王芳", "13800000001", "CN").setIsDefault(true));
        long toSend = paidParcel(home, 102, 1);
        long sent = paidParcel(home, 105, 1);
        // The balance of 100 lets submit() go through without a recharge.
        ParcelHandlers.of(sServer).credit(sUin, 100);
        submit(sent, home, 1);
        assertTrue(ParcelHandlers.of(sServer).markShipped(sent, "EMS0001"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        // The Me tab builds its rows only after the click, so the row is waited for before it is
        // tapped.
        TestShop.waitUntil(() -> main.findViewById(R.id.gotoSendLayout) != null);
        main.findViewById(R.id.gotoSendLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyPackageActivity.class.getName(), intent.getComponent().getClassName());
        final MyPackageActivity list = Robolectric.buildActivity(MyPackageActivity.class, intent).setup().get();
        final String toSendNumber = number(toSend);
        final String sentNumber = number(sent);
        // The first tab the list opens on shows the unsent parcel but not the shipped one.
        TestShop.waitUntil(() -> shown(list).contains(toSendNumber));
        assertFalse(shown(list).contains(sentNumber));

        list.findViewById(R.id.sendedLayout).performClick();
        // Each tab switch reloads, so the wait holds until the old tab's row is gone as well as
        // the new one present.
        TestShop.waitUntil(() -> shown(list).contains(sentNumber) && !shown(list).contains(toSendNumber));
        list.findViewById(R.id.waitingForSendLayout).performClick();
        // Under this tab the only parcel left is the shipped one, so the list shows its empty
        // text.
        TestShop.waitUntil(() -> shown(list).contains(list.getString(R.string.package_list_empty)));
        list.findViewById(R.id.allLayout).performClick();
        TestShop.waitUntil(() -> shown(list).contains(sentNumber) && shown(list).contains(toSendNumber));
    }

    @Test
    public void theMerchantsNotesOnAParcelItemAreTranslatedAndShownInTheOriginalAgain() throws Exception {
        int home = addAddress(address("周九", "13800000009", "CN").setIsDefault(true));
        long parcel = paidParcel(home, 102, 1);
        // Two notes are set on the parcel's item; the second is checked as shown, the first only
        // appears after translation.
        assertTrue(ParcelHandlers.of(sServer).merchantNote(parcel, "주문 확인", "내일 발송"));

        final PackageDetail detail = openFromList(parcel, 1);
        final StickyListHeadersListView list = (StickyListHeadersListView) detail.findViewById(R.id.header_list);
        // One item row is expected, and this waits for the adapter to receive it before it
        // scrolls.
        TestShop.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Selecting the position right after the header views scrolls the item row into view; row
        // text only counts in shown() once the row exists as a child view.
        list.getWrappedList().setSelection(list.getHeaderViewsCount()); // the item sits below the parcel's header
        TestShop.waitUntil(() -> shown(detail).contains("내일 발송") && shown(detail).contains("自动翻译"));
        detail.findViewById(R.id.message_3_layout).performClick();
        // The first tap swaps both notes for their translated "[zh_CN] ..." form and changes the
        // label to 查看原文.
        TestShop.waitUntil(() -> shown(detail).contains("[zh_CN] 주문 확인") && shown(detail).contains("[zh_CN] 내일 발송")
                && shown(detail).contains("查看原文"));
        detail.findViewById(R.id.message_3_layout).performClick();
        // There is no wait after the second tap, so the originals must already be back when the
        // click returns, with no new request.
        assertTrue(shown(detail).contains("내일 발송") && !shown(detail).contains("[zh_CN]") && shown(detail).contains("自动翻译"));
    }

    @Test
    public void aParcelIsSentToTheChosenAddressByTheRouteOfItsCountry() throws Exception {
        int home = addAddress(address("李雷", "13800000002", "CN").setIsDefault(true));
        // The second address is in Korea and is not the default, so the detail page opens on the
        // Chinese address first.
        int seoul = addAddress(address("韩梅梅", "01000000003", "KR").setStreet("明洞路 8 号"));
        long parcel = paidParcel(home, 102, 1);
        // A balance of 200 covers the fee on both routes, so the send button is enabled without a
        // recharge.
        ParcelHandlers.of(sServer).credit(sUin, 200);

        final PackageDetail detail = openFromList(parcel, 1);
        // With the default Chinese address the route offered is 韩国EMS.
        TestShop.waitUntil(() -> shown(detail).contains("韩国EMS") && detail.findViewById(R.id.tv_commint_send_package).isEnabled());
        detail.findViewById(R.id.rl_customer_address).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(detail).getNextStartedActivityForResult();
        // The detail page asks for an address with request code 4114, and the manager answers with
        // the same value as its result code.
        assertEquals(4114, choose.requestCode);
        final AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class, choose.intent).setup().get();
        // The manager shows each address's street followed by a comma, so this waits until the
        // Seoul row is laid out.
        TestShop.waitUntil(() -> shown(manager).contains("明洞路 8 号,"));
        ListView addresses = (ListView) manager.findViewById(R.id.rfl_address_manager);
        View seoulRow = row(addresses, "韩梅梅");
        addresses.performItemClick(seoulRow, addresses.getPositionForView(seoulRow), 0);
        assertEquals(4114, shadowOf(manager).getResultCode());
        // Robolectric does not deliver results between activities by itself, so the manager's
        // result is handed to the detail page here.
        shadowOf(detail).receiveResult(choose.intent, 4114, shadowOf(manager).getResultIntent());
        // the route follows the address: only the international one leaves for Korea
        TestShop.waitUntil(() -> shown(detail).contains("韩梅梅,01000000003") && shown(detail).contains("国际EMS")
                && !shown(detail).contains("韩国EMS"));

        // Submitting finishes the detail page and starts the result page; the stored parcel then
        // moves from state 1 to 2 with the chosen address and route.
        detail.findViewById(R.id.tv_commint_send_package).performClick();
        TestShop.waitUntil(detail::isFinishing);
        Intent result = shadowOf(detail).getNextStartedActivity();
        assertEquals(ParcleSubmitRsultActivity.class.getName(), result.getComponent().getClassName());
        CsParcel.GetParcelDetailResponse stored = detail(parcel);
        assertEquals(2, stored.getParcel().getState());
        assertEquals(seoul, stored.getAddress().getAddressId());
        assertEquals("国际EMS", stored.getShipping().getShippingMethodTitle());
        // the list it came from drops it from the to-send tab; the result page leads back there
        final String number = stored.getParcel().getParcelNumber();
        // sList is the list that openFromList opened on tab 1; after the submit it refreshes
        // without this parcel.
        TestShop.waitUntil(() -> !shown(sList).contains(number));
        ParcleSubmitRsultActivity done = Robolectric.buildActivity(ParcleSubmitRsultActivity.class, result).setup().get();
        assertTrue(shown(done).contains("包裹 " + number + " 已提交发货"));
        done.findViewById(R.id.tv_to_send_continue).performClick();
        // Continuing from the result page finishes it, and the list it leads back to shows the 去发货
        // text.
        TestShop.waitUntil(() -> shown(sList).contains("去发货") && done.isFinishing());
    }

    @Test
    public void aRouteThatNeedsAnIdCardIsSentOnceTheCardAndItsPhotosAreChecked() throws Exception {
        int home = addAddress(address("张伟", "13800000004", "CN").setIsDefault(true));
        // Item 104 is sent by the 顺丰海淘专线 route, which shows the ID entry row on the detail page.
        long parcel = paidParcel(home, 104, 1);
        ParcelHandlers.of(sServer).credit(sUin, 100);
        final PackageDetail detail = openFromList(parcel, 1);
        TestShop.waitUntil(() -> shown(detail).contains("顺丰海淘专线") && detail.findViewById(R.id.rl_to_input_id).isShown());
        // Submitting before the card is checked only shows a toast; the parcel's state on the
        // server stays 1.
        detail.findViewById(R.id.tv_commint_send_package).performClick();
        assertEquals(detail.getString(R.string.please_check_id_info), ShadowToast.getTextOfLatestToast());
        assertEquals(1, detail(parcel).getParcel().getState());

        detail.findViewById(R.id.rl_to_input_id).performClick();
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        // The ID card page is opened with request code 11 and returns RESULT_OK, which is passed
        // back by hand.
        assertEquals(11, open.requestCode);
        final IdCardActivity idCard = Robolectric.buildActivity(IdCardActivity.class, open.intent).setup().get();
        // The name field is filled in beforehand from the parcel's address.
        assertEquals("张伟", ((EditText) idCard.findViewById(R.id.ed_id_name)).getText().toString());
        // The permission is granted before the photo taps, since the page may ask for it first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        photo(idCard, R.id.img_id_front);
        photo(idCard, R.id.img_id_back);
        // A lower-case final x is typed in; the server stores it upper-case as 11010519491231002X.
        type(idCard, R.id.ed_id_number, "11010519491231002x");
        idCard.findViewById(R.id.btn_id_confirm).performClick();
        TestShop.waitUntil(idCard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(idCard).getResultCode());
        shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(idCard).getResultIntent());
        // The detail page masks the number: the first six digits 110105 stay and the other twelve
        // characters become asterisks.
        assertTrue(shown(detail).contains("张伟  110105************"));

        detail.findViewById(R.id.tv_commint_send_package).performClick();
        TestShop.waitUntil(detail::isFinishing);
        CsParcel.GetParcelDetailResponse stored = detail(parcel);
        assertEquals(2, stored.getParcel().getState());
        assertEquals("顺丰海淘专线", stored.getShipping().getShippingMethodTitle());
        assertEquals("11010519491231002X", stored.getAddress().getIdCard());
        // Each side's photo must have been uploaded as its own 7-byte file, and the two addresses
        // stored must differ.
        assertTrue(uploaded(stored.getAddress().getIdcardfrontimage()));
        assertTrue(uploaded(stored.getAddress().getIdcardbackimage()));
        assertFalse(stored.getAddress().getIdcardfrontimage().equals(stored.getAddress().getIdcardbackimage()));
    }

    @Test
    public void aShortBalanceIsRechargedUnpaidWithTheChosenPayMethodAndCoupon() throws Exception {
        int home = addAddress(address("赵敏", "13800000005", "CN").setIsDefault(true));
        // No balance is credited, so the whole fee of 68.99 is owed and the page offers a
        // recharge.
        long parcel = paidParcel(home, 102, 1);
        final PackageDetail detail = openFromList(parcel, 1);
        TestShop.waitUntil(() -> shown(detail).contains(detail.getString(R.string.package_recharge_submit)));

        // the same coupon, chosen a second time, is taken off the fee once
        for (int choice = 0; choice < 2; choice++) {
            detail.findViewById(R.id.rl_counter).performClick();
            // Each tap on the counter opens a new payment page, which is built from the intent the
            // detail page started.
            ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
            final ParclePaymentActivity payment = Robolectric.buildActivity(ParclePaymentActivity.class, pay.intent).setup().get();
            // The first page shows the full 68.99; the second already carries the 20 coupon chosen
            // before, 68.99 − 20 = 48.99, so choosing it again changes nothing.
            assertTrue(shown(payment).contains(choice == 0 ? "还需支付 ￥68.99" : "还需支付 ￥48.99"));
            chooseTheTwentyCoupon(payment);
            payment.findViewById(R.id.payment_alipay_layout).performClick();
            payment.findViewById(R.id.payment_confirm_type_btn).performClick();
            // The payment page answers with result code 4113.
            assertEquals(4113, shadowOf(payment).getResultCode());
            shadowOf(detail).receiveResult(pay.intent, 4113, shadowOf(payment).getResultIntent());
            assertTrue(shown(detail).contains("使用礼券:满60减20运费券 ¥20.00"));
            assertTrue(shown(detail).contains("支付宝支付 ¥48.99"));
        }

        detail.findViewById(R.id.tv_commint_send_package).performClick();
        // Submitting starts payment for the recharge, and the run ends with the 支付取消 toast; the
        // parcel is not sent and stays in state 1.
        TestShop.waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog may be gone already or not yet built, so both cases end the wait.
        TestShop.waitUntil(() -> detail.mSweetAlertDialog == null || !detail.mSweetAlertDialog.isShowing());
        assertEquals(1, detail(parcel).getParcel().getState());
        // the stand-in holds an unpaid recharge order for what is still owed after the coupon
        assertEquals(Arrays.asList("48.99 unpaid"), recharges(sUin));
    }

    @Test
    public void aCouponThatCoveredTheFeeAndIsThenDroppedLeavesTheShortfallToRecharge() throws Exception {
        int home = addAddress(address("周芷若", "13800000006", "CN").setIsDefault(true));
        long parcel = paidParcel(home, 102, 1);
        // With a balance of 50, the 20 coupon covers the rest of the 68.99 fee, since 50 + 20 ≥
        // 68.99.
        ParcelHandlers.of(sServer).credit(sUin, 50);
        final PackageDetail detail = openFromList(parcel, 1);
        TestShop.waitUntil(() -> shown(detail).contains(detail.getString(R.string.package_recharge_submit)));
        // the coupon first leaves nothing owed; the payment page is then confirmed without one
        for (boolean withCoupon : new boolean[]{true, false}) {
            detail.findViewById(R.id.rl_counter).performClick();
            ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
            final ParclePaymentActivity payment = Robolectric.buildActivity(ParclePaymentActivity.class, pay.intent).setup().get();
            if (withCoupon) {
                chooseTheTwentyCoupon(payment);
            }
            payment.findViewById(R.id.payment_confirm_type_btn).performClick();
            // Each pass passes the payment page's result back with 4113, even in the pass without
            // a coupon.
            shadowOf(detail).receiveResult(pay.intent, 4113, shadowOf(payment).getResultIntent());
        }
        // Dropping the coupon leaves 68.99 − 50 = 18.99 to recharge with Alipay; this loop never
        // taps Alipay, so the choice comes from the page's default or from earlier.
        assertTrue(shown(detail).contains("支付宝支付 ¥18.99"));

        detail.findViewById(R.id.tv_commint_send_package).performClick();
        // Here the dialog is read without a null check, so submitting must have created it before
        // this line.
        TestShop.waitUntil(() -> !detail.mSweetAlertDialog.isShowing());
        // Exactly one unpaid recharge of 18.99 is held, and the parcel is not sent.
        assertEquals(Arrays.asList("18.99 unpaid"), recharges(sUin));
        assertEquals(1, detail(parcel).getParcel().getState());
    }

    /** On the payment page: 礼券, then 满60减20运费券. */
    private static void chooseTheTwentyCoupon(ParclePaymentActivity payment) throws Exception {
        payment.findViewById(R.id.payment_coupon_layout).performClick();
        // The coupon page is started for a result, and its own result code and intent are passed
        // back to the payment page unchanged.
        ShadowActivity.IntentForResult pick = shadowOf(payment).getNextStartedActivityForResult();
        final CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, pick.intent).setup().get();
        // Coupons load asynchronously; the row is only found once it is shown.
        TestShop.waitUntil(() -> shown(coupons).contains("满60减20运费券"));
        ListView list = (ListView) coupons.findViewById(R.id.lv_coupon);
        View twenty = row(list, "满60减20运费券");
        list.performItemClick(twenty, list.getPositionForView(twenty), 0);
        shadowOf(payment).receiveResult(pick.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    @Test
    public void anOrderIsPartlyThenWhollySentInTheOrderListAsItsParcelsLeave() throws Exception {
        // ParcelRulesTest.withIdCard adds the card data that the route of item 104 needs, so
        // method 2 can be submitted without the ID page.
        int home = addAddress(ParcelRulesTest.withIdCard(address("钱多", "13800000010", "CN").setIsDefault(true)));
        // Item 105 is put in the cart first, so the order that paidParcel submits holds both items
        // and is split into one parcel for each warehouse.
        call(CsCart.AppendSalesCartRequest.newBuilder().setItemId(105).setQty(1));
        paidParcel(home, 104, 1); // one order, with a parcel from each warehouse
        // parcelIds lists both parcels of the one order; the test uses index 0 and 1 as the first
        // and second shipped.
        List<Long> parcels = ParcelHandlers.of(sServer).parcelIds(sUin);
        ParcelHandlers.of(sServer).credit(sUin, 500);
        for (long parcel : parcels) {
            submit(parcel, home, 2);
        }
        assertTrue(ParcelHandlers.of(sServer).markShipped(parcels.get(0), "SF0101"));
        // After one of two parcels ships the order reads 部分发货, and after both it reads 全部发货.
        assertEquals("部分发货", stateOfTheOnlyOrder());
        assertTrue(ParcelHandlers.of(sServer).markShipped(parcels.get(1), "SF0102"));
        assertEquals("全部发货", stateOfTheOnlyOrder());
    }

    @Test
    public void aSentParcelIsTrackedOverHttp() throws Exception {
        int home = addAddress(address("周杰", "13800000006", "CN").setIsDefault(true));
        long parcel = paidParcel(home, 105, 1);
        ParcelHandlers.of(sServer).credit(sUin, 100);
        // The parcel is submitted and shipped with tracking number EMS7788 before the page opens,
        // so it is listed under tab 3.
        submit(parcel, home, 1);
        assertTrue(ParcelHandlers.of(sServer).markShipped(parcel, "EMS7788"));
        final PackageDetail detail = openFromList(parcel, 3);
        // The query button shows only once the detail of a shipped parcel has loaded.
        TestShop.waitUntil(() -> detail.findViewById(R.id.tv_package_query).isShown());
        detail.findViewById(R.id.tv_package_query).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        final QueryShippingActivity tracking = Robolectric.buildActivity(QueryShippingActivity.class, open).setup().get();
        // Tracking events arrive over HTTP after the page opens; the newest line, the one with the
        // tracking number, is waited for, and the older ones are checked afterwards.
        TestShop.waitUntil(() -> shown(tracking).contains("【首尔仓】包裹已出库, 交由韩国EMS承运, 运单号 EMS7788"));
        assertTrue(shown(tracking).contains("运单号: EMS7788"));
        assertTrue(shown(tracking).contains("【首尔仓】包裹已入库"));
    }

    @Test
    public void checkedItemsAreSplitIntoANewParcelButOneMustStay() throws Exception {
        int home = addAddress(address("吴磊", "13800000007", "CN").setIsDefault(true));
        // Putting item 105 in the cart first makes the paid parcel hold two items, 帆布鞋 and 羊毛外套,
        // which the split needs.
        call(CsCart.AppendSalesCartRequest.newBuilder().setItemId(105).setQty(1));
        long parcel = paidParcel(home, 102, 1);
        final PackageDetail detail = openFromList(parcel, 1);
        TestShop.waitUntil(() -> detail.findViewById(R.id.tv_package_splite).isShown());
        detail.findViewById(R.id.tv_package_splite).performClick();
        final ParcleSplitActivity split = Robolectric.buildActivity(ParcleSplitActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TestShop.waitUntil(() -> shown(split).contains("帆布鞋"));
        ListView items = (ListView) split.findViewById(R.id.lv_split_items);
        row(items, "帆布鞋").performClick();
        // Checking 帆布鞋 alone shows one item declared at ￥159.00.
        assertTrue(shown(split).contains("已选 1 件, 申报价值 ￥159.00"));
        row(items, "羊毛外套").performClick();
        // Checking the last unchecked item too is refused with a toast, because at least one item
        // has to stay in the original parcel; the count stays at 1.
        assertEquals(split.getString(R.string.package_toast_keep_one), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(split).contains("已选 1 件"));

        split.findViewById(R.id.tv_split_submit).performClick();
        TestShop.waitUntil(split::isFinishing);
        // Both the split page and the detail page it came from finish after the split.
        TestShop.waitUntil(detail::isFinishing);
        List<Long> ids = ParcelHandlers.of(sServer).parcelIds(sUin);
        // The new parcel comes after the original in parcelIds, so index 1 is the one split off.
        assertEquals(2, ids.size());
        CsParcel.GetParcelItemListResponse left = call(CsParcel.GetParcelItemListRequest.newBuilder().setParcelId(parcel));
        CsParcel.GetParcelItemListResponse made = call(CsParcel.GetParcelItemListRequest.newBuilder().setParcelId(ids.get(1)));
        assertEquals("羊毛外套", left.getOrderItems(0).getTitle());
        assertEquals(1, left.getOrderItemsCount());
        assertEquals("帆布鞋", made.getOrderItems(0).getTitle());
    }

    @Test
    public void aDeclaredValueIsChangedAndTheDetailReopensWithIt() throws Exception {
        int home = addAddress(address("郑爽", "13800000008", "CN").setIsDefault(true));
        long parcel = paidParcel(home, 102, 1);
        final PackageDetail detail = openFromList(parcel, 1);
        TestShop.waitUntil(() -> detail.findViewById(R.id.tv_apply_insurance).isShown());
        detail.findViewById(R.id.tv_apply_insurance).performClick();
        final InsuranceDeclarationActivity declare = Robolectric.buildActivity(InsuranceDeclarationActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Item 102 alone is declared at ￥599.00 in all.
        TestShop.waitUntil(() -> shown(declare).contains("申报总价值 ￥599.00"));
        EditText price = (EditText) row((ListView) declare.findViewById(R.id.lv_insurance_items), "羊毛外套")
                .findViewById(R.id.ed_declare_price);
        // The price field has to hold focus, since the page may read the value that is typed from
        // the focused view.
        assertTrue(price.requestFocus());
        // Robolectric's Activity.getCurrentFocus does not follow the window's focus by itself
        shadowOf(declare).setCurrentFocus(price);
        // Runs main-looper tasks due within 300 ms, so work posted when focus changed is done
        // before the text is set.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        // The declared price for this one item becomes 300.
        price.setText("300");
        declare.findViewById(R.id.tv_insurance_submit).performClick();
        TestShop.waitUntil(declare::isFinishing);
        // The server stores the whole parcel's declaration as 300, within 0.001.
        assertEquals(300f, detail(parcel).getShipping().getDeclaration(), 0.001f);
        TestShop.waitUntil(detail::isFinishing);
        // The declaration page reopens the detail with the same parcel id in
        // PackageDetail.PARCLE_ID, and the new page shows the new value.
        Intent reopen = shadowOf(declare).getNextStartedActivity();
        assertEquals(parcel, reopen.getLongExtra(PackageDetail.PARCLE_ID, 0));
        final PackageDetail again = Robolectric.buildActivity(PackageDetail.class, reopen).setup().get();
        TestShop.waitUntil(() -> shown(again).contains("￥300.00"));
    }

    @Test
    public void anAddressIsAddedFromAccountSettingsWithTheRegionPickers() throws Exception {
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.packageAddressLayout).performClick();
        ActivityController<AddressManagerActivity> controller = Robolectric.buildActivity(AddressManagerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        final AddressManagerActivity manager = controller.get();
        TestShop.waitUntil(() -> manager.findViewById(R.id.tv_address_empty).isShown());
        manager.findViewById(R.id.btn_add_new_address).performClick();
        Intent add = shadowOf(manager).getNextStartedActivity();
        // An empty list sends addressListSize 0 with the add intent.
        assertEquals(0, add.getIntExtra("addressListSize", -1));
        final AddNewAddressActivity page = Robolectric.buildActivity(AddNewAddressActivity.class, add).setup().get();
        // With no other address the default box can't be changed, and the saved address is stored
        // as the default.
        assertFalse(page.findViewById(R.id.cb_address_default).isEnabled());
        type(page, R.id.ed_address_name, "陈晨");
        type(page, R.id.ed_address_phone, "13900000001");
        type(page, R.id.ed_address_street, "科苑路 15 号");
        // The region tap opens one list dialog per level; pick waits for each following dialog to
        // offer its entry before tapping it.
        page.findViewById(R.id.rl_address_region).performClick();
        pick("广东省");
        pick("深圳市");
        pick("南山区");
        TestShop.waitUntil(() -> shown(page).contains("广东省深圳市南山区"));
        page.findViewById(R.id.btn_save_address).performClick();
        TestShop.waitUntil(page::isFinishing);

        CsAddress.CustomerAddress stored = addresses().get(0);
        assertEquals("陈晨", stored.getName());
        // The server stores the district's region code as 440305, together with the joined full
        // name.
        assertEquals("440305", stored.getRegion());
        assertEquals("广东省深圳市南山区", stored.getFullRegionName());
        assertTrue(stored.getIsDefault());
        // Pausing and then resuming the controller gets the manager to show the new address, which
        // is waited for below.
        controller.pause().resume();
        TestShop.waitUntil(() -> shown(manager).contains("科苑路 15 号,广东省深圳市南山区"));
    }

    @Test
    public void anAddressIsEditedToAnotherCountry() throws Exception {
        addAddress(address("林立", "13900000002", "CN").setIsDefault(true));
        final AddressManagerActivity manager = openAddresses();
        TestShop.waitUntil(() -> shown(manager).contains("林立"));
        row((ListView) manager.findViewById(R.id.rfl_address_manager), "林立").findViewById(R.id.tv_in_am_item_edit).performClick();
        final AddNewAddressActivity page = Robolectric.buildActivity(AddNewAddressActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        assertEquals("13900000002", ((EditText) page.findViewById(R.id.ed_address_phone)).getText().toString());
        // The country name is filled in asynchronously when the edit page loads, so it is waited
        // for before it is changed.
        TestShop.waitUntil(() -> ((TextView) page.findViewById(R.id.tv_address_country)).getText().toString().equals("中国"));
        type(page, R.id.ed_address_phone, "01012345678");
        page.findViewById(R.id.rl_address_country).performClick();
        pick("韩国");
        // Choosing 韩国 sets the region text to 韩国 as well; the stored address then carries country
        // code KR and the same name.
        TestShop.waitUntil(() -> ((TextView) page.findViewById(R.id.tv_address_region)).getText().toString().equals("韩国"));
        page.findViewById(R.id.btn_save_address).performClick();
        TestShop.waitUntil(page::isFinishing);

        List<CsAddress.CustomerAddress> stored = addresses();
        // Editing changes the one address in place, and no second address is added.
        assertEquals(1, stored.size());
        assertEquals("01012345678", stored.get(0).getPhone());
        assertEquals("KR", stored.get(0).getCountryCode());
        assertEquals("韩国", stored.get(0).getFullRegionName());
    }

    @Test
    public void anotherAddressIsMadeDefaultAndTheOldOneDeleted() throws Exception {
        addAddress(address("孙丽", "13900000003", "CN").setIsDefault(true));
        // The second address is saved without the default flag, so 孙丽 stays the default.
        final int second = addAddress(address("钱多", "13900000004", "CN"));
        final AddressManagerActivity manager = openAddresses();
        TestShop.waitUntil(() -> shown(manager).contains("钱多"));
        final ListView list = (ListView) manager.findViewById(R.id.rfl_address_manager);
        row(list, "钱多").findViewById(R.id.tv_address_default).performClick();
        // The server returns the default address first, so 钱多 moves to index 0 once the change is
        // stored.
        TestShop.waitUntil(() -> addresses().get(0).getName().equals("钱多") && addresses().get(0).getIsDefault());
        // The manager reorders its rows too, and 钱多 appears before 孙丽 in the shown text.
        TestShop.waitUntil(() -> shown(manager).indexOf("钱多") < shown(manager).indexOf("孙丽"));

        row(list, "孙丽").findViewById(R.id.tv_in_am_item_delete).performClick();
        // Deleting first asks in a dialog, and only the positive button deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        TestShop.waitUntil(() -> !shown(manager).contains("孙丽"));
        List<CsAddress.CustomerAddress> stored = addresses();
        assertEquals(1, stored.size());
        // What is left is the address id that addAddress returned for 钱多.
        assertEquals(second, stored.get(0).getAddressId());
    }

    @Test
    public void aSearchedAddressIsChosenForAParcel() throws Exception {
        addAddress(address("冯一", "13900000005", "CN").setIsDefault(true));
        addAddress(address("冯二", "13900000006", "CN").setStreet("长安街 9 号"));
        // With IS_CHOOSE_TYPE set the manager is opened for choosing, so a tapped result is
        // returned rather than edited.
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), AddressManagerActivity.class).putExtra("IS_CHOOSE_TYPE", true);
        final AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class, choose).setup().get();
        // both pages read AddressManager's one list: the user searches once the full list is in
        TestShop.waitUntil(() -> shown(manager).contains("冯一") && shown(manager).contains("冯二"));
        // Only 冯二's street contains 长安街, so 冯一 has to be missing from the results.
        type(manager, R.id.ed_address_search, "长安街");
        manager.findViewById(R.id.tv_address_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(manager).getNextStartedActivityForResult();
        final AddressSearchActivity results = Robolectric.buildActivity(AddressSearchActivity.class, search.intent).setup().get();
        TestShop.waitUntil(() -> shown(results).contains("冯二") && !shown(results).contains("冯一"));
        ListView list = (ListView) results.findViewById(R.id.rfl_in_search_result);
        View found = row(list, "冯二");
        list.performItemClick(found, list.getPositionForView(found), 0);
        // The search page's result is passed to the manager, which then finishes the choice itself
        // with 4114 and the address in the "address" extra.
        shadowOf(manager).receiveResult(search.intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        assertEquals(4114, shadowOf(manager).getResultCode());
        // The address travels as a Serializable extra and is cast back to the protobuf message.
        CsAddress.CustomerAddress chosen = (CsAddress.CustomerAddress) shadowOf(manager).getResultIntent().getSerializableExtra("address");
        assertEquals("冯二", chosen.getName());
    }

    @Test
    @Config(qualifiers = "h1600dp") // all three addresses on screen
    public void anAddressDeletedFromTheSearchLeavesEachPageItsOwnRows() throws Exception {
        // Two of the three streets contain 淮海中路, so the search lists 韩二 and 韩三, never 韩一.
        addAddress(address("韩一", "13900000007", "CN").setIsDefault(true));
        addAddress(address("韩二", "13900000008", "CN").setStreet("淮海中路 8 号"));
        addAddress(address("韩三", "13900000009", "CN").setStreet("淮海中路 9 号"));
        ActivityController<AddressManagerActivity> controller = Robolectric.buildActivity(AddressManagerActivity.class).setup();
        final AddressManagerActivity manager = controller.get();
        TestShop.waitUntil(() -> shown(manager).contains("韩三"));
        type(manager, R.id.ed_address_search, "淮海中路");
        manager.findViewById(R.id.tv_address_search).performClick();
        // The manager is paused while the search page is in front, as it would be on a device, and
        // is resumed after the delete.
        controller.pause();
        final AddressSearchActivity results = Robolectric.buildActivity(AddressSearchActivity.class,
                shadowOf(manager).getNextStartedActivityForResult().intent).setup().get();
        TestShop.waitUntil(() -> shown(results).contains("韩二") && shown(results).contains("韩三"));
        row((ListView) results.findViewById(R.id.rfl_in_search_result), "韩二").findViewById(R.id.tv_in_am_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // After the delete the results show a count of (1) and no 韩二 row.
        TestShop.waitUntil(() -> !shown(results).contains("韩二") && shown(results).contains("(1)"));
        // any other answer that was under way lands
        Thread.sleep(300);
        // After the wall-clock sleep, main-looper tasks due within the next 500 ms are run, so
        // late answers reach the page before it is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Splitting with limit −1 keeps trailing empty parts, so parts minus one is the number of
        // times 韩三 shows; for example "韩三|x" gives 2 parts, so 1.
        assertEquals(1, shown(results).split("韩三", -1).length - 1);
        // A reply meant for the manager's full list must not add 韩一 to the search results.
        assertFalse(shown(results).contains("韩一"));
        controller.resume();
        // On resume the manager shows its own rows without the address deleted in the search.
        TestShop.waitUntil(() -> shown(manager).contains("韩一") && shown(manager).contains("韩三") && !shown(manager).contains("韩二"));
    }

    // ---------------------------------------------------------------- helpers

    /** The state that the order list (我 → 全部订单) shows on the user's only order. */
    static String stateOfTheOnlyOrder() throws Exception {
        // The list loads asynchronously; CartOrderJobsTest.rowOf gives the order's row, or null
        // until one is laid out.
        final MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        TestShop.waitUntil(() -> CartOrderJobsTest.rowOf(list) != null);
        return ((TextView) CartOrderJobsTest.rowOf(list).findViewById(R.id.stateTv)).getText().toString();
    }

    /** A new user, logged in through the app's AccountManager. */
    static int login() throws Exception {
        // Counter plus nanoTime keep the email unused among accounts already on the server.
        String email = "parcel" + sUsers.incrementAndGet() + "_" + System.nanoTime() + "@mail.example";
        // The server keeps the password as a lower-case MD5 hex of the plain text, while login
        // below sends the plain text.
        Store.Account account = sServer.store.addAccount(1, email, null, MD5Util.getMD5("secret1").toLowerCase());
        // AccountManager is a single shared instance, so a session from an earlier test may still
        // be set on it.
        final AccountManager manager = AccountManager.getInstance();
        manager.login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, email, "secret1", null, RuntimeEnvironment.getApplication());
        final int uin = account.uin;
        // The wait holds until this account's uin and a session key are in place, not just any
        // login, so that no request goes out under the previous user.
        TestShop.waitUntil(() -> AccountManager.isLogin && manager.mUin == uin && manager.mSessionKey != null);
        return uin;
    }

    static CsAddress.CustomerAddress.Builder address(String name, String phone, String country) {
        // Every address gets the same street 人民路 1 号 unless a test sets another; tests that find
        // rows by street set their own.
        return CsAddress.CustomerAddress.newBuilder().setName(name).setPhone(phone).setStreet("人民路 1 号").setCountryCode(country);
    }

    static int addAddress(CsAddress.CustomerAddress.Builder address) throws Exception {
        // A refused request fails the test inside call(), so the returned id always belongs to a
        // saved address.
        CsAddress.AddCustomerAddressResponse r = call(CsAddress.AddCustomerAddressRequest.newBuilder().setAddress(address));
        return r.getAddressId();
    }

    /** Orders qty of the item, has the order paid, and returns the parcel that this makes. */
    static long paidParcel(int addressId, long itemId, int qty) throws Exception {
        // The item is added to whatever is already in the cart, so items a test put there before
        // end up in the same order.
        call(CsCart.AppendSalesCartRequest.newBuilder().setItemId(itemId).setQty(qty));
        CsOrder.SubmitSalesOrderResponse order = call(CsOrder.SubmitSalesOrderRequest.newBuilder()
                .setAddressId(addressId).setShippingScheme(1).setPayMethod(1));
        // Marking the order paid makes the server create the order's parcels; without it parcelIds
        // would not include them.
        assertTrue(CartHandlers.of(sServer).markPaid(order.getOrderId()));
        List<Long> ids = ParcelHandlers.of(sServer).parcelIds(sUin);
        // The newest parcel is assumed to be last in parcelIds; with an order split into several
        // parcels only the last is returned.
        return ids.get(ids.size() - 1);
    }

    static void submit(long parcelId, int addressId, int methodId) throws Exception {
        // Submits the parcel for shipment without opening any page; a test credits enough balance
        // first, since a refused call fails the test.
        call(CsParcel.SubmitParcelNoticeRequest.newBuilder().setParcelId(parcelId).setShippingAddressId(addressId)
                .setShippingMethodId(methodId));
    }

    static String number(long parcelId) throws Exception {
        // Parcel numbers are what the list rows show, so tests find rows and results by this value
        // rather than by the numeric id.
        CsParcel.GetParcelDetailResponse r = call(CsParcel.GetParcelDetailRequest.newBuilder().setParcelId(parcelId));
        return r.getParcel().getParcelNumber();
    }

    /**
     * Fetches fresh from the server each time, so asserts see the stored state, not what a page
     * shows.
     */
    static CsParcel.GetParcelDetailResponse detail(long parcelId) throws Exception {
        return call(CsParcel.GetParcelDetailRequest.newBuilder().setParcelId(parcelId));
    }

    /** The parcel's detail page, opened by a tap on its row in the parcel list's tab. */
    static PackageDetail openFromList(long parcelId, int tab) throws Exception {
        // The STATE extra picks the tab the list opens on; tests use 1 for parcels to send and 3
        // for shipped ones.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPackageActivity.class).putExtra(MyPackageActivity.STATE, tab);
        final MyPackageActivity list = Robolectric.buildActivity(MyPackageActivity.class, intent).setup().get();
        // Kept so a test can check later that this list refreshes after the detail page has acted.
        sList = list;
        final String number = number(parcelId);
        TestShop.waitUntil(() -> shown(list).contains(number));
        // row() only sees rows laid out on screen, so the parcel must be among the visible rows.
        row((ListView) list.findViewById(R.id.refresh_lv_package), number).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PackageDetail.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PackageDetail.class, open).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the latest list dialog to offer this entry and taps it. */
    static void pick(final String entry) throws Exception {
        // Each picker level may load before its dialog opens, so this waits until the latest
        // dialog is showing and lists the entry; an earlier dialog that is still open doesn't
        // count.
        TestShop.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains(entry));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The tap goes to the entry's index in the dialog's own item list, the way a user's tap
        // would.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
    }

    /** The user's addresses as the stand-in keeps them, the default first. */
    static List<CsAddress.CustomerAddress> addresses() throws Exception {
        CsAddress.GetCustomerAddressListResponse r = call(CsAddress.GetCustomerAddressListRequest.newBuilder());
        // Lists are read through the app's own request path, so the order is whatever the server
        // returns.
        return r.getAddressesList();
    }

    /** The address list, as account settings open it. */
    static AddressManagerActivity openAddresses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManagerActivity.class);
        // Without the IS_CHOOSE_TYPE extra the manager opens in its plain editing form.
        return Robolectric.buildActivity(AddressManagerActivity.class, intent).setup().get();
    }

    /** The user's recharge orders the stand-in keeps, as "amount paid|unpaid". */
    static List<String> recharges(int uin) throws Exception {
        // The recharge map is private to ParcelHandlers, so it is reached by reflection; a renamed
        // field fails with NoSuchFieldException.
        ParcelHandlers parcels = ParcelHandlers.of(sServer);
        Field field = ParcelHandlers.class.getDeclaredField("mRecharges");
        field.setAccessible(true);
        List<String> found = new ArrayList<>();
        // The map is walked while holding the ParcelHandlers instance's monitor; this only
        // excludes code that synchronizes on that same object.
        synchronized (parcels) {
            for (Object r : ((Map<?, ?>) field.get(parcels)).values()) {
                // Boxed uin compared with equals to the int, which is autoboxed to Integer; this
                // matches only if the field holds an Integer.
                if (read(r, "uin").equals(uin)) {
                    // Locale.US keeps the decimal point as a dot, so 48.99f formats as "48.99"
                    // whatever the default locale is.
                    found.add(String.format(Locale.US, "%.2f %s", (Float) read(r, "amount"), (Boolean) read(r, "paid") ? "paid" : "unpaid"));
                }
            }
        }
        return found;
    }

    static Object read(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found here.
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    /** Taps a photo of the ID card page, picks a 7-byte picture in the gallery and waits for its upload. */
    static void photo(final IdCardActivity page, int imageId) throws Exception {
        // Tapping the image starts a gallery pick for a result, which the assert then checks is
        // ACTION_PICK.
        page.findViewById(imageId).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = File.createTempFile("idcard", ".jpg");
        // The 7 bytes written here are the length that uploaded() later checks for in the stored
        // copy.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A progress dialog must open once the picture comes back; the wait below lasts until it
        // closes, so the upload is done before the next step.
        assertTrue(page.mSweetAlertDialog.isShowing());
        TestShop.waitUntil(() -> !page.mSweetAlertDialog.isShowing());
    }

    /** The uploaded copy of a 7-byte picture that this image-host address names. */
    static boolean uploaded(String url) {
        // Removing the image host prefix leaves the path that the upload used as its key under the
        // bucket.
        String key = url.replace(Constants.WebWiewUrl.IMAGE_URL_OFFICIAL, "");
        // True only for an address under the host's /idcard/ path whose file in the app's upyun
        // folder is exactly 7 bytes long.
        return url.startsWith(Constants.WebWiewUrl.IMAGE_URL_OFFICIAL + "/idcard/")
                && new File(RuntimeEnvironment.getApplication().getFilesDir(), "upyun/" + Constants.bucket + key).length() == 7;
    }

    /** Sends a request through NetEngine and waits for its answer; a refusal fails the test. */
    @SuppressWarnings("unchecked")
    static <T extends GeneratedMessage> T call(GeneratedMessage.Builder builder) throws Exception {
        // The answer comes through a callback; a reference holds it until the waiting thread sees
        // it.
        final AtomicReference<Object> answer = new AtomicReference<>();
        NetEngine.postRequest(builder, new INetEngineListener<GeneratedMessage>() {
            @Override
            public void onSuccess(GeneratedMessage response) {
                answer.set(response);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // A refusal is stored rather than thrown, so that it is thrown below on the
                // caller's thread, where it fails the test.
                answer.set(new AssertionError(builder.getClass().getName() + " refused: " + ret + " " + errMsg));
            }
        });
        // Whichever callback comes first fills the reference, and the wait ends as soon as either
        // one has.
        TestShop.waitUntil(() -> answer.get() != null);
        if (answer.get() instanceof AssertionError) {
            throw (AssertionError) answer.get();
        }
        // The cast is unchecked; asking for the wrong response type fails only where the caller
        // uses the result.
        return (T) answer.get();
    }

    /** All shown text of the activity, joined. */
    static String shown(Activity activity) {
        // Texts are joined with "|", so a checked fragment could match across two neighbouring
        // views; tests check whole phrases to avoid that.
        return String.join("|", StartApp.texts(activity.getWindow().getDecorView()));
    }

    /** The list's row that shows this text. */
    static View row(ViewGroup list, String text) {
        // ListView only holds the rows on screen as children, so a row scrolled out of view is not
        // found; one test raises the screen height for this.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The first child whose text contains the fragment wins, so a name that appears inside
            // another row's text could match that row.
            if (String.join("|", StartApp.texts(child)).contains(text)) {
                return child;
            }
        }
        // A missing row fails at once instead of returning null, so callers can tap the result
        // directly.
        throw new AssertionError("no row shows " + text);
    }
}
