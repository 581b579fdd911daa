/*
 * Robolectric tests that drive the app's real crowd, gift-card, card-cart and coupon screens
 * against a fresh ShopServer for each test, checking what each screen refuses or allows. Helpers
 * imported from CrowdCardJobsTest log a user in, call the server directly, read toasts and return
 * the intent last started for an activity class. Each test builds the next screen from that intent
 * to follow the navigation. Direct calls set up server state behind the UI's back or read it
 * afterwards, so results are checked on the server as well as on screen. setUp and tearDown
 * bracket every test and put back the static state the tests change.
 */
package com.belromex.app;

import static com.belromex.app.CrowdCardJobsTest.call;
import static com.belromex.app.CrowdCardJobsTest.cardCart;
import static com.belromex.app.CrowdCardJobsTest.clickRow;
import static com.belromex.app.CrowdCardJobsTest.fragment;
import static com.belromex.app.CrowdCardJobsTest.fromMe;
import static com.belromex.app.CrowdCardJobsTest.login;
import static com.belromex.app.CrowdCardJobsTest.next;
import static com.belromex.app.CrowdCardJobsTest.row;
import static com.belromex.app.CrowdCardJobsTest.toast;
import static com.belromex.app.CrowdCardJobsTest.type;
import static com.belromex.app.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belromex.app.model.AccountManager;
import com.belromex.app.ui.activity.AttendCrowdActivity;
import com.belromex.app.ui.activity.BindingGiftCardActivity;
import com.belromex.app.ui.activity.CardCartOderActivity;
import com.belromex.app.ui.activity.CardPaymentSuccessActivity;
import com.belromex.app.ui.activity.CouponExchangeActivity;
import com.belromex.app.ui.activity.CouponsActivity;
import com.belromex.app.ui.activity.CrowdDetailActivity;
import com.belromex.app.ui.activity.CrowdListActivity;
import com.belromex.app.ui.activity.GiftCardActivity;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.ui.activity.ShopCartForCardActivity;
import com.belromex.app.ui.fragment.CrowdListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cynonor.CsCard;
import cynonor.CsCart;
import cynonor.CsCrowd;
import cynonor.CsUser;
import shopserver.CrowdCardHandlers;
import shopserver.ShopServer;

