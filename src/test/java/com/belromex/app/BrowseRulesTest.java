/*
 * Robolectric tests that run the app's screens against a shop server started fresh for each test
 * and check the rules behind browsing: blank input is refused, a second tap undoes a like or
 * follow, anonymous taps lead to the login screen, paging stops after the last page, a failed
 * request falls back to a cache, and refreshed lists stay consistent. Most driving helpers (open,
 * waitFor, ask, login, texts, idle) are imported from BrowseJobsTest. The static helpers here work
 * a RefreshListView by hand, mainly by refreshing, tapping or scrolling it. They read the footer's
 * top padding to tell whether a page is loading: 0 means loading and a negative value means idle.
 */
package com.belromex.app;

import static com.belromex.app.BrowseJobsTest.addItem;
import static com.belromex.app.BrowseJobsTest.albumInfo;
import static com.belromex.app.BrowseJobsTest.albumItems;
import static com.belromex.app.BrowseJobsTest.ask;
import static com.belromex.app.BrowseJobsTest.click;
import static com.belromex.app.BrowseJobsTest.detail;
import static com.belromex.app.BrowseJobsTest.editAlbum;
import static com.belromex.app.BrowseJobsTest.find;
import static com.belromex.app.BrowseJobsTest.idle;
import static com.belromex.app.BrowseJobsTest.login;
import static com.belromex.app.BrowseJobsTest.logout;
import static com.belromex.app.BrowseJobsTest.next;
import static com.belromex.app.BrowseJobsTest.open;
import static com.belromex.app.BrowseJobsTest.profile;
import static com.belromex.app.BrowseJobsTest.tab;
import static com.belromex.app.BrowseJobsTest.texts;
import static com.belromex.app.BrowseJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.belromex.app.base.SysApplication;
import com.belromex.app.model.StoreManager;
import com.belromex.app.ui.activity.AlbumDetailActivity;
import com.belromex.app.ui.activity.AlbumProductListActivity;
import com.belromex.app.ui.activity.CategoryNavActivity;
import com.belromex.app.ui.activity.CreatAlbumListActivity;
import com.belromex.app.ui.activity.EditAlbumActivity;
import com.belromex.app.ui.activity.EditAlbumDetailActivity;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.MerChantDetailActivity02;
import com.belromex.app.ui.activity.PersonInfoActivity;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.ui.activity.SearchActivity;
import com.belromex.app.ui.activity.SearchResultActivity;
import com.belromex.app.ui.view.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cynonor.CsAlbum;
import cynonor.CsComment;
import cynonor.CsItem;
import cynonor.CsMerchant;
import shopserver.ShopServer;
import shopserver.Store;

