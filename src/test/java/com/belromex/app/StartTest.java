/*
 * Checks WelcomeActivity's two launch paths and MainActivity's tabs against the local ShopServer.
 * The first-run test clicks through both guide pages and expects the start button to be shown and
 * to launch MainActivity. It then expects the first-launch flag stored through SPUtils to read
 * false. The later-run test stores that flag as false beforehand, so the welcome screen forwards
 * its intent at once; each tab is then clicked and polled until its container shows a text the
 * server holds.
 */
package com.belromex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.WelcomeActivity;
import com.belromex.app.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The start: the launcher's guide pages on a first run, straight on later, and the main screen's
 * tabs showing what the shop-server stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that the server is up, the app points at it and a fresh
        // EventBus is in place.
        TestShop.server();
    }

    @Test
    public void firstLaunchGoesThroughBothGuidePages() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.rl_store).performClick();
        welcome.findViewById(R.id.tv_buttom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.findViewById(R.id.tv_splash_start).isShown());
        welcome.findViewById(R.id.tv_splash_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The default true is what a missing key would give, so reading false proves the flag was
        // written.
        assertFalse((Boolean) SPUtils.get(welcome, WelcomeActivity.FIRST_LAUNCH, true));
    }

    @Test
    public void laterLaunchGoesStraightOnAndEachTabShowsTheShop() throws Exception {
        SPUtils.put(RuntimeEnvironment.getApplication(), WelcomeActivity.FIRST_LAUNCH, false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With the flag false, the welcome screen starts MainActivity and finishes during setup,
        // without showing the guide.
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the newest item of the feed, a hot merchant, a category, a hot crowd, the logged-out me page
        showsAfterClick(main, R.id.rb_home, "帆布鞋");
        showsAfterClick(main, R.id.rb_store, "明洞时装");
        // the store's own labels on the title's switch
        assertTrue(StartApp.texts(main.findViewById(R.id.container)).containsAll(Arrays.asList("市场", "品牌")));
        showsAfterClick(main, R.id.rb_select, "连衣裙");
        showsAfterClick(main, R.id.rb_new_spell, "春季穿搭拼单");
        showsAfterClick(main, R.id.rb_me, "登录 / 注册");
    }

    private static void showsAfterClick(final MainActivity main, int tab, final String text) throws Exception {
        main.findViewById(tab).performClick();
        TestShop.waitUntil(() -> StartApp.texts(main.findViewById(R.id.container)).contains(text));
    }
}