/**
 * The rules and error paths that the crowd, card and coupon jobs rest on, each test against its
 * own shop-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CrowdCardRulesTest {
    /**
     * The server belongs to the current test only; it is started in setUp and stopped in tearDown,
     * so no cart, crowd or card carries over between tests.
     */
    private ShopServer mServer;

    @Before
    public void setUp() throws Exception {
        TestShop.server();
        // The server is started before TestShop is pointed at it, so the first request a screen
        // makes already reaches this instance.
        mServer = ShopServer.start(0);
        TestShop.pointAt(mServer);
    }

    @After
    public void tearDown() throws Exception {
        // These are static or singleton fields that outlive any activity, so each test would
        // otherwise start with the previous test's login, session or forced payment result.
        PayTask.setPaidForTest(false);
        AccountManager.isLogin = false;
        AccountManager.getInstance().mUin = 0;
        AccountManager.getInstance().mSessionKey = null;
        CouponsActivity.sCurrentCode = "";
        // The server is stopped only after the app state above is cleared.
        mServer.stop();
        TestShop.server();
    }

    /**
     * The tall screen lets the list lay out more rows, so a row that sits lower down exists as a
     * view and can be found and clicked.
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void aFinishedCrowdsItemCannotBeJoined() throws Exception {
        login(mServer, "late");
        CrowdListActivity list = Robolectric.buildActivity(CrowdListActivity.class).setup().get();
        final View rows = list.findViewById(R.id.lv_crowd_body);
        list.findViewById(R.id.tv_switcher_right).performClick();
        TestShop.waitUntil(() -> texts(rows).contains("冬季外套拼单"));
        clickRow(rows, "冬季外套拼单");
        // next returns the intent the detail tap started, so building the activity from it repeats
        // the real navigation with its extras.
        final CrowdDetailActivity detail = Robolectric.buildActivity(CrowdDetailActivity.class, next(CrowdDetailActivity.class)).setup().get();
        TestShop.waitUntil(() -> texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("拼单已结束", "羊毛外套")));
        clickRow(detail.getWindow().getDecorView(), "羊毛外套");
        final AttendCrowdActivity attend = Robolectric.buildActivity(AttendCrowdActivity.class, next(AttendCrowdActivity.class)).setup().get();
        final View join = attend.findViewById(R.id.btn_crowd_now);
        // View.performClick calls the click listener even on a disabled view, so the click below
        // still reaches the screen's own join logic after the button has been disabled.
        TestShop.waitUntil(() -> !join.isEnabled());
        join.performClick();
        // The condition holds at once, so this only gives the click's work one pass of waitUntil
        // before the cart is read.
        TestShop.waitUntil(() -> true);
        // The cart is read from the server, so a join request sent despite the ended crowd would
        // show up here as an item.
        assertEquals(0, ((CsCart.GetSalesCartListResponse) call(CsCart.GetSalesCartListRequest.newBuilder())).getItemsCount());
    }

    @Test
    public void productDetailsCrowdButtonNeedsALoginAndJoinsAnOpenCrowdInsteadOfStartingOne() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra(ProductDetailActivity.ITEM_ID, 103L);
        final ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, open).setup().get();
        final View crowd = product.findViewById(R.id.btn_crowd);
        TestShop.waitUntil(crowd::isShown);
        // The first tap is made while logged out, so the intent checked next is the login
        // screen's.
        crowd.performClick();
        next(LoginActivity.class);
        login(mServer, "twice");
        crowd.performClick();
        long started = next(AttendCrowdActivity.class).getLongExtra(AttendCrowdActivity.CROWD_ID, 0);
        crowd.performClick();
        // The second tap must reuse the crowd the first tap started and show the existing-crowd
        // toast, rather than start a second crowd for item 103.
        assertEquals(started, next(AttendCrowdActivity.class).getLongExtra(AttendCrowdActivity.CROWD_ID, 0));
        assertEquals("该单品已有进行中的拼单", toast());
        // an item of a seeded crowd joins it with no crowd id and starts none
        Intent item101 = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra(ProductDetailActivity.ITEM_ID, 101L);
        final ProductDetailActivity seeded = Robolectric.buildActivity(ProductDetailActivity.class, item101).setup().get();
        TestShop.waitUntil(() -> seeded.findViewById(R.id.btn_crowd).isShown());
        seeded.findViewById(R.id.btn_crowd).performClick();
        // The default here is -1, so a result of 0 means the intent carries an explicit crowd id
        // of 0 for the seeded item instead of leaving the extra out.
        assertEquals(0, next(AttendCrowdActivity.class).getLongExtra(AttendCrowdActivity.CROWD_ID, -1));
        CsCrowd.GetCrowdListResponse hot = call(CsCrowd.GetCrowdListRequest.newBuilder().setType(1).setPageno(1));
        // The count of three pins that neither the repeated tap on 103 nor the tap on 101 added a
        // crowd to this list.
        assertEquals(3, hot.getCrowdsCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp") // a third crowd row
    public void theCrowdTabShowsACrowdStartedWhileItWasHidden() throws Exception {
        login(mServer, "watcher");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_new_spell).performClick();
        final View tab = fragment(main, CrowdListFragment.class).getView();
        TestShop.waitUntil(() -> texts(tab).contains("春季穿搭拼单"));
        // The crowd is started by a direct call while another tab is shown, so the crowd tab can
        // only learn of it by reloading when it is shown again.
        main.findViewById(R.id.rb_me).performClick();
        CsCrowd.InitiateCrowdResponse started = call(CsCrowd.InitiateCrowdRequest.newBuilder().setMatchItemId(103));
        // The flag is checked so that a failed start cannot let the wait below pass or fail for
        // the wrong reason.
        assertEquals("success", started.getFlag());
        main.findViewById(R.id.rb_new_spell).performClick();
        TestShop.waitUntil(() -> texts(tab).contains("亚麻衬衫拼单"));
    }

    @Test
    public void theEndedCrowdsReloadedAsTheTabShowsAgainStayUnderTheirOwnTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_new_spell).performClick();
        final View tab = fragment(main, CrowdListFragment.class).getView();
        TestShop.waitUntil(() -> texts(tab).contains("春季穿搭拼单"));
        tab.findViewById(R.id.tv_switcher_right).performClick();
        TestShop.waitUntil(() -> texts(tab).contains("冬季外套拼单"));
        main.findViewById(R.id.rb_home).performClick();
        // Idling the main looper runs the posted work of each tab switch, so leaving and
        // re-showing the crowd tab starts its reload of the ended list.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rb_new_spell).performClick();
        ShadowLooper.idleMainLooper();
        // 热门拼单 is tapped before the reloaded 已结束 list answers
        tab.findViewById(R.id.tv_switcher_left).performClick();
        // The sleep gives the reloaded ended list's answer time to come back off the main thread.
        // Idling the main looper then runs its callback after the tab switch, so the late answer
        // has to be kept out of the hot list.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(texts(tab).contains("春季穿搭拼单"));
        assertFalse(texts(tab).contains("冬季外套拼单"));
    }

    @Test
    public void giftCardsNeedALoginAndAValidRecipientEmail() throws Exception {
        // Tapped while logged out, the buy-card entry on the Me page must lead to the login
        // screen.
        fromMe(R.id.buyValueCardLayout, LoginActivity.class);
        login(mServer, "noemail");
        final GiftCardActivity shop = Robolectric.buildActivity(GiftCardActivity.class).setup().get();
        // The four amount choices show that the card screen has finished loading before the add
        // button is tried.
        TestShop.waitUntil(() -> ((android.view.ViewGroup) shop.findViewById(R.id.gift_card_amount_container)).getChildCount() == 4);
        shop.findViewById(R.id.gift_card_add_cart_btn).performClick();
        // The empty email is refused with no wait, so it is caught on the phone before any request
        // is made.
        assertEquals("请填写收件人邮箱", toast());
        type(shop, R.id.gift_card_recipient_email_et, "not-an-email");
        shop.findViewById(R.id.gift_card_add_cart_btn).performClick();
        // An email of the wrong form is refused with a wait instead, because the toast only comes
        // after the server has answered.
        TestShop.waitUntil(() -> "收件人邮箱无效".equals(toast()));
        // Neither refused attempt may leave a card in the server's card cart.
        assertEquals(0, cardCart().getGiftcardcart().getGiftitemCount());
    }

    @Test
    public void onlyTheCheckedCardsAreOrdered() throws Exception {
        login(mServer, "picker");
        call(CsCart.AddToGiftCardCartRequest.newBuilder().setAmount(100).setQty(1).setRecipientEmail("a@mail.example"));
        call(CsCart.AddToGiftCardCartRequest.newBuilder().setAmount(200).setQty(2).setRecipientEmail("b@mail.example"));
        final ShopCartForCardActivity cart = Robolectric.buildActivity(ShopCartForCardActivity.class).setup().get();
        final TextView total = (TextView) cart.findViewById(R.id.card_cart_grandtotal_tv);
        final View settle = cart.findViewById(R.id.card_cart_account_btn);
        // Card a is 100 × 1 and card b is 200 × 2, so with both ticked the total is 100 + 400 =
        // 500.
        TestShop.waitUntil(() -> "￥500.00".equals(total.getText().toString()));
        // clearing every tick and then ticking one card totals that card alone
        cart.findViewById(R.id.card_cart_all_select_cb).performClick();
        assertEquals("￥0.00", total.getText().toString());
        // Unticking all also has to untick each row's box, and the boxes are waited for because
        // they may only change once the rows are redrawn.
        TestShop.waitUntil(() -> !((CheckBox) row(cart, "a@mail.example").findViewById(R.id.card_item_select_cb)).isChecked());
        row(cart, "a@mail.example").findViewById(R.id.card_item_select_cb).performClick();
        // After that, each step adds or removes one card's amount times its quantity: a gives 100,
        // adding b gives 500, dropping a leaves 400.
        assertEquals("￥100.00", total.getText().toString());
        row(cart, "b@mail.example").findViewById(R.id.card_item_select_cb).performClick();
        assertEquals("￥500.00", total.getText().toString());
        row(cart, "a@mail.example").findViewById(R.id.card_item_select_cb).performClick();
        assertEquals("￥400.00", total.getText().toString());
        // an unchecked card's counter changes nothing, its number included
        row(cart, "a@mail.example").findViewById(R.id.card_item_numbercount).findViewById(R.id.nc2_plus).performClick();
        assertEquals("￥400.00", total.getText().toString());
        assertEquals("1", ((TextView) row(cart, "a@mail.example").findViewById(R.id.nc2_number)).getText().toString());
        row(cart, "b@mail.example").findViewById(R.id.card_item_select_cb).performClick();
        // With no card ticked, the settle button is disabled.
        assertFalse(settle.isEnabled());
        cart.findViewById(R.id.card_cart_all_select_cb).performClick();
        assertEquals("￥500.00", total.getText().toString());
        assertTrue(settle.isEnabled());
        TestShop.waitUntil(() -> ((CheckBox) row(cart, "a@mail.example").findViewById(R.id.card_item_select_cb)).isChecked());
        // Only card b stays ticked, so the order is built from b alone.
        row(cart, "a@mail.example").findViewById(R.id.card_item_select_cb).performClick();
        settle.performClick();
        final CardCartOderActivity order = Robolectric.buildActivity(CardCartOderActivity.class, next(CardCartOderActivity.class)).setup().get();
        TestShop.waitUntil(() -> order.findViewById(R.id.card_order_pay_btn).isEnabled());
        // The order total of 400 is b's 200 × 2. The server cart afterwards keeps only the
        // unticked card a, with its quantity unchanged, so only ordered cards leave the cart.
        assertEquals("￥400.00", ((TextView) order.findViewById(R.id.card_order_grandtotal_tv)).getText().toString());
        CsCard.GiftCardCart left = cardCart().getGiftcardcart();
        assertEquals(1, left.getGiftitemCount());
        assertEquals("a@mail.example", left.getGiftitem(0).getRecipientEmail());
        assertEquals(1, left.getGiftitem(0).getQty());
    }

    @Test
    public void aPaidCardOrderOpensTheSuccessPageWithItsNumber() throws Exception {
        login(mServer, "payer");
        call(CsCart.AddToGiftCardCartRequest.newBuilder().setAmount(100).setQty(1).setRecipientEmail("p@mail.example"));
        final ShopCartForCardActivity cart = Robolectric.buildActivity(ShopCartForCardActivity.class).setup().get();
        TestShop.waitUntil(() -> cart.findViewById(R.id.card_cart_account_btn).isShown());
        cart.findViewById(R.id.card_cart_account_btn).performClick();
        final CardCartOderActivity order = Robolectric.buildActivity(CardCartOderActivity.class, next(CardCartOderActivity.class)).setup().get();
        TestShop.waitUntil(() -> order.findViewById(R.id.card_order_pay_btn).isEnabled());
        // The label prefix is stripped so that the bare order number can be compared with the
        // success page's number.
        String number = ((TextView) order.findViewById(R.id.card_order_no_tv)).getText().toString().replace("订单号: ", "");
        // This switch makes PayTask report a paid result, so the pay button leads on to the
        // success page.
        PayTask.setPaidForTest(true);
        order.findViewById(R.id.card_order_pay_btn).performClick();
        CardPaymentSuccessActivity success = Robolectric.buildActivity(CardPaymentSuccessActivity.class, next(CardPaymentSuccessActivity.class)).setup().get();
        assertEquals(number, ((TextView) success.findViewById(R.id.card_payment_order_no_tv)).getText().toString());
        success.findViewById(R.id.iv_title_back).performClick();
        // Going back from the success page must also close the order screen and return to the card
        // cart, so the paid order cannot be paid again from there.
        assertTrue(order.isFinishing());
        next(ShopCartForCardActivity.class);
    }

    @Test
    public void payingAnOrderThatIsNoLongerUnpaidSaysSoAndStopsLoading() throws Exception {
        login(mServer, "late payer");
        call(CsCart.AddToGiftCardCartRequest.newBuilder().setAmount(100).setQty(1).setRecipientEmail("q@mail.example"));
        final ShopCartForCardActivity cart = Robolectric.buildActivity(ShopCartForCardActivity.class).setup().get();
        TestShop.waitUntil(() -> cart.findViewById(R.id.card_cart_account_btn).isShown());
        cart.findViewById(R.id.card_cart_account_btn).performClick();
        final CardCartOderActivity order = Robolectric.buildActivity(CardCartOderActivity.class, next(CardCartOderActivity.class)).setup().get();
        TestShop.waitUntil(() -> order.findViewById(R.id.card_order_pay_btn).isEnabled());
        // the order number is GC, the date and the order id
        String number = ((TextView) order.findViewById(R.id.card_order_no_tv)).getText().toString();
        // The last six characters are parsed as the order id, and the order is marked paid on the
        // server while the app still shows it as unpaid. A non-null result shows that the server
        // found that order.
        assertTrue(CrowdCardHandlers.of(mServer).markCardOrderPaid(Integer.parseInt(number.substring(number.length() - 6))) != null);
        for (int i = 0; i < 2; i++) {
            // The toast record is cleared on each pass, so the second attempt cannot pass on the
            // first attempt's toast. The loop also checks that the loading dialog closes every
            // time, not only the first time.
            ShadowToast.reset();
            order.findViewById(R.id.card_order_pay_btn).performClick();
            TestShop.waitUntil(() -> ShadowToast.showedToast("fail") && !order.mSweetAlertDialog.isShowing());
        }
    }

    @Test
    public void bindingRefusesAnEmptyNumberAWrongPasswordAndACardBoundBefore() throws Exception {
        login(mServer, "other");
        // Another user binds card 4000 first, so that card is already bound when the user under
        // test tries it.
        call(CsCard.BindGiftCardRequest.newBuilder().setGiftCard("1000200030004000").setPassword("123456"));
        login(mServer, "careful");
        final BindingGiftCardActivity bind = Robolectric.buildActivity(BindingGiftCardActivity.class).setup().get();
        final TextView balance = (TextView) bind.findViewById(R.id.bind_gift_card_balance_tv);
        // The balance of 0 shows that the screen has loaded this user's balance before any bind is
        // tried.
        TestShop.waitUntil(() -> "￥0.00".equals(balance.getText().toString()));
        type(bind, R.id.bind_gift_card_number_et, " - ");
        bind.findViewById(R.id.bind_gift_card_btn).performClick();
        // A number made only of a space, a dash and a space counts as empty, and it is refused at
        // once, before any request.
        assertEquals("请输入卡号", toast());
        type(bind, R.id.bind_gift_card_number_et, "1000200030004002");
        type(bind, R.id.bind_gift_card_password_et, "000000");
        bind.findViewById(R.id.bind_gift_card_btn).performClick();
        // this card has no password: any is taken
        TestShop.waitUntil(() -> "￥200.00".equals(balance.getText().toString()));
        type(bind, R.id.bind_gift_card_number_et, "1000200030004001");
        type(bind, R.id.bind_gift_card_password_et, "111111");
        bind.findViewById(R.id.bind_gift_card_btn).performClick();
        TestShop.waitUntil(() -> "充值卡密码错误".equals(toast()));
        type(bind, R.id.bind_gift_card_number_et, "1000200030004000");
        type(bind, R.id.bind_gift_card_password_et, "123456");
        bind.findViewById(R.id.bind_gift_card_btn).performClick();
        TestShop.waitUntil(() -> "该充值卡已被绑定".equals(toast()));
        // The free balance read from the server stays at 200, so the refused binds added nothing
        // on top of card 4002.
        assertEquals(200f, ((CsCard.GetGiftCardBalanceResponse) call(CsCard.GetGiftCardBalanceRequest.newBuilder())).getFreeBalance(), 0.001);
    }

    @Test
    public void exchangingRefusesAnEmptyAnUnknownAndAnUsedCode() throws Exception {
        login(mServer, "codes");
        final CouponExchangeActivity exchange = Robolectric.buildActivity(CouponExchangeActivity.class).setup().get();
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        // An empty code is refused on the phone at once, while the unknown code below is refused
        // only after the server answers.
        assertEquals("请输入兑换码", toast());
        type(exchange, R.id.coupon_exchange_code_et, "NOSUCH");
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        TestShop.waitUntil(() -> "兑换码无效".equals(toast()));
        call(CsUser.ExchangeShippingCouponRequest.newBuilder().setCouponcode("SHIP20"));
        // The code is typed in lower case after the upper-case one has been exchanged by a direct
        // call, so the match must not depend on letter case for the already-used refusal to
        // appear.
        type(exchange, R.id.coupon_exchange_code_et, "ship20");
        exchange.findViewById(R.id.coupon_exchange_btn).performClick();
        TestShop.waitUntil(() -> "该兑换码已经兑换过了".equals(toast()));
        // A refused exchange leaves the screen open so that another code can be entered.
        assertFalse(exchange.isFinishing());
        CsUser.MyShippingCouponListResponse cny = call(CsUser.MyShippingCouponListRequest.newBuilder().setCurrencycode("CNY").setPagenum(1));
        // Exactly one coupon with this name may be in the user's CNY list, so the second attempt
        // added no duplicate.
        assertEquals(1, cny.getCouponlistList().stream().filter(c -> c.getShippingcouponname().equals("运费礼券 ¥20")).count());
    }
}
