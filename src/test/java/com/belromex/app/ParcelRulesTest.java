/*
 * Exercises the parcel-sending and address rules under Robolectric. Each test drives real
 * activities against the test shop server through the helpers imported from ParcelAddressJobsTest.
 * Those helpers read the shared static server and user id, so setUp must set them before any
 * helper runs. Most tests build a paid parcel, open its detail page from the list, wait for the
 * routes to load, press submit, and check the toast or dialog. They then read the parcel back and
 * check that its state is still 1 (not sent) or has become 2 (sent).
 */
package com.belromex.app;

import static com.belromex.app.ParcelAddressJobsTest.addAddress;
import static com.belromex.app.ParcelAddressJobsTest.address;
import static com.belromex.app.ParcelAddressJobsTest.addresses;
import static com.belromex.app.ParcelAddressJobsTest.call;
import static com.belromex.app.ParcelAddressJobsTest.detail;
import static com.belromex.app.ParcelAddressJobsTest.openFromList;
import static com.belromex.app.ParcelAddressJobsTest.paidParcel;
import static com.belromex.app.ParcelAddressJobsTest.read;
import static com.belromex.app.ParcelAddressJobsTest.recharges;
import static com.belromex.app.ParcelAddressJobsTest.row;
import static com.belromex.app.ParcelAddressJobsTest.shown;
import static com.belromex.app.ParcelAddressJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belromex.app.conf.Constants;
import com.belromex.app.ui.activity.AddNewAddressActivity;
import com.belromex.app.ui.activity.IdCardActivity;
import com.belromex.app.ui.activity.InsuranceDeclarationActivity;
import com.belromex.app.ui.activity.PackageDetail;
import com.belromex.app.ui.activity.ParcleSplitActivity;
import com.belromex.app.ui.activity.address_manager.AddressManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cynonor.CsAddress;
import cynonor.CsCart;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import shopserver.ParcelHandlers;

