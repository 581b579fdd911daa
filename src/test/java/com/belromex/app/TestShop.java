/*
 * Shares one ShopServer on a free loopback port across all tests in the JVM and points the app's
 * Constants at it through a system property. Each test calls server() first; it also drains the
 * main looper and clears EventBus's static default instance by reflection. waitUntil is the
 * polling loop the tests use for asynchronous answers: it advances Robolectric's looper clock
 * while real time passes.
 */
package com.belromex.app;

import com.belromex.app.conf.Constants;

import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import shopserver.ShopServer;

/**
 * Starts the shop-server stand-in on a free loopback port and points the app's test environment
 * at it, as the start example does.
 */
public final class TestShop {
    private static ShopServer sServer;

    private TestShop() {
    }

    /**
     * Also gives each test a new default EventBus: Robolectric empties the main looper between
     * tests, which would strand the old bus's main-thread poster with a message it never gets.
     */
    public static synchronized ShopServer server() throws Exception {
        // lets what an earlier test left under way land before this one starts
        Thread.sleep(150);
        ShadowLooper.idleMainLooper();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The server is started once, on port 0 so that the system picks a free port, and is kept
        // for later tests.
        if (sServer == null) {
            sServer = ShopServer.start(0);
        }
        pointAt(sServer);
        return sServer;
    }

    public static void pointAt(ShopServer server) {
        System.setProperty(Constants.TEST_SERVER_PROPERTY, server.getAddress());
        // urlIndex is reset to 0 before switchPostUrl, so every call starts from the same index,
        // whatever an earlier test left.
        Constants.urlIndex = 0;
        Constants.switchPostUrl();
    }

    /** A page that a WebView loads, fetched: "status body", e.g. "200 <!DOCTYPE html>…". */
    public static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        // Error responses carry their body on the error stream. The \A delimiter makes next()
        // return the whole body as one token, and an empty body throws NoSuchElementException.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return code + " " + new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper, its clock following, until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling 10 ms of looper time per pass lets postDelayed work come due, and the real
            // sleep gives network threads time to answer.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
