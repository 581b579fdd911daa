/*
 * Robolectric tests that drive the account screens with bad input and check what each one refuses.
 * The screens covered are phone and email login, registration, password recovery, phone binding,
 * password change, QQ linking, the avatar permission and logout. Accounts are seeded straight into
 * the store of the server TestShop gives, with md5 passwords, and views are typed into and tapped
 * through AccountJobsTest's helpers. Server answers arrive asynchronously, so a check after a
 * request waits for a toast text, a code in the store or a bus event, while a check made before
 * any request reads the latest toast at once. Every test ends signed out.
 */
package com.belromex.app;

import static com.belromex.app.AccountJobsTest.EMAIL;
import static com.belromex.app.AccountJobsTest.PHONE;
import static com.belromex.app.AccountJobsTest.click;
import static com.belromex.app.AccountJobsTest.forgetInMemory;
import static com.belromex.app.AccountJobsTest.md5;
import static com.belromex.app.AccountJobsTest.meTab;
import static com.belromex.app.AccountJobsTest.next;
import static com.belromex.app.AccountJobsTest.open;
import static com.belromex.app.AccountJobsTest.resetQQ;
import static com.belromex.app.AccountJobsTest.signOut;
import static com.belromex.app.AccountJobsTest.text;
import static com.belromex.app.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.belromex.app.model.AccountManager;
import com.belromex.app.ui.activity.AccountSettingActivity;
import com.belromex.app.ui.activity.BindPhoneActivity;
import com.belromex.app.ui.activity.ChangeHeadIconActivity02;
import com.belromex.app.ui.activity.ChangePassWordActivity;
import com.belromex.app.ui.activity.FindEmailPasswordActivity;
import com.belromex.app.ui.activity.FindPasswordActivity;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.LoginBYYISSActivity;
import com.belromex.app.ui.activity.LoginByEmailActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.RegisterActivity;
import com.belromex.app.ui.activity.RegisterByEmailActivity;
import com.belromex.app.ui.activity.ThirdAccountBindActivity;
import com.belromex.app.utils.BusEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cynonor.CsLogin;
import de.greenrobot.event.EventBus;
import shopserver.ShopServer;
import shopserver.Store;