/**
 * The checks that sending a parcel and keeping addresses rest on: what the detail page refuses
 * before it asks the stand-in, what the stand-in refuses after, the ID card page's checks and the
 * address page's, and the paid recharge that waits for the payment notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelRulesTest {

    @Before
    public void setUp() throws Exception {
        // The imported helpers all read these two statics, so both must be set before any of them
        // is called.
        ParcelAddressJobsTest.sServer = TestShop.server();
        ParcelAddressJobsTest.sUin = ParcelAddressJobsTest.login();
    }

    @After
    public void tearDown() {
        // The paid flag is a static switch, so it is cleared after each test to keep later tests
        // from seeing every payment answer as paid.
        PayTask.setPaidForTest(false);
    }

    @Test
    public void withoutAnAddressNothingIsSubmittedAndTheChooserIsOffered() throws Exception {
        int gone = addAddress(address("何青", "13700000001", "CN").setIsDefault(true));
        long parcel = paidParcel(gone, 102, 1);
        call(CsAddress.DelCustomerAddressRequest.newBuilder().setAddressId(gone));
        // The default address is deleted after the parcel is paid, so the page opens with no
        // address to send to.
        final PackageDetail detail = openFromList(parcel, 1);
        TestShop.waitUntil(() -> dialogSays(detail.getString(R.string.package_toast_no_address)));
        // The dialog reference is kept so that its positive button can still be pressed after the
        // submit click below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.tv_commint_send_package).performClick();
        assertEquals(detail.getString(R.string.package_submit_send_fail), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(detail).getNextStartedActivityForResult();
        // The page starts the address manager in choose mode with request code 4114 and waits for
        // a result. The parcel state is still 1, so nothing was submitted.
        assertEquals(4114, choose.requestCode);
        assertEquals(AddressManagerActivity.class.getName(), choose.intent.getComponent().getClassName());
        assertTrue(choose.intent.getBooleanExtra("IS_CHOOSE_TYPE", false));
        assertEquals(1, detail(parcel).getParcel().getState());
    }

    @Test
    public void aRouteRefusesADeclarationOverItsMaximumAndASubtotalOverItsQuota() throws Exception {
        int home = addAddress(withIdCard(address("高远", "13700000002", "CN").setIsDefault(true)));
        long parcel = paidParcel(home, 102, 4);
        // A balance of 500 is credited so that money is not what refuses the submit. Only the
        // route limits are left.
        ParcelHandlers.of(ParcelAddressJobsTest.sServer).credit(ParcelAddressJobsTest.sUin, 500);
        final PackageDetail detail = openFromList(parcel, 1);
        // The route row being shown and the submit button being enabled together mark the page as
        // fully loaded.
        TestShop.waitUntil(() -> shown(detail).contains("顺丰海淘专线") && detail.findViewById(R.id.tv_commint_send_package).isEnabled());
        // 韩国EMS, chosen first, takes a declaration of ¥2000 at most: 4 coats declare ¥2396
        detail.findViewById(R.id.tv_commint_send_package).performClick();
        assertTrue(dialogSays("申报价值超过 ￥2000.00, 请重新申报"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        Intent redeclare = shadowOf(detail).getNextStartedActivity();
        assertEquals(InsuranceDeclarationActivity.class.getName(), redeclare.getComponent().getClassName());
        // The re-declaration page is given this parcel's id, so the new declaration applies to the
        // same parcel.
        assertEquals(parcel, redeclare.getLongExtra(InsuranceDeclarationActivity.PARCLE_ID, 0));

        // 顺丰, with no insurance, takes goods of ¥2000 at most
        row((ViewGroup) detail.findViewById(R.id.ll_transport_container), "顺丰海淘专线").performClick();
        detail.findViewById(R.id.tv_commint_send_package).performClick();
        // This refusal comes from the page itself as a toast, with the quota formatted from 2000f.
        // The state read back shows no submit reached the server.
        assertEquals(detail.getString(R.string.package_product_total_out, 2000f), ShadowToast.getTextOfLatestToast());
        assertEquals(1, detail(parcel).getParcel().getState());
    }

    @Test
    public void theDutyRouteAsksForItsFeeWithEachDutyOnceAndShowsItsQuota() throws Exception {
        int home = addAddress(withIdCard(address("乔安", "13700000007", "CN").setIsDefault(true)));
        long parcel = paidParcel(home, 104, 2);
        final PackageDetail detail = openFromList(parcel, 1);
        TestShop.waitUntil(() -> shown(detail).contains("日本邮政EMS"));
        row((ViewGroup) detail.findViewById(R.id.ll_transport_container), "日本邮政EMS").performClick();
        // fee ¥45.00, shipping duty ¥4.50, product duty ¥25.60
        assertTrue(shown(detail).contains("支付宝支付 ¥75.10"));
        assertTrue(shown(detail).contains("商品实际价值 (限额 ￥1000.00)"));
    }

    @Test
    public void aRouteRefusesMorePiecesThanItTakesAndOffersASplit() throws Exception {
        int home = addAddress(withIdCard(address("钟南", "13700000003", "CN").setIsDefault(true)));
        call(CsCart.AppendSalesCartRequest.newBuilder().setItemId(103).setQty(3));
        long parcel = paidParcel(home, 104, 3);
        ParcelHandlers.of(ParcelAddressJobsTest.sServer).credit(ParcelAddressJobsTest.sUin, 500);
        final PackageDetail detail = openFromList(parcel, 1);
        TestShop.waitUntil(() -> shown(detail).contains("顺丰海淘专线") && detail.findViewById(R.id.tv_commint_send_package).isEnabled());
        detail.findViewById(R.id.tv_commint_send_package).performClick();
        // The dialog names a cap of 5 pieces per parcel for the selected route. Its positive
        // button leads to the split page instead of submitting.
        assertTrue(dialogSays("该运输方式每个包裹最多 5 件, 请拆分包裹"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals(ParcleSplitActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, detail(parcel).getParcel().getState());
    }

    @Test
    public void aSubmitTheStandInRefusesLeavesThePageWithItsReason() throws Exception {
        int home = addAddress(address("卢克", "13700000004", "CN").setIsDefault(true));
        long first = paidParcel(home, 105, 1);
        long second = paidParcel(home, 102, 1);
        ParcelHandlers.of(ParcelAddressJobsTest.sServer).credit(ParcelAddressJobsTest.sUin, 100);
        final PackageDetail detail = openFromList(second, 1);
        // The wait covers both the balance of 100.00 and the route, so the page has the old
        // balance loaded before the balance is spent elsewhere.
        TestShop.waitUntil(() -> shown(detail).contains("账户余额:￥100.00") && shown(detail).contains("韩国EMS"));
        // meanwhile the balance pays another parcel
        ParcelAddressJobsTest.submit(first, home, 1);
        detail.findViewById(R.id.tv_commint_send_package).performClick();
        TestShop.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("账户余额不足"));
        // After the server refuses, the page stays open with the reason in the toast, and the
        // parcel stays in state 1.
        assertFalse(detail.isFinishing());
        assertEquals(1, detail(second).getParcel().getState());
    }

    @Test
    public void aTranslationThatFailsKeepsTheOriginalAndSaysWhy() throws Exception {
        int home = addAddress(address("江河", "13700000006", "CN").setIsDefault(true));
        long parcel = paidParcel(home, 102, 1);
        ParcelHandlers.of(ParcelAddressJobsTest.sServer).merchantNote(parcel, "", "내일 발송");
        final PackageDetail detail = openFromList(parcel, 1);
        final StickyListHeadersListView list = (StickyListHeadersListView) detail.findViewById(R.id.header_list);
        // The wait stops once the list has exactly one entry, which is the parcel's merchant note.
        TestShop.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Selecting the position just after the header views brings the first data row into place,
        // so its note is laid out before it is checked.
        list.getWrappedList().setSelection(list.getHeaderViewsCount());
        TestShop.waitUntil(() -> shown(detail).contains("내일 발송"));
        // the shop can no longer be reached
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(Constants.TEST_SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        // The app only reads the server property when the post URL is switched, so this call must
        // come after the property is set.
        Constants.switchPostUrl();
        detail.findViewById(R.id.message_3_layout).performClick();
        TestShop.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("翻译失败"));
        // After the failed translation, the page still shows the untranslated note and its
        // automatic translation label next to the failure toast.
        assertTrue(shown(detail).contains("내일 발송") && shown(detail).contains("自动翻译"));
    }

    @Test
    public void aPaidRechargeSubmitsTheParcelOnceThePaymentNoticeHasCreditedIt() throws Exception {
        int home = addAddress(address("马可", "13700000005", "CN").setIsDefault(true));
        long parcel = paidParcel(home, 102, 1);
        // A balance of 10 is not enough, so the page offers an Alipay payment of ¥58.99 for the
        // remainder.
        ParcelHandlers.of(ParcelAddressJobsTest.sServer).credit(ParcelAddressJobsTest.sUin, 10);
        final PackageDetail detail = openFromList(parcel, 1);
        TestShop.waitUntil(() -> shown(detail).contains("支付宝支付 ¥58.99"));
        PayTask.setPaidForTest(true);
        detail.findViewById(R.id.tv_commint_send_package).performClick();
        TestShop.waitUntil(() -> recharges(ParcelAddressJobsTest.sUin).size() == 1);
        // The recharge order is recorded for 58.99 and starts out unpaid.
        assertEquals("58.99 unpaid", recharges(ParcelAddressJobsTest.sUin).get(0));
        // Alipay has answered paid, but the payment notice has not yet reached the balance
        idle(4000);
        // Four seconds of looper time pass with the recharge still unpaid, and the parcel is not
        // submitted. The page waits for the server to credit the recharge, not for Alipay's
        // answer.
        assertEquals(1, detail(parcel).getParcel().getState());
        assertFalse(detail.isFinishing());

        // Marking the recharge paid stands for the payment notice arriving. Only after that does
        // the page submit and close, and the state becomes 2.
        assertTrue(ParcelHandlers.of(ParcelAddressJobsTest.sServer).markRechargePaid(rechargeId()));
        idle(4000);
        TestShop.waitUntil(detail::isFinishing);
        assertEquals(2, detail(parcel).getParcel().getState());
    }

    @Test
    public void theIdCardPageRefusesAMissingNameABadNumberAndMissingPhotos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdCardActivity.class)
                .putExtra("id_name", "").putExtra("id_card_number", "").putExtra("need_card_img", true);
        IdCardActivity page = Robolectric.buildActivity(IdCardActivity.class, intent).setup().get();
        // An 18-digit number is typed first so that the missing name is the only fault. The name
        // is checked first.
        type(page, R.id.ed_id_number, "110105194912310021");
        page.findViewById(R.id.btn_id_confirm).performClick();
        assertEquals(page.getString(R.string.id_card_input_name), ShadowToast.getTextOfLatestToast());
        type(page, R.id.ed_id_name, "许三");
        // This number has 17 digits and is refused even with a name present.
        type(page, R.id.ed_id_number, "11010519491231002");
        page.findViewById(R.id.btn_id_confirm).performClick();
        assertEquals(page.getString(R.string.String_please_input_id_card_num), ShadowToast.getTextOfLatestToast());
        // With the 18-digit number restored, only the photos are missing. The page requires them
        // because it was opened with need_card_img set to true.
        type(page, R.id.ed_id_number, "110105194912310021");
        page.findViewById(R.id.btn_id_confirm).performClick();
        assertEquals(page.getString(R.string.id_card_need_images), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void anAddressWithoutReceiverOrPhoneIsNotSaved() throws Exception {
        AddNewAddressActivity page = Robolectric.buildActivity(AddNewAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddNewAddressActivity.class)).setup().get();
        type(page, R.id.ed_address_phone, "13700000006");
        type(page, R.id.ed_address_street, "中山路 6 号");
        page.findViewById(R.id.btn_save_address).performClick();
        assertEquals(page.getString(R.string.address_input_name), ShadowToast.getTextOfLatestToast());
        type(page, R.id.ed_address_name, "曹操");
        // A phone made of a single space is refused the same way as an empty one.
        type(page, R.id.ed_address_phone, " ");
        page.findViewById(R.id.btn_save_address).performClick();
        assertEquals(page.getString(R.string.address_input_phone), ShadowToast.getTextOfLatestToast());
        // Running the looper for 100 ms gives any save request time to reach the server before the
        // address list is checked to be empty.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(addresses().isEmpty());
        assertFalse(page.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    static CsAddress.CustomerAddress.Builder withIdCard(CsAddress.CustomerAddress.Builder address) {
        // Adds the 18-digit number that the ID card page accepts, together with front and back
        // image URIs, to the given builder and returns the same builder.
        return address.setIdCard("110105194912310021").setIdcardfrontimage("file:///idcard/front.jpg")
                .setIdcardbackimage("file:///idcard/back.jpg");
    }

    /** True when the latest dialog shows this message. */
    static boolean dialogSays(String message) {
        // The latest dialog may have been dismissed already, and then it does not count. This lets
        // the method serve as a waitUntil condition that stays false until the dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        TextView text = (TextView) dialog.findViewById(R.id.dialog_message_tv);
        // The message view may be absent from other dialog layouts, and such a dialog is treated
        // as not matching.
        return text != null && message.equals(text.getText().toString());
    }

    /** Runs the main looper for this many ms of its clock, giving the network threads time between steps. */
    static void idle(long ms) throws Exception {
        // The loop runs in steps of 100 ms of looper time with a 20 ms real sleep between steps.
        // For example, idle(4000) runs 40 steps, about 800 ms of wall time, so replies from the
        // network threads can be posted between steps.
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The id of the user's one recharge order. */
    static long rechargeId() throws Exception {
        ParcelHandlers parcels = ParcelHandlers.of(ParcelAddressJobsTest.sServer);
        // The recharge orders are only reachable through the private mRecharges map, so reflection
        // is used to read it.
        Field field = ParcelHandlers.class.getDeclaredField("mRecharges");
        field.setAccessible(true);
        // The map is iterated while holding the handlers object's lock. The first order whose uin
        // matches the logged-in user is returned, which assumes the user has only one recharge
        // order.
        synchronized (parcels) {
            for (Object r : ((Map<?, ?>) field.get(parcels)).values()) {
                if (read(r, "uin").equals(ParcelAddressJobsTest.sUin)) {
                    return (Long) read(r, "id");
                }
            }
        }
        // Reaching this line means no order belongs to the user, and the test fails with an
        // AssertionError.
        throw new AssertionError("no recharge order");
    }
}
