/*
 * Drives the app's first launch end to end under Robolectric with native graphics. It starts the
 * local ShopServer through TestShop, taps through WelcomeActivity's two guide pages, checks that
 * the start button launches MainActivity, and builds that activity from the captured intent. It
 * then polls the main looper until the decor view's visible texts include a price sign, prints
 * those texts, and renders the decor view into a PNG. texts is static so that StartTest can reuse
 * it to read what a tab shows.
 */
package com.belromex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, as a user runs it: the shop-server stand-in on a loopback port, the launcher
 * activity, its guide pages on a first run, then the main screen. Prints the texts that the main
 * screen shows and writes a picture of it to target/start.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestShop.server();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.rl_store).performClick();
        welcome.findViewById(R.id.tv_buttom).performClick();
        // Idling runs what the two clicks posted to the main looper, so the start button is shown
        // before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.tv_splash_start).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and MainActivity is built from it by hand.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the home tab's feed has come from the stand-in once its rows show prices
        TestShop.waitUntil(() -> texts(main.getWindow().getDecorView()).toString().contains("￥"));
        System.out.println("MainActivity shows: " + texts(main.getWindow().getDecorView()));
        shot(main, "target/start.png");
    }

    /** The texts of the visible TextViews under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so nothing below it is collected. The
        // walk is depth-first, so the texts come back in layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void shot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A view that has not been laid out has
        // zero width and height, and createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
