/*
 * Drives the account screens through Robolectric against a ShopServer that the activities reach
 * over NetEngine, then checks both the screens and the server's Store. Each test types into views,
 * clicks, follows the intent a screen started with next and open, and waits with
 * TestShop.waitUntil for answers that arrive on other threads. setUp registers the test on the
 * EventBus, and every event type received is recorded in mEvents, which tests clear and then check
 * for events such as 10 or 55 to know a step finished. tearDown always signs out and restores the
 * shared AccountManager fields.
 */
package com.belromex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.AccountSettingActivity;
import com.belromex.app.ui.activity.BindPhoneAccountActivity;
import com.belromex.app.ui.activity.BindPhoneActivity;
import com.belromex.app.ui.activity.ChangeHeadIconActivity02;
import com.belromex.app.ui.activity.ChangePassWordActivity;
import com.belromex.app.ui.activity.ChooseCountryActivity;
import com.belromex.app.ui.activity.FindEmailPasswordActivity;
import com.belromex.app.ui.activity.FindPasswordActivity;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.LoginBYYISSActivity;
import com.belromex.app.ui.activity.LoginByEmailActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.RegisterActivity;
import com.belromex.app.ui.activity.RegisterByEmailActivity;
import com.belromex.app.ui.activity.ThirdAccountBindActivity;
import com.belromex.app.wxapi.WXEntryActivity;
import com.belromex.app.ui.activity.UserDetailInfoActivity;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.MD5Util;
import com.belromex.app.utils.SPUtils;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cynonor.CsItem;
import cynonor.CsLogin;
import de.greenrobot.event.EventBus;
import shopserver.ShopServer;
import shopserver.Store;