/**
 * The checks, branches and error paths that the browsing jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowseRulesTest {
    /**
     * Server for the current test only: set in setUp, closed in tearDown, and passed to login and
     * addItem by the test bodies.
     */
    private ShopServer mServer;

    @Before
    public void setUp() throws Exception {
        // A new server per test, assigned before any test body runs.
        mServer = BrowseJobsTest.ownShop();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After even when the test failed, so the server is closed either way.
        BrowseJobsTest.closeShop(mServer);
    }

    @Test
    public void aPulledListChangesOnlyTogetherWithItsNotification() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CategoryNavActivity category = BrowseJobsTest.category(main, "女装");
        waitFor(() -> texts(category).contains("碎花连衣裙"));
        // Switches the category screen to its right-hand tab; the wait below reads that tab's list
        // through the private field mDateNew.
        category.findViewById(R.id.tv_switcher_right).performClick();
        List<?> newest = ReflectionHelpers.getField(category, "mDateNew");
        // The list must be filled and the latest dialog hidden before the next screen is opened.
        waitFor(() -> !newest.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        tab(main, 2).findViewById(R.id.tv_category_new_product).performClick();
        AlbumProductListActivity items = open(AlbumProductListActivity.class, next(main, AlbumProductListActivity.class));
        waitFor(() -> texts(items).contains("帆布鞋") && !ShadowDialog.getLatestDialog().isShowing());
        SearchResultActivity found = open(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("query", "衬衫"));
        // Three lists are now on screen: the category tab, the new-product list reached from tab
        // 2, and the results for "衬衫".
        waitFor(() -> texts(found).contains("亚麻衬衫"));
        // two items that came in since: each refreshed list has a row more
        addItem(mServer, "{'itemid': 106, 'name': '条纹衬衫', 'price': 99.0, 'query': 'women/dress', 'time': 1700000600, 'merchantId': 1}");
        addItem(mServer, "{'itemid': 107, 'name': '格子衬衫', 'price': 89.0, 'query': 'women/dress', 'time': 1700000700, 'merchantId': 1}");
        // Each pull expects the newly added "条纹衬衫" to appear in that list's rows.
        pull(category, R.id.content_view, "条纹衬衫");
        pull(items, R.id.lv_item_body, "条纹衬衫");
        pull(found, R.id.rlv_for_serach_result, "条纹衬衫");
    }

    /**
     * Pulls the list to refresh and taps its first row once the answer is in: the tap lays the
     * rows out, which throws where the list changed without its notification.
     */
    static void pull(Activity activity, int list, String row) throws Exception {
        RefreshListView refresh = (RefreshListView) activity.findViewById(list);
        // Rows are indexed after the header views, so this is the first data row; its centre,
        // taken before the refresh, is the tap point.
        View first = refresh.getChildAt(refresh.getHeaderViewsCount());
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        refresh.autoRefresh();
        // the frame that shows the refresh header, before the answer lands
        refresh.measure(MeasureSpec.makeMeasureSpec(refresh.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(refresh.getHeight(), MeasureSpec.EXACTLY));
        // Lays the list out with its current bounds, so it keeps its size.
        refresh.layout(refresh.getLeft(), refresh.getTop(), refresh.getRight(), refresh.getBottom());
        // A pause in real time, without idling the looper, before the tap.
        Thread.sleep(300);
        // A down and an up at the same point make a tap; the coordinates are in the list's own
        // frame because the events go straight to the list.
        touch(refresh, MotionEvent.ACTION_DOWN, x, y);
        touch(refresh, MotionEvent.ACTION_UP, x, y);
        // Done once the list has left state 2 and the expected row's text is on screen.
        waitFor(() -> refresh.mCurState != 2 && texts(activity).contains(row));
    }

    /**
     * Builds an event whose down time and event time are both now, with meta state 0, and
     * dispatches it to the view directly rather than through the window.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theItemPagesBottomBarShowsEveryWordOnTheNarrowestScreen() throws Exception {
        // 320dp wide, as the start example; the item has all three buttons on the right
        ProductDetailActivity detail = detail(101);
        // All three right-hand buttons must be shown, since the crowded bar is the case being
        // checked.
        waitFor(() -> detail.findViewById(R.id.btn_buy_now).isShown() && detail.findViewById(R.id.btn_crowd).isShown()
                && detail.findViewById(R.id.img_add_cart).isShown());
        // The check depends on the 320dp-wide configuration, so the test asserts it rather than
        // assuming it.
        assertEquals(320, detail.getResources().getConfiguration().screenWidthDp);
        // Lets pending layout passes run before sizes are read.
        idle();
        // The parent of the add-to-album button is the bottom bar; its whole subtree is checked
        // against the decor view's width.
        showsWhole((View) detail.findViewById(R.id.btn_add_album).getParent(), detail.getWindow().getDecorView().getWidth());
    }

    /** Each word under the view lies on the screen, whole: every line within its width and height. */
    static void showsWhole(View view, int screenWidth) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Only horizontal bounds are checked: with a 320px screen, a view at 250 that is 80 wide
        // ends at 330 and fails.
        assertTrue(view + " ends at " + (at[0] + view.getWidth()), at[0] >= 0 && at[0] + view.getWidth() <= screenWidth);
        // Only texts holding at least one Han character are checked for cutting; \p{IsHan} is
        // Java's script class for them.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches(".*\\p{IsHan}.*")) {
            TextView text = (TextView) view;
            Layout layout = text.getLayout();
            // The laid-out text must fit in the height left after compound padding, which includes
            // any compound drawables.
            assertTrue(text.getText() + " is cut", layout.getHeight() <= text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom());
            for (int i = 0; i < layout.getLineCount(); i++) {
                // Each line must fit in the inner width: the view's width minus its left and right
                // compound padding.
                assertTrue(text.getText() + " is cut", layout.getLineWidth(i) <= text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight());
            }
        }
        // The loop tests instanceof on every pass, so a view that is not a ViewGroup simply runs
        // zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            showsWhole(((ViewGroup) view).getChildAt(i), screenWidth);
        }
    }

    @Test
    public void aBlankSearchWordStartsNoSearchAndIsNotRemembered() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        EditText word = (EditText) search.findViewById(R.id.ed_title_bar_serach);
        word.setText("   ");
        // Fires the keyboard's search action on the field, as pressing the search key would.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // No screen was started for the blank word.
        assertNull(shadowOf(search).getNextStartedActivity());
        // The search history held by the application stays empty.
        assertTrue(((SysApplication) RuntimeEnvironment.getApplication()).getSerachHistoryList().isEmpty());
    }

    @Test
    public void anEmptyCommentIsNotSentAndABlankOneIsRefused() throws Exception {
        login(mServer, "Ai");
        ProductDetailActivity detail = detail(104);
        EditText comment = (EditText) detail.findViewById(R.id.et_comment_content);
        // First tap with an empty field, then one with spaces only, then one with real text.
        detail.findViewById(R.id.btn_comment_release).performClick();
        comment.setText("   ");
        detail.findViewById(R.id.btn_comment_release).performClick();
        comment.setText("好用");
        detail.findViewById(R.id.btn_comment_release).performClick();
        waitFor(() -> texts(detail).contains("1条评论"));
        CsComment.GetCommentListResponse comments = ask(CsComment.GetCommentListRequest.newBuilder().setItemId(104));
        // The server holds exactly one comment, the third entry's, so neither earlier tap sent
        // anything.
        assertEquals(1, comments.getCommentsCount());
        assertEquals("好用", comments.getComments(0).getContent());
    }

    @Test
    public void anAlbumWithoutANameIsNeitherCreatedNorRenamed() throws Exception {
        login(mServer, "Bo");
        CreatAlbumListActivity create = open(CreatAlbumListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatAlbumListActivity.class));
        ((EditText) create.findViewById(R.id.ed_album_name)).setText("  ");
        create.findViewById(R.id.btn_for_creat_album_save).performClick();
        // Runs the main looper over 500ms of simulated time so any delayed work from the tap can
        // happen.
        pass(500);
        // The "enter a name" note shows and the screen stays open.
        assertTrue(create.findViewById(R.id.tv_for_creat_album_note_entername).isShown());
        assertFalse(create.isFinishing());
        // The server lists no albums, so the blank name created nothing.
        assertEquals(0, ((CsAlbum.GetAlbumListResponse) ask(CsAlbum.GetAlbumListRequest.newBuilder().setPageno(1))).getAlbumsCount());

        // An album is created straight through the server, so the editor has a named album to
        // rename.
        long album = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("原名"))).getAlbumId();
        PersonInfoActivity me = profile(PersonInfoActivity.SHOW_MY_PHOTOS);
        EditAlbumActivity editor = open(EditAlbumActivity.class, editAlbum(me, "原名").intent);
        ((EditText) editor.findViewById(R.id.ed_album_name)).setText("");
        editor.findViewById(R.id.btn_for_creat_album_save).performClick();
        pass(500);
        assertTrue(editor.findViewById(R.id.tv_for_creat_album_note_entername).isShown());
        assertFalse(editor.isFinishing());
        // A blank name leaves the server's title as it was.
        assertEquals("原名", albumInfo(album).getTitle());
        // a second tap on save is refused too
        editor.findViewById(R.id.btn_for_creat_album_save).performClick();
        pass(500);
        assertFalse(editor.isFinishing());
        assertEquals("原名", albumInfo(album).getTitle());
    }

    @Test
    public void anAlbumThatHoldsItemsIsNotDeleted() throws Exception {
        login(mServer, "Cai");
        long album = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("满的"))).getAlbumId();
        ask(CsAlbum.AddAlbumElementRequest.newBuilder().setAlbumId(album).setElementId(101));
        PersonInfoActivity me = profile(PersonInfoActivity.SHOW_MY_PHOTOS);
        EditAlbumActivity editor = open(EditAlbumActivity.class, editAlbum(me, "满的").intent);
        // Asks to delete the album, then confirms in the dialog with "确定".
        editor.findViewById(R.id.delete_tv).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The newest dialog now says that the album holds items.
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("图集内有单品"));
        waitFor(editor::isFinishing);
        // The editor still finishes, with result code 10, while the server keeps the album and its
        // one item.
        assertEquals(10, shadowOf(editor).getResultCode());
        assertEquals("满的", albumInfo(album).getTitle());
        assertEquals(1, albumItems(album).size());
    }

    @Test
    public void withNobodyLoggedInLikingAndFollowingOpenTheLogin() throws Exception {
        ProductDetailActivity detail = detail(101);
        // tapped reports the screen the tap started: both liking and adding to an album open the
        // login screen.
        assertEquals(LoginActivity.class, tapped(detail, R.id.btn_like_item));
        assertEquals(LoginActivity.class, tapped(detail, R.id.btn_add_album));
        // The like button's text is left unchanged.
        assertEquals("喜欢", ((TextView) detail.findViewById(R.id.tv_like_button_text)).getText().toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerChantDetailActivity02.class);
        intent.putExtra(MerChantDetailActivity02.MERCHANT_ID, 1L);
        MerChantDetailActivity02 shop = open(MerChantDetailActivity02.class, intent);
        waitFor(() -> texts(shop).contains("0人关注"));
        assertEquals(LoginActivity.class, tapped(shop, R.id.tv_merchant_detail_follow));
        // After 500ms of looper time the follower count still reads 0, so the anonymous tap
        // followed nothing.
        pass(500);
        assertTrue(texts(shop).contains("0人关注"));

        // The server checks ask as a logged-in user: that user's likes are empty and item 101 has
        // no likers.
        login(mServer, "Dan");
        CsItem.GetMyLikeListResponse likes = ask(CsItem.GetMyLikeListRequest.newBuilder().setPageno(1));
        assertEquals(0, likes.getItemsCount());
        assertEquals(0, ((CsItem.GetItemLikerListResponse) ask(CsItem.GetItemLikerListRequest.newBuilder().setItemId(101)
                .setPageno(1))).getLikersCount());
    }

    @Test
    public void aSecondTapUndoesALikeAShopFollowAndAnAlbumFollow() throws Exception {
        login(mServer, "Fei");
        ProductDetailActivity detail = detail(105);
        detail.findViewById(R.id.btn_like_item).performClick();
        // The first tap turns the button into "取消喜欢"; the second must turn it back and show the
        // count "21人喜欢".
        waitFor(() -> texts(detail).contains("取消喜欢"));
        detail.findViewById(R.id.btn_like_item).performClick();
        waitFor(() -> texts(detail).contains("喜欢") && texts(detail).contains("21人喜欢"));
        assertEquals(0, ((CsItem.GetMyLikeListResponse) ask(CsItem.GetMyLikeListRequest.newBuilder().setPageno(1))).getItemsCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerChantDetailActivity02.class);
        intent.putExtra(MerChantDetailActivity02.MERCHANT_ID, 3L);
        MerChantDetailActivity02 shop = open(MerChantDetailActivity02.class, intent);
        waitFor(() -> texts(shop).contains("0人关注"));
        shop.findViewById(R.id.tv_merchant_detail_follow).performClick();
        // The shop's follower count goes 0, 1, 0 over two taps, and the server then lists no
        // followed shops.
        waitFor(() -> texts(shop).contains("1人关注"));
        shop.findViewById(R.id.tv_merchant_detail_follow).performClick();
        waitFor(() -> texts(shop).contains("0人关注"));
        assertEquals(0, ((CsMerchant.GetFollowMerchantListResponse) ask(CsMerchant.GetFollowMerchantListRequest.newBuilder()
                .setPageno(1))).getMerchantsCount());

        AlbumDetailActivity album = album();
        waitFor(() -> texts(album).contains("关注者 0"));
        album.findViewById(R.id.btn_follow_album).performClick();
        // The album follow goes the same way, and the album's follow count on the server ends at
        // 0.
        waitFor(() -> texts(album).contains("关注者 1"));
        album.findViewById(R.id.btn_follow_album).performClick();
        waitFor(() -> texts(album).contains("关注者 0"));
        assertEquals(0, albumInfo(1).getFollowCount());
    }

    @Test
    public void listsStopAskingForPagesAfterTheLastOne() throws Exception {
        for (int i = 0; i < 15; i++) {
            // Fifteen extra items, ids 200 to 214, named 单品0 to 单品14, with times 1600000000 to
            // 1600000014.
            addItem(mServer, "{'itemid': " + (200 + i) + ", 'name': '单品" + i + "', 'time': " + (1600000000 + i) + "}");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumProductListActivity.class);
        // Opens the item list in its newest order.
        intent.putExtra(AlbumProductListActivity.STATE_1, AlbumProductListActivity.SHOW_ITEM);
        intent.putExtra(AlbumProductListActivity.STATE_2, AlbumProductListActivity.SHOW_NEWES);
        AlbumProductListActivity items = open(AlbumProductListActivity.class, intent);
        RefreshListView list = (RefreshListView) items.findViewById(R.id.lv_item_body);
        // two items a row
        shows(list, 5);
        // Reaching the end of the first page loads a second one; at the end of that one nothing
        // more loads.
        assertTrue(scrollToTheEndLoads(list));
        shows(list, 10);
        assertFalse(scrollToTheEndLoads(list));
        // 单品0, which has the smallest time of the added items, is on screen, so the last page has
        // arrived.
        assertTrue(texts(items).contains("单品0"));

        AlbumDetailActivity album = album();
        RefreshListView albumList = (RefreshListView) album.findViewById(R.id.lv_album_body);
        // The album page fits in two rows and asks for no further page.
        shows(albumList, 2);
        assertFalse(scrollToTheEndLoads(albumList));

        login(mServer, "Gu");
        long mine = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("我的"))).getAlbumId();
        ask(CsAlbum.AddAlbumElementRequest.newBuilder().setAlbumId(mine).setElementId(101));
        PersonInfoActivity me = profile(PersonInfoActivity.SHOW_MY_PHOTOS);
        waitFor(() -> texts(me).contains("我的"));
        click(me, "我的");
        EditAlbumDetailActivity own = open(EditAlbumDetailActivity.class, next(me, EditAlbumDetailActivity.class));
        RefreshListView ownList = (RefreshListView) own.findViewById(R.id.lv_album_body);
        // An own album with one item shows one row and loads nothing more.
        shows(ownList, 1);
        assertFalse(scrollToTheEndLoads(ownList));
    }

    @Test
    public void aLikeTappedWhileAnotherIsPendingLeavesTheFirstItemItsAnswer() throws Exception {
        Store.Account author = login(mServer, "Wen");
        long album = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("收藏"))).getAlbumId();
        // The author's album holds items 104 and 105, which are then shown on the author's profile
        // to a second user, Lu.
        ask(CsAlbum.AddAlbumElementRequest.newBuilder().setAlbumId(album).setElementId(104));
        ask(CsAlbum.AddAlbumElementRequest.newBuilder().setAlbumId(album).setElementId(105));
        logout();
        login(mServer, "Lu");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class);
        intent.putExtra(PersonInfoActivity.STATE, PersonInfoActivity.SHOW_MY_ITEMS);
        // The profile is opened by the author's uin under the "userInfoBean" extra.
        intent.putExtra("userInfoBean", author.uin);
        PersonInfoActivity profile = open(PersonInfoActivity.class, intent);
        waitFor(() -> texts(profile).contains("帆布鞋") && texts(profile).contains("保湿面霜"));
        View first = likeCell(profile, "帆布鞋");
        View second = likeCell(profile, "保湿面霜");
        first.findViewById(R.id.rl_lv_item_like).performClick();
        // The second like is tapped before any answer to the first has come back.
        second.findViewById(R.id.rl_lv_item_like).performClick();
        // The first cell must still receive its own answer and read "取消喜欢".
        waitFor(() -> "取消喜欢".equals(((TextView) first.findViewById(R.id.tv_item_like_state)).getText().toString()));
    }

    /** The half of an item row that shows that item. */
    static View likeCell(Activity activity, String name) {
        // Finds the view showing the name, then climbs its ancestors until one holds a like
        // button; a row holds two items, so the climb stops at the half that shows this one.
        View cell = find(activity.getWindow().getDecorView(), name);
        while (cell.findViewById(R.id.rl_lv_item_like) == null) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    @Test
    public void theShopFilterComesBackFromItsCacheWhenItsRequestFails() throws Exception {
        StoreManager store = StoreManager.getInstance();
        // Clears the filter so the wait below can tell when the request has filled it again.
        store.mAttrs = null;
        store.getHotMerchantCondRequest();
        waitFor(() -> store.mAttrs != null);
        // Remembers the size and first alias of a good answer to compare with later.
        int count = store.mAttrs.size();
        String first = store.mAttrs.get(0).getAttr_alias_name();
        store.mAttrs = null;
        // Starts a server on port 0, a free port, and stops it at once, so requests to that
        // address fail; it is then handed to TestShop.pointAt.
        ShopServer down = ShopServer.start(0);
        down.stop();
        TestShop.pointAt(down);
        store.getHotMerchantCondRequest();
        waitFor(() -> store.mAttrs != null);
        // The filter comes back with the same size and first alias, though its request failed.
        assertEquals(count, store.mAttrs.size());
        assertEquals(first, store.mAttrs.get(0).getAttr_alias_name());
    }

    /** Taps the view: which screen did the tap itself start? */
    static Class<?> tapped(Activity activity, int id) throws Exception {
        // Drains intents started before the tap, so the next one read can only come from the tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        // the debounced buttons take a tap again once the looper has run
        idle();
        activity.findViewById(id).performClick();
        // The tap's intent, if any, is turned into its class by name; no intent gives null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : Class.forName(started.getComponent().getClassName());
    }

    /** The editors' album page, opened from the list of the newest albums. */
    static AlbumDetailActivity album() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumProductListActivity.class);
        // Albums rather than items, in the newest order.
        intent.putExtra(AlbumProductListActivity.STATE_1, AlbumProductListActivity.SHOW_ALBUM);
        intent.putExtra(AlbumProductListActivity.STATE_2, AlbumProductListActivity.SHOW_NEWES);
        AlbumProductListActivity albums = open(AlbumProductListActivity.class, intent);
        waitFor(() -> texts(albums).contains("春季穿搭"));
        click(albums, "春季穿搭");
        // Clicking "春季穿搭" starts the album page, which is opened from the next started intent.
        return open(AlbumDetailActivity.class, next(albums, AlbumDetailActivity.class));
    }

    /** Waits until the list holds that many rows and no longer loads. */
    static void shows(RefreshListView list, int rows) throws Exception {
        // Both parts matter: the row count alone could be reached while a further page is still
        // loading.
        waitFor(() -> rows(list) == rows && list.mFooterView.getPaddingTop() < 0);
    }

    static int rows(RefreshListView list) {
        // The list wraps its adapter in a HeaderViewListAdapter; the wrapped count leaves out the
        // headers and footer, and a list with no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls to the list's end and lets it settle there: does it start loading the next page? */
    static boolean scrollToTheEndLoads(RefreshListView list) {
        // getCount includes headers and footer, so this selects the last position, the footer.
        list.setSelection(list.getCount() - 1);
        idle();
        // Calls the list's own scroll listener with the idle state, as if a scroll had just come
        // to rest.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A footer top padding of 0 means it is shown, so a page load has started.
        return list.mFooterView.getPaddingTop() == 0;
    }

    static void pass(long millis) {
        // Advances the main looper by the given simulated time, running whatever falls due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
