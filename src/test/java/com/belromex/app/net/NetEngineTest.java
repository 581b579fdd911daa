/*
 * Sends AccountManager and BaseProtocol requests through NetEngine to the local ShopServer and
 * checks what comes back. In setUp the test object registers itself on the fresh default EventBus,
 * so onEventMainThread collects the BusEvent types the app posts. Answers meant for listeners go
 * through into(), which puts each response or failure code into a sink. Results are awaited with
 * TestShop.waitUntil, which also runs the main looper that delivers both.
 */
package com.belromex.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belromex.app.TestShop;
import com.belromex.app.base.SysApplication;
import com.belromex.app.model.AccountManager;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.MD5Util;
import com.google.protobuf.GeneratedMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import cynonor.CsLogin;
import cynonor.CsMainpage;
import cynonor.CsSearch;
import de.greenrobot.event.EventBus;
import shopserver.ShopServer;
import shopserver.Store;

/**
 * Requests of the app's own managers through NetEngine against the shop-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetEngineTest {
    private final List<Integer> mEvents = new ArrayList<>();
    private ShopServer mServer;

    /**
     * EventBus finds this handler by its onEventMainThread name and calls it on the main thread,
     * so it runs when TestShop.waitUntil idles the main looper.
     */
    public void onEventMainThread(BusEvent event) {
        mEvents.add(event.getType());
    }

    @Before
    public void setUp() throws Exception {
        mServer = TestShop.server();
        EventBus.getDefault().register(this);
    }

    @Test
    public void loginKeepsTheSessionAndReadsTheRegisteredUser() throws Exception {
        // The account stores the lowercase MD5 hex of the password, so the login below succeeds
        // only if the client's handling of "secret1" arrives at the same value.
        Store.Account account = mServer.store.addAccount(1, "lin@mail.example", null, MD5Util.getMD5("secret1").toLowerCase());
        account.nickname = "Lin";
        final AccountManager manager = AccountManager.getInstance();
        manager.login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, "lin@mail.example", "secret1", null, RuntimeEnvironment.getApplication());
        // The test polls for the nickname and invite key rather than isLogin alone, so the user's
        // record has been read before the session values are compared.
        TestShop.waitUntil(() -> "Lin".equals(manager.nikename) && manager.mInviteKey != null);
        assertTrue(AccountManager.isLogin);
        assertEquals(account.uin, manager.mUin);
        assertEquals(mServer.store.sessions.get(account.uin), manager.mSessionKey);
        // Field 12 of the stored account is expected to reach the client as the invite key.
        assertEquals(account.fields.get(12), manager.mInviteKey);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        mServer.store.addAccount(1, "wu@mail.example", null, MD5Util.getMD5("right1").toLowerCase());
        AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, "wu@mail.example", "wrong1", null, RuntimeEnvironment.getApplication());
        // Waits for event type 13 on the bus, then reads the server's message from the last entry
        // of NetEngine's static error list.
        TestShop.waitUntil(() -> mEvents.contains(13));
        assertTrue(NetEngine.mErrorResponse.get(NetEngine.mErrorResponse.size() - 1).contains("密码错误"));
    }

    @Test
    public void withTheServerDownTheCachedAnswerIsRead() throws Exception {
        // A separate server is started so that it can be stopped without disturbing the shared
        // one. Both loads pass the same false and 60, so they look up the same cache entry.
        ShopServer server = ShopServer.start(0);
        TestShop.pointAt(server);
        final AtomicReference<Object> answer = new AtomicReference<>();
        INetEngineListener<GeneratedMessage> listener = into(answer::set);
        BaseProtocol.getInstance().loadData(CsSearch.GetSearchNavRequest.newBuilder(), listener, false, 60);
        TestShop.waitUntil(() -> answer.get() != null);
        CsSearch.GetSearchNavResponse fresh = (CsSearch.GetSearchNavResponse) answer.get();
        server.stop();
        ((SysApplication) RuntimeEnvironment.getApplication()).getProtocolMap().clear();
        answer.set(null);
        BaseProtocol.getInstance().loadData(CsSearch.GetSearchNavRequest.newBuilder(), listener, false, 60);
        TestShop.waitUntil(() -> answer.get() != null);
        // The second answer equals the fresh one rather than being a failure code, so the stored
        // copy was read back whole. The non-empty json shows it is not an empty default.
        assertEquals(fresh, answer.get());
        assertFalse(fresh.getJson().isEmpty());
        // Points the app back at the shared server for the tests that follow.
        TestShop.server();
    }

    @Test
    public void anAnswerLandingAfterAnotherLoadIsCachedUnderItsOwnRequest() throws Exception {
        // the banner's answer, landing after the search nav was read from memory, is not kept as the search nav's
        final List<Object> answers = new CopyOnWriteArrayList<>();
        INetEngineListener<GeneratedMessage> listener = into(answers::add);
        BaseProtocol.getInstance().loadData(CsSearch.GetSearchNavRequest.newBuilder(), listener);
        // The first load fetches from the server and stores the answer in the protocol map.
        TestShop.waitUntil(() -> answers.size() == 1);
        BaseProtocol.getInstance().loadData(CsMainpage.GetBannerListRequest.newBuilder().setFlag(2), listener);
        BaseProtocol.getInstance().loadData(CsSearch.GetSearchNavRequest.newBuilder(), listener);
        // The wait ends only once the third answer, the search nav served from memory, is found
        // among the map's values.
        TestShop.waitUntil(() -> answers.size() == 3 && ((SysApplication) RuntimeEnvironment.getApplication()).getProtocolMap().containsValue(answers.get(2)));
        BaseProtocol.getInstance().loadData(CsSearch.GetSearchNavRequest.newBuilder(), listener);
        // The fourth answer is checked without waiting, so a load served from memory calls the
        // listener before loadData returns. It must equal the first search-nav answer, which shows
        // the late banner answer did not replace that entry.
        assertEquals(answers.get(0), answers.get(3));
    }

    /** Hands each answer, or the failure's code, to the sink. */
    private static INetEngineListener<GeneratedMessage> into(final Consumer<Object> sink) {
        return new INetEngineListener<GeneratedMessage>() {
            @Override
            public void onSuccess(GeneratedMessage response) {
                sink.accept(response);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                sink.accept(ret);
            }
        };
    }
}