/**
 * The account jobs as a user runs them, screen by screen, against the shop-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    static final int EMAIL = CsLogin.AccountType.ACCOUNT_TYPE_EMAIL_VALUE;
    static final int PHONE = CsLogin.AccountType.ACCOUNT_TYPE_PHONE_VALUE;

    /**
     * A copy-on-write list lets waitUntil conditions read it while events are being appended,
     * without any locking.
     */
    final List<Integer> mEvents = new CopyOnWriteArrayList<>();
    ShopServer mServer;

    /**
     * EventBus finds this method by its name, so the test instance receives every BusEvent posted
     * while it is registered.
     */
    public void onEventMainThread(BusEvent event) {
        mEvents.add(event.getType());
    }

    @Before
    public void setUp() throws Exception {
        mServer = TestShop.server();
        // Registering before any screen opens means events from the very first request are
        // recorded too.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        signOut();
    }

    @Test
    public void phoneLogin() throws Exception {
        Store.Account account = account(PHONE, "13800000001", "secret1");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.ed_for_login_phone_number, "13800000001");
        type(login, R.id.ed_for_login_pwd, "secret1");
        click(login, R.id.tv_login);
        // Finishing the login screen is the app's own signal that the login round trip completed.
        TestShop.waitUntil(login::isFinishing);
        assertTrue(AccountManager.isLogin);
        assertEquals(account.uin, AccountManager.getInstance().mUin);
        // The session key the server issued for this uin must be the one saved under
        // user_sessionkey, which is what a later launch restores from.
        assertEquals(mServer.store.sessions.get(account.uin), SPUtils.get(login, "user_sessionkey", ""));
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        // the country of the account's dialing code 86, as the address pages ask for it
        TestShop.waitUntil(() -> "CN".equals(AccountManager.getInstance().mCountryCode));
    }

    @Test
    public void phoneLoginWithAChosenCountry() throws Exception {
        Store.Account account = account(PHONE, "01012345678", "secret1");
        ActivityController<LoginBYYISSActivity> controller = Robolectric.buildActivity(LoginBYYISSActivity.class).setup();
        LoginBYYISSActivity login = controller.get();
        click(login, R.id.rl_for_login_choose_location);
        ChooseCountryActivity choose = open(next(login, ChooseCountryActivity.class));
        ListView countries = choose.findViewById(R.id.lv_choose_country);
        // Looks the row up by its name in the country array, so the test does not depend on the
        // order of the list.
        int korea = Arrays.asList(choose.getResources().getStringArray(R.array.country_names)).indexOf("韩国");
        countries.performItemClick(null, korea, korea);
        assertTrue(choose.isFinishing());
        // The login screen shows the chosen country only after a pause and resume, as when coming
        // back from the country list.
        controller.pause().resume();
        assertEquals("+82", text(login, R.id.tv_for_login_in_rl_02));
        type(login, R.id.ed_for_login_phone_number, "01012345678");
        type(login, R.id.ed_for_login_pwd, "secret1");
        click(login, R.id.tv_login);
        // user info of an earlier login may still arrive and close the screen first
        TestShop.waitUntil(() -> login.isFinishing() && AccountManager.getInstance().mUin == account.uin);
    }

    @Test
    public void emailLogin() throws Exception {
        Store.Account account = account(EMAIL, "mei@mail.example", "secret1");
        LoginActivity start = open(LoginActivity.class);
        click(start, R.id.tv_for_login_email);
        LoginByEmailActivity login = open(next(start, LoginByEmailActivity.class));
        type(login, R.id.ed_for_login_email, "mei@mail.example");
        type(login, R.id.ed_for_login_pwd, "secret1");
        click(login, R.id.tv_login);
        TestShop.waitUntil(() -> login.isFinishing() && AccountManager.getInstance().mUin == account.uin);
        assertEquals("mei@mail.example", SPUtils.get(login, "login_name", ""));
        // what the phone keeps of the password can't be sent as the password, nor be its plain digest
        String kept = SPUtils.get(login, "login_password", "") + " " + SPUtils.get(login, "user_pwd", "");
        assertFalse(kept, kept.toLowerCase().contains(md5("secret1")));
        assertFalse(kept, kept.toLowerCase().contains(md5(MD5Util.getMD5("secret1"))));
    }

    @Test
    public void registerByPhoneWithTheTextedCode() throws Exception {
        LoginActivity start = open(LoginActivity.class);
        // the country row of the login and register screens opens the country list
        click(start, R.id.rl_for_login_choose_location);
        // next only checks that the country list was started; the test stays on the login flow
        // without opening it.
        next(start, ChooseCountryActivity.class);
        click(start, R.id.textview_title_right);
        RegisterActivity register = open(next(start, RegisterActivity.class));
        click(register, R.id.rl_for_login_choose_location);
        next(register, ChooseCountryActivity.class);
        type(register, R.id.ed_for_login_phone_number, "13800000002");
        click(register, R.id.getCodeBtn);
        TestShop.waitUntil(() -> mServer.store.verifyCodes.containsKey("13800000002"));
        // The texted code is read straight from the server's store and typed into the code field.
        type(register, R.id.ed_for_login_pwd, mServer.store.verifyCodes.get("13800000002"));
        type(register, R.id.ed_for_login_phone_number_pwd, "secret2");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.tv_login);
        TestShop.waitUntil(register::isFinishing);
        Store.Account account = mServer.store.find(PHONE, "13800000002");
        // The server receives the password as the lowercase MD5 of what was typed and keeps the
        // dialing code 86 in extra.
        assertEquals(md5("secret2"), account.password);
        assertEquals("86", account.extra);
        assertEquals(account.uin, AccountManager.getInstance().mUin);
    }

    @Test
    public void registerByEmail() throws Exception {
        RegisterByEmailActivity register = open(RegisterByEmailActivity.class);
        type(register, R.id.ed_for_login_phone_number, "new@mail.example");
        type(register, R.id.ed_for_login_phone_number_pwd, "secret3");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.tv_login);
        TestShop.waitUntil(register::isFinishing);
        Store.Account account = mServer.store.find(EMAIL, "new@mail.example");
        assertEquals(md5("secret3"), account.password);
        assertEquals(account.uin, AccountManager.getInstance().mUin);
    }

    @Test
    public void findPasswordByPhone() throws Exception {
        Store.Account account = account(PHONE, "13800000003", "forgot1");
        LoginActivity start = open(LoginActivity.class);
        click(start, R.id.tv_for_login_forgetpwd);
        FindPasswordActivity find = open(next(start, FindPasswordActivity.class));
        click(find, R.id.rl_for_login_choose_location);
        next(find, ChooseCountryActivity.class);
        type(find, R.id.ed_for_login_phone_number, "13800000003");
        click(find, R.id.getCodeBtn);
        TestShop.waitUntil(() -> mServer.store.verifyCodes.containsKey("13800000003"));
        type(find, R.id.ed_for_login_pwd, mServer.store.verifyCodes.get("13800000003"));
        type(find, R.id.ed_for_login_phone_number_pwd, "remember1");
        click(find, R.id.tv_login);
        // Resetting the password also signs the user in, so isLogin turning true marks the end of
        // the flow.
        TestShop.waitUntil(() -> AccountManager.isLogin);
        assertEquals(md5("remember1"), account.password);
        assertEquals(account.uin, AccountManager.getInstance().mUin);
    }

    @Test
    public void findPasswordByEmail() throws Exception {
        account(EMAIL, "lost@mail.example", "forgot1");
        LoginByEmailActivity login = open(LoginByEmailActivity.class);
        click(login, R.id.tv_for_login_forgetpwd);
        FindEmailPasswordActivity find = open(next(login, FindEmailPasswordActivity.class));
        type(find, R.id.ed_for_login_phone_number, "lost@mail.example");
        click(find, R.id.tv_login);
        // Success stays on the same screen: the notice names the address, the button turns into
        // "返回登录" and the email field is hidden.
        TestShop.waitUntil(() -> text(find, R.id.noticeTv).contains("lost@mail.example"));
        assertEquals("返回登录", text(find, R.id.tv_login));
        assertEquals(View.GONE, find.findViewById(R.id.emailLayout).getVisibility());
    }

    /** QQ sign-in of an unknown account, linked to an existing phone account; the next QQ sign-in logs in. */
    @Test
    public void qqLoginBindsAnExistingAccount() throws Exception {
        Store.Account account = account(PHONE, "13800000004", "secret4");
        // Starts without any QQ session or QQ link left by an earlier test.
        resetQQ(mServer);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_for_login_qq);
        // The QQ sign-in answers asynchronously, so the test waits until the screen has started
        // its next activity.
        TestShop.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ThirdAccountBindActivity third = open(next(login, ThirdAccountBindActivity.class));
        assertEquals("QQ登录", text(third, R.id.tv_center));
        click(third, R.id.bindBtn);
        BindPhoneAccountActivity bind = open(next(third, BindPhoneAccountActivity.class));
        type(bind, R.id.ed_for_login_phone_number, "13800000004");
        type(bind, R.id.ed_for_login_pwd, "secret4");
        click(bind, R.id.tv_login);
        TestShop.waitUntil(() -> AccountManager.isLogin);
        // The server now keys the QQ openid, under type 100 + THIRD_PLATFROM_QQ, to the very same
        // account object the test created.
        assertSame(account, mServer.store.find(100 + AccountManager.THIRD_PLATFROM_QQ, AccountManager.getInstance().openid));
        TestShop.waitUntil(third::isFinishing);

        // After signing out, a second QQ sign-in with the linked openid logs straight in, with no
        // bind screens.
        signOut();
        LoginActivity again = open(LoginActivity.class);
        click(again, R.id.tv_for_login_qq);
        TestShop.waitUntil(() -> again.isFinishing() && AccountManager.getInstance().mUin == account.uin);
    }

    @Test
    public void weChatLoginGoesThroughItsEntryOnToTheThirdPartyLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_for_login_wx);
        WXEntryActivity entry = open(next(login, WXEntryActivity.class));
        TestShop.waitUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        ThirdAccountBindActivity third = open(next(entry, ThirdAccountBindActivity.class));
        // Reaching the bind screen records WeChat as the platform while the user is still logged
        // out; finishing that screen by hand ends the test.
        assertEquals(AccountManager.THIRD_PLATFROM_WX, AccountManager.getInstance().thirdPlatfrom);
        assertFalse(AccountManager.isLogin);
        third.finish();
    }

    @Test
    public void bindPhoneFromMeTab() throws Exception {
        Store.Account account = signIn(EMAIL, "bind@mail.example");
        MainActivity main = meTab();
        // Signed in by email, the Me tab offers to bind a phone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bindPhoneLayout).getVisibility());
        main.findViewById(R.id.bindPhoneLayout).performClick();
        BindPhoneActivity bind = open(next(main, BindPhoneActivity.class));
        type(bind, R.id.ed_for_login_phone_number, "13800000005");
        click(bind, R.id.getCodeBtn);
        TestShop.waitUntil(() -> mServer.store.verifyCodes.containsKey("13800000005"));
        type(bind, R.id.ed_for_login_pwd, mServer.store.verifyCodes.get("13800000005"));
        click(bind, R.id.tv_login);
        TestShop.waitUntil(bind::isFinishing);
        // Field 8 on the server and mMobile in the app both hold the bound number.
        assertEquals("13800000005", account.fields.get(8));
        assertEquals("13800000005", AccountManager.getInstance().mMobile);
        assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromAccountSettings() throws Exception {
        signIn(PHONE, "13800000006");
        MainActivity main = meTab();
        main.findViewById(R.id.accountSettingLayout).performClick();
        AccountSettingActivity settings = open(next(main, AccountSettingActivity.class));
        click(settings, R.id.logoutButton);
        // The logout button only opens a confirmation popup; the test clicks its pop_logout view
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_logout).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(!AccountManager.isLogin);
        // The default "x" shows the session key was overwritten with an empty string, not merely
        // left absent.
        assertEquals("", SPUtils.get(settings, "user_sessionkey", "x"));
        // Runs queued main-thread work so the Me tab has reacted to the logout before its label is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未登录", text(main, R.id.loginOrNotText));
    }

    @Test
    public void changePassword() throws Exception {
        Store.Account account = signIn(PHONE, "13800000007");
        AccountSettingActivity settings = open(AccountSettingActivity.class);
        click(settings, R.id.changePwdLayhout);
        ChangePassWordActivity change = open(next(settings, ChangePassWordActivity.class));
        // signIn gives every account the password secret0, so that is the old password here.
        type(change, R.id.ed_old_pwd, "secret0");
        type(change, R.id.ed_new_pwd, "changed1");
        type(change, R.id.ed_confirm_pwd, "changed1");
        click(change, R.id.btn_change_pwd);
        TestShop.waitUntil(change::isFinishing);
        assertEquals(md5("changed1"), account.password);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userDetailShowsAndSavesFields() throws Exception {
        Store.Account account = signIn(EMAIL, "detail@mail.example");
        // Field 3 is set on the server account before the detail screen opens, so the screen can
        // show it only by reading the server.
        account.fields.put(3, "detail@mail.example");
        AccountSettingActivity settings = open(AccountSettingActivity.class);
        click(settings, R.id.baseInfoLayout);
        UserDetailInfoActivity detail = open(next(settings, UserDetailInfoActivity.class));
        TestShop.waitUntil(() -> "detail@mail.example".equals(text(detail, R.id.tv_user_detail_email)));
        type(detail, R.id.ed_user_detail_birthday, "1990-01-02");
        click(detail, R.id.btn_user_detail_save);
        TestShop.waitUntil(detail::isFinishing);
        assertEquals("1990-01-02", account.fields.get(6));

        // the next account, which set no birthday, sees none
        AccountManager.getInstance().logout(settings);
        signIn(EMAIL, "detail2@mail.example");
        mEvents.clear();
        UserDetailInfoActivity next = open(UserDetailInfoActivity.class);
        // Waits for event 57 after clearing the list, then idles the main looper so queued UI work
        // has run before the birthday field is read.
        TestShop.waitUntil(() -> mEvents.contains(57));
        ShadowLooper.idleMainLooper();
        assertEquals("", text(next, R.id.ed_user_detail_birthday));
    }

    /** Settings → new head icon: gallery, crop, upload through UpYun, then SetUserInfoField. */
    @Test
    public void changeHeadIcon() throws Exception {
        Store.Account account = signIn(PHONE, "13800000008");
        // Granted up front so any runtime CAMERA check passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mEvents.clear();
        AccountSettingActivity settings = open(AccountSettingActivity.class);
        // the page reads the user info as it opens; that read lands before the icon is changed
        TestShop.waitUntil(() -> mEvents.contains(10));
        click(settings, R.id.changeIconLayout);
        ChangeHeadIconActivity02 change = open(next(settings, ChangeHeadIconActivity02.class));
        // an upload that fails ends the wait and says so; the next try goes through
        File blocked = new File(change.getFilesDir(), "upyun");
        // While this file exists the upload fails, as the failure toast below confirms; deleting
        // it lets the second attempt go through.
        assertTrue(blocked.createNewFile());
        click(change, R.id.btn_head_icon_gallery);
        cropAndAnswer(change);
        TestShop.waitUntil(() -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));
        // Event 53 must close the loading dialog and leave the screen open for another try.
        assertFalse(change.mSweetAlertDialog.isShowing());
        assertFalse(change.isFinishing());
        assertTrue(blocked.delete());
        click(change, R.id.btn_head_icon_gallery);
        mEvents.clear();
        cropAndAnswer(change);
        TestShop.waitUntil(this::userInfoReadAfterTheNewIcon);
        assertTrue(change.isFinishing());
        // The server's field 1 holds the new icon address, under the official image host prefix.
        String url = account.fields.get(1);
        assertTrue(url, url.startsWith(Constants.WebWiewUrl.IMAGE_URL_OFFICIAL));
        // a user-info read sent before the new icon was stored may land after it; the next one brings it
        TestShop.waitUntil(() -> url.equals(AccountManager.getInstance().avater));
        // After the user info is read again, the nickname still equals the account's phone number.
        assertEquals("13800000008", AccountManager.getInstance().nikename);
    }

    /** The Me tab's own avatar flow: tap the icon, pick from the gallery, crop, upload. */
    @Test
    public void meTabAvatarUpload() throws Exception {
        Store.Account account = signIn(PHONE, "13800000009");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = meTab();
        main.findViewById(R.id.userIcon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_photo).performClick();
        // a first crop cancelled, its answer carrying no extras, leaves the tab to try again
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        // The popup is opened again for the second, successful attempt.
        main.findViewById(R.id.userIcon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_photo).performClick();
        mEvents.clear();
        cropAndAnswer(main);
        TestShop.waitUntil(this::userInfoReadAfterTheNewIcon);
        String url = account.fields.get(1);
        assertTrue(url, url.startsWith(Constants.WebWiewUrl.IMAGE_URL_OFFICIAL));
        // a user-info read sent before the new icon was stored may land after it; the next one brings it
        TestShop.waitUntil(() -> url.equals(AccountManager.getInstance().avater));
    }

    /** A login kept in SPUtils is restored at the next launch and the Me tab shows the user and counters. */
    @Test
    public void sessionIsRestoredAtTheNextLaunch() throws Exception {
        Store.Account account = signIn(PHONE, "13800000010");
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read.
        boolean[] liked = new boolean[1];
        // Liking item 101 before the restart gives the Me tab a likes count of 1 to show once the
        // session is restored.
        NetEngine.postRequest(CsItem.LikeItemRequest.newBuilder().setItemId(101).setOpera(1),
                new INetEngineListener<CsItem.LikeItemResponse>() {
                    @Override
                    public void onSuccess(CsItem.LikeItemResponse response) {
                        liked[0] = true;
                    }

                    @Override
                    public void onFailure(int ret, String errMsg) {
                    }
                });
        TestShop.waitUntil(() -> liked[0]);
        forgetInMemory();
        MainActivity main = meTab();
        // The counters and the user name come from server reads made after the restart, so the
        // test polls until both are shown.
        TestShop.waitUntil(() -> "1".equals(text(main, R.id.likesNumberText))
                && "13800000010".equals(text(main, R.id.userNameText)));
        assertTrue(AccountManager.isLogin);
        assertEquals(account.uin, AccountManager.getInstance().mUin);
        assertEquals("已登录", text(main, R.id.loginOrNotText));
    }

    // ---- helpers ----

    /** The new icon was set (event 55) and the user info read again after it (event 10). */
    boolean userInfoReadAfterTheNewIcon() {
        // Example: events [10, 55, 10] pass, [10, 55] do not, because the only 10 comes before 55.
        int set = mEvents.indexOf(55);
        return set >= 0 && mEvents.lastIndexOf(10) > set;
    }

    static String md5(String password) {
        // Lowercase hex MD5, the form in which the server's store keeps passwords.
        return MD5Util.getMD5(password).toLowerCase();
    }

    Store.Account account(int type, String name, String password) {
        // Phone accounts carry the dialing code 86 in extra; email accounts carry none.
        return mServer.store.addAccount(type, name, type == PHONE ? "86" : null, md5(password));
    }

    /** A fresh account with password secret0, logged in as the login screens do (setup only). */
    Store.Account signIn(int type, String name) throws Exception {
        Store.Account account = account(type, name, "secret0");
        mEvents.clear();
        // Calls AccountManager.login directly rather than through a screen, then waits for event
        // 10 as well as isLogin, so the user info has arrived before the test goes on.
        AccountManager.getInstance().login(CsLogin.AccountType.valueOf(type), name, "secret0", null,
                RuntimeEnvironment.getApplication());
        TestShop.waitUntil(() -> AccountManager.isLogin && mEvents.contains(10));
        return account;
    }

    /** The main screen with the Me tab selected. */
    static MainActivity meTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        // Waits until the Me tab's views exist, since the tab's content may be built after the
        // click.
        TestShop.waitUntil(() -> main.findViewById(R.id.loginOrNotText) != null);
        return main;
    }

    /** Answers the gallery pick that the screen started, then its crop request, with a 140x140 picture. */
    static void cropAndAnswer(Activity activity) {
        // Takes the pick request the screen started and answers it; its onActivityResult then
        // starts the crop request that is read next.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888)));
    }

    /** What a new process starts with: nothing of the last login in memory, only in SPUtils. */
    static void forgetInMemory() {
        AccountManager manager = AccountManager.getInstance();
        // Only memory is reset; SPUtils still holds the session, so the next MainActivity has to
        // restore the login from it.
        AccountManager.isLogin = false;
        manager.mUin = 0;
        manager.mSessionKey = null;
        manager.nikename = "";
        manager.likeCount = 0;
    }

    /** Logs out as the app does and puts back the country and binding state a test may change. */
    static void signOut() {
        AccountManager manager = AccountManager.getInstance();
        // logout needs a Context, so a created Activity is supplied; the fields after it are set
        // back to the values the tests start from.
        manager.logout(Robolectric.buildActivity(Activity.class).create().get());
        manager.userCountry = "中国大陆";
        manager.userNumber = "86";
        manager.needBind = false;
        manager.emailStr = "";
        manager.mMobile = "";
    }

    /**
     * The QQ stand-in keeps its session per app id, and the shop stand-in its links, for the JVM;
     * a test of the QQ sign-in starts with neither.
     */
    static void resetQQ(ShopServer server) throws Exception {
        // Clears Tencent's per-app-id instance map by reflection, so no QQ session survives from
        // an earlier test in the same JVM.
        Field instances = Tencent.class.getDeclaredField("sInstances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        // Removes the keys carrying the QQ type prefix under the store's lock, so the first QQ
        // sign-in finds no linked account.
        synchronized (server.store) {
            server.store.accounts.keySet().removeIf(key -> key.startsWith((100 + AccountManager.THIRD_PLATFROM_QQ) + ":"));
        }
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup runs create, start, resume and makes the views visible, as a launched screen would
        // be.
        return Robolectric.buildActivity(type).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // Loads the class named by the intent's component and launches it with that intent, so its
        // extras reach the screen.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent the screen started last, checked to be for the given screen. */
    static Intent next(Activity from, Class<? extends Activity> to) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // screen that was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the main looper after the click so the handlers and posts it queued have run before
        // the test reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