/**
 * What the account screens refuse (empty or malformed input, short passwords, wrong codes and
 * passwords) and the branches the account jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Types of the BusEvents posted since registration, in arrival order. A copy-on-write list
     * lets the wait conditions call contains while events are being added, without a
     * ConcurrentModificationException; signIn clears it so a wait sees only its own login's
     * events.
     */
    private final List<Integer> mEvents = new CopyOnWriteArrayList<>();
    private ShopServer mServer;

    /**
     * The greenrobot EventBus calls this for every BusEvent posted once setUp has registered the
     * test, on the main thread as the method name asks; it records only the event's type.
     */
    public void onEventMainThread(BusEvent event) {
        mEvents.add(event.getType());
    }

    @Before
    public void setUp() throws Exception {
        // This server's store is where accounts are seeded and where sent codes and account
        // changes are read back.
        mServer = TestShop.server();
        // Registering before the first tap keeps an early answer's events from slipping past the
        // waits on mEvents.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Signing out after each test keeps one test's login out of the next.
        signOut();
    }

    @Test
    public void phoneLoginScreensRefuseBadInputAndAWrongPassword() throws Exception {
        account(PHONE, "13800000021", "right1");
        LoginActivity login = open(LoginActivity.class);
        // Nothing is typed yet, and the toast is read at once, so the number check runs before any
        // request.
        click(login, R.id.tv_login);
        assertEquals("输入的手机号不合法，请重新输入", ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_for_login_phone_number, "12345");
        click(login, R.id.tv_login);
        assertEquals("输入的手机号不合法，请重新输入", ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_for_login_phone_number, "13800000021");
        click(login, R.id.tv_login);
        assertEquals("用户名或者密码为空，请重新输入", ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_for_login_pwd, "wrong1");
        click(login, R.id.tv_login);
        // The toast is read only once an event of type 13 has arrived, since the login answer is
        // handled asynchronously.
        TestShop.waitUntil(() -> mEvents.contains(13));
        // Advances the paused main looper one second, so anything posted with a delay up to then
        // runs before the toast and the other login choices are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("登录失败，用户名或者密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.showAnotherLoginMethon).getVisibility());
        // Both must be false: the screen stays open and no login took place.
        assertFalse(login.isFinishing() || AccountManager.isLogin);

        // The second phone login checks the number against the country chosen (+86 here).
        LoginBYYISSActivity yiss = open(LoginBYYISSActivity.class);
        // With +86 chosen, a number starting with 0 is refused even though the password is filled
        // in.
        type(yiss, R.id.ed_for_login_phone_number, "01012345678");
        type(yiss, R.id.ed_for_login_pwd, "right1");
        click(yiss, R.id.tv_login);
        assertEquals("输入的手机号不合法，请重新输入", ShadowToast.getTextOfLatestToast());
        type(yiss, R.id.ed_for_login_phone_number, "13800000021");
        // Clearing the password brings the empty-field toast on this screen too.
        type(yiss, R.id.ed_for_login_pwd, "");
        click(yiss, R.id.tv_login);
        assertEquals("用户名或者密码为空，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailLoginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        // The seeded address is typed as it is, so the failure comes only from "wrong1" against
        // the stored md5 of "right1".
        account(EMAIL, "wrong@mail.example", "right1");
        LoginByEmailActivity login = open(LoginByEmailActivity.class);
        // With both fields empty the toast comes before any request.
        click(login, R.id.tv_login);
        assertEquals("用户名或者密码为空，请重新输入", ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_for_login_email, "wrong@mail.example");
        type(login, R.id.ed_for_login_pwd, "wrong1");
        click(login, R.id.tv_login);
        TestShop.waitUntil(() -> mEvents.contains(13));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("登录失败，用户名或者密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing() || AccountManager.isLogin);
    }

    @Test
    public void registerByPhoneRefusals() throws Exception {
        account(PHONE, "13800000022", "taken1");
        RegisterActivity register = open(RegisterActivity.class);
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(false);
        // The box is unchecked first so that the later tap on tv_login meets the agreement rule.
        // The code button still answers with number toasts (empty, then five digits), so it does
        // not look at the box.
        click(register, R.id.getCodeBtn);
        assertEquals("您输入的手机号为空，请重新输入", ShadowToast.getTextOfLatestToast());
        type(register, R.id.ed_for_login_phone_number, "12345");
        click(register, R.id.getCodeBtn);
        assertEquals("您输入的手机不合法，请重新输入", ShadowToast.getTextOfLatestToast());
        // The number field still holds "12345". The agreement rule fires, and once the box is
        // checked the missing-code rule comes next, so both run before the number's format on this
        // button.
        click(register, R.id.tv_login);
        assertEquals("您必须同意协议才能注册", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.tv_login);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.ed_for_login_phone_number, "13800000022");
        click(register, R.id.getCodeBtn);
        // The store already holds 13800000022, so asking a code for it gets the already-registered
        // toast from the server's answer, hence the wait.
        TestShop.waitUntil(() -> "账号已经被注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(register, R.id.ed_for_login_phone_number, "13800000023");
        click(register, R.id.getCodeBtn);
        // The server keeps each code it sends in verifyCodes under the number, so the test reads
        // the real code from there.
        TestShop.waitUntil(() -> mServer.store.verifyCodes.containsKey("13800000023"));
        String code = mServer.store.verifyCodes.get("13800000023");
        type(register, R.id.ed_for_login_pwd, code);
        // The right code with the five-letter "short" password is refused at once by the length
        // rule, before any request.
        type(register, R.id.ed_for_login_phone_number_pwd, "short");
        click(register, R.id.tv_login);
        assertEquals("密码长度不符合规则，请重新输入", ShadowToast.getTextOfLatestToast());
        // Types a code that must differ from the sent one: "111111" if the server sent "000000",
        // otherwise "000000".
        type(register, R.id.ed_for_login_pwd, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.ed_for_login_phone_number_pwd, "secret1");
        click(register, R.id.tv_login);
        TestShop.waitUntil(() -> "验证码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused code leaves no account for the number.
        assertNull(mServer.store.find(PHONE, "13800000023"));
    }

    @Test
    public void registerByEmailRefusals() throws Exception {
        RegisterByEmailActivity register = open(RegisterByEmailActivity.class);
        // Two empty fields give this toast before the agreement or email rules are reached.
        click(register, R.id.tv_login);
        assertEquals("密码或者用户名为空，请重新输入", ShadowToast.getTextOfLatestToast());
        type(register, R.id.ed_for_login_phone_number, "not-an-email");
        type(register, R.id.ed_for_login_phone_number_pwd, "secret1");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(false);
        // "not-an-email" with the box unchecked shows that the agreement rule runs before the
        // email format rule.
        click(register, R.id.tv_login);
        assertEquals("您必须同意协议才能注册", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.tv_login);
        assertEquals("请确认输入合法的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(register, R.id.ed_for_login_phone_number, "short@mail.example");
        type(register, R.id.ed_for_login_phone_number_pwd, "short");
        // A well-formed address with a five-letter password fails on length alone, and no account
        // is created.
        click(register, R.id.tv_login);
        assertEquals("密码长度不符合要求", ShadowToast.getTextOfLatestToast());
        assertNull(mServer.store.find(EMAIL, "short@mail.example"));
    }

    @Test
    public void findPasswordRefusals() throws Exception {
        Store.Account account = account(PHONE, "13800000024", "forgot1");
        FindPasswordActivity find = open(FindPasswordActivity.class);
        // A tap on tv_login before any code has been asked is refused.
        click(find, R.id.tv_login);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the number rule on the code button.
        type(find, R.id.ed_for_login_phone_number, "1380000");
        click(find, R.id.getCodeBtn);
        assertEquals("输入的手机号不合法，请重新输入", ShadowToast.getTextOfLatestToast());
        type(find, R.id.ed_for_login_phone_number, "13800000024");
        click(find, R.id.getCodeBtn);
        TestShop.waitUntil(() -> mServer.store.verifyCodes.containsKey("13800000024"));
        String code = mServer.store.verifyCodes.get("13800000024");
        // The same choice of a code that differs from the sent one, which the server refuses.
        type(find, R.id.ed_for_login_pwd, code.equals("000000") ? "111111" : "000000");
        type(find, R.id.ed_for_login_phone_number_pwd, "remember1");
        click(find, R.id.tv_login);
        TestShop.waitUntil(() -> "验证码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The store keeps the md5 of the password, so an unchanged md5("forgot1") shows that the
        // reset did not go through.
        assertEquals(md5("forgot1"), account.password);

        FindEmailPasswordActivity findEmail = open(FindEmailPasswordActivity.class);
        click(findEmail, R.id.tv_login);
        assertEquals("邮箱为空，请重新输入", ShadowToast.getTextOfLatestToast());
        // An address without an @ passes the empty check and fails the format rule.
        type(findEmail, R.id.ed_for_login_phone_number, "lost.mail.example");
        click(findEmail, R.id.tv_login);
        assertEquals("邮箱不符合规则，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhoneRefusals() throws Exception {
        // Seeded only so that its number is taken; the signed-in user is a separate email account.
        account(PHONE, "13800000025", "taken1");
        Store.Account account = signIn("refuse@mail.example");
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        click(bind, R.id.tv_login);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.ed_for_login_phone_number, "13800000025");
        click(bind, R.id.getCodeBtn);
        // The server's answer that the number is registered comes asynchronously.
        TestShop.waitUntil(() -> "该手机号已经被注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(bind, R.id.ed_for_login_phone_number, "13800000026");
        click(bind, R.id.getCodeBtn);
        TestShop.waitUntil(() -> mServer.store.verifyCodes.containsKey("13800000026"));
        String code = mServer.store.verifyCodes.get("13800000026");
        // The number is changed after the code was sent for 13800000026. The screen refuses the
        // code at once, so it remembers which number the code was asked for.
        type(bind, R.id.ed_for_login_phone_number, "13800000027");
        type(bind, R.id.ed_for_login_pwd, code);
        click(bind, R.id.tv_login);
        assertEquals("手机号已修改，请重新获取验证码", ShadowToast.getTextOfLatestToast());
        // Back on the number that got the code, only a wrong code is left for the server to
        // refuse.
        type(bind, R.id.ed_for_login_phone_number, "13800000026");
        type(bind, R.id.ed_for_login_pwd, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.tv_login);
        TestShop.waitUntil(() -> "验证码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Field key 8 stays unset on the account and the bind screen stays open.
        assertFalse(account.fields.containsKey(8) || bind.isFinishing());
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        Store.Account account = signIn("pwd@mail.example");
        ChangePassWordActivity change = open(ChangePassWordActivity.class);
        type(change, R.id.ed_old_pwd, "secret0");
        // The five-letter new and confirm passwords match, yet the length rule answers first,
        // before the match rule.
        type(change, R.id.ed_new_pwd, "short");
        type(change, R.id.ed_confirm_pwd, "short");
        click(change, R.id.btn_change_pwd);
        assertEquals("密码长度不符合规则，请重新输入", ShadowToast.getTextOfLatestToast());
        // The new passwords are long enough but differ, so the mismatch toast shows.
        type(change, R.id.ed_new_pwd, "changed1");
        type(change, R.id.ed_confirm_pwd, "changed2");
        click(change, R.id.btn_change_pwd);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // A wrong old password with a valid matching pair reaches the server, whose failure toast
        // is awaited; the stored md5 stays that of "secret0".
        type(change, R.id.ed_old_pwd, "wrong00");
        type(change, R.id.ed_confirm_pwd, "changed1");
        click(change, R.id.btn_change_pwd);
        TestShop.waitUntil(() -> "修改密码失败，请检查原密码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(md5("secret0"), account.password);
        assertFalse(change.isFinishing());
    }

    /** An unknown QQ account can also be linked by registering a new phone account from the bind screen. */
    @Test
    public void thirdAccountLinkedToANewRegistration() throws Exception {
        // After resetQQ on this server, the QQ tap leads to the bind screen once its answer is in,
        // so the wait is on any started activity.
        resetQQ(mServer);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_for_login_qq);
        TestShop.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ThirdAccountBindActivity third = open(next(login, ThirdAccountBindActivity.class));
        click(third, R.id.tv_login);
        // tv_login on the bind screen opens registration, whose button then reads 注册并绑定 instead of
        // its usual label.
        RegisterActivity register = open(next(third, RegisterActivity.class));
        assertEquals("注册并绑定", text(register, R.id.tv_login));
        type(register, R.id.ed_for_login_phone_number, "13800000028");
        click(register, R.id.getCodeBtn);
        TestShop.waitUntil(() -> mServer.store.verifyCodes.containsKey("13800000028"));
        type(register, R.id.ed_for_login_pwd, mServer.store.verifyCodes.get("13800000028"));
        type(register, R.id.ed_for_login_phone_number_pwd, "secret8");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.tv_login);
        // Registering with the sent code, a seven-letter password and the box checked also logs
        // the user in.
        TestShop.waitUntil(() -> AccountManager.isLogin);
        Store.Account account = mServer.store.find(PHONE, "13800000028");
        // Looking up the store by phone, and by type 100 plus the QQ platform constant with the
        // openid, gives the same object, so the QQ identity is attached to the new phone account;
        // the app's uin is that account's.
        assertSame(account, mServer.store.find(100 + AccountManager.THIRD_PLATFROM_QQ, AccountManager.getInstance().openid));
        assertEquals(account.uin, AccountManager.getInstance().mUin);
    }

    @Test
    public void avatarScreenWaitsForTheCameraPermission() throws Exception {
        signIn("camera@mail.example");
        AccountSettingActivity settings = open(AccountSettingActivity.class);
        click(settings, R.id.changeIconLayout);
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. Taking it off the queue here leaves the avatar screen as the
        // next start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // A denial starts nothing; only the grant passed back through onRequestPermissionsResult
        // opens ChangeHeadIconActivity02.
        settings.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        next(settings, ChangeHeadIconActivity02.class);
    }

    @Test
    public void aLoggedOutSessionIsNotRestoredAtTheNextLaunch() throws Exception {
        signIn("gone@mail.example");
        // logout takes an activity, so a bare one is built for it.
        AccountManager.getInstance().logout(Robolectric.buildActivity(Activity.class).create().get());
        forgetInMemory();
        MainActivity main = meTab();
        // After forgetInMemory, the me tab of a new MainActivity must come to show 未登录 and the
        // go-to-login row; the wait allows the text to be set after start-up.
        TestShop.waitUntil(() -> "未登录".equals(text(main, R.id.loginOrNotText)));
        assertFalse(AccountManager.isLogin);
        assertEquals(View.VISIBLE, main.findViewById(R.id.gotoLoginLayout).getVisibility());
    }

    private Store.Account account(int type, String name, String password) {
        // Phone accounts carry country code "86" and email ones none. The password is stored as
        // its md5, which is what the password assertions compare against.
        return mServer.store.addAccount(type, name, type == PHONE ? "86" : null, md5(password));
    }

    /** A fresh email account with password secret0, logged in as the login screens do (setup only). */
    private Store.Account signIn(String email) throws Exception {
        // Every account made here has the password secret0.
        Store.Account account = account(EMAIL, email, "secret0");
        // Cleared so that the event of type 10 awaited below can only come from this login.
        mEvents.clear();
        AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, email, "secret0", null,
                RuntimeEnvironment.getApplication());
        // Waits for both the login flag and an event of type 10.
        TestShop.waitUntil(() -> AccountManager.isLogin && mEvents.contains(10));
        return account;
    }
}
