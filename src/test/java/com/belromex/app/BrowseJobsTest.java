/*
 * Runs the app's browsing flows end to end under Robolectric against a ShopServer that each test
 * starts for itself. Each test taps through activities and follows the intents they start with
 * next or nextForResult. It then checks the texts the windows show. Answers come back
 * asynchronously, so each check after an action goes through waitFor, which turns the main looper
 * in 10 ms steps until a condition holds. Server data is seeded directly in the server's store
 * (addItem, the accounts made by login) or through ask, which posts protobuf requests as the
 * logged-in user. setUp and tearDown bracket every test so that login state and the server do not
 * carry into the next one.
 */
package com.belromex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belromex.app.model.AccountManager;
import com.belromex.app.model.AlbumManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.AlbumDetailActivity;
import com.belromex.app.ui.activity.BindingGiftCardActivity;
import com.belromex.app.ui.activity.AlbumProductListActivity;
import com.belromex.app.ui.activity.CategoryNavActivity;
import com.belromex.app.ui.activity.CommentDetailItemActivity;
import com.belromex.app.ui.activity.CreatAlbumListActivity;
import com.belromex.app.ui.activity.EditAlbumActivity;
import com.belromex.app.ui.activity.ItemDetailActivity;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.MerChantDetailActivity02;
import com.belromex.app.ui.activity.NoticeActivity;
import com.belromex.app.ui.activity.PersonInfoActivity;
import com.belromex.app.ui.activity.PlacesProductActivity;
import com.belromex.app.ui.activity.PriceFilterActivity;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.ui.activity.ProductShippingActivity;
import com.belromex.app.ui.activity.SearchActivity;
import com.belromex.app.ui.activity.SearchResultActivity;
import com.belromex.app.utils.MD5Util;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.GeneratedMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cynonor.CsAlbum;
import cynonor.CsBase;
import cynonor.CsComment;
import cynonor.CsItem;
import cynonor.CsLogin;
import cynonor.CsMerchant;
import shopserver.ShopServer;
import shopserver.Store;

/**
 * The browsing jobs as a user runs them, against a shop-server stand-in of their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowseJobsTest {
    /**
     * Server of the current test: created in setUp, stopped in tearDown, and read by the instance
     * overloads of login and addItem.
     */
    private ShopServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = ownShop();
    }

    @After
    public void tearDown() throws Exception {
        closeShop(mServer);
    }

    /** A shop-server stand-in of the test's own, the app pointed at it. */
    static ShopServer ownShop() throws Exception {
        TestShop.server();
        // The server is started with argument 0 before pointAt, so the app is directed at the
        // server actually running.
        ShopServer server = ShopServer.start(0);
        TestShop.pointAt(server);
        return server;
    }

    static void closeShop(ShopServer server) throws Exception {
        // lets the debounced buttons (a static flag) take taps again in later tests
        idle();
        // Logout runs before stop, while the server still answers, and only acts when
        // AccountManager.isLogin is set.
        logout();
        server.stop();
        TestShop.server();
    }

    @Test
    public void searchFromTheCategoryTabListsMatchesAndFiltersThemByPrice() throws Exception {
        // setup() drives the activity through create, start and resume, so the tab bar exists
        // before rb_select is clicked; idle lets the tab's fragment come up before tab(main, 2)
        // looks it up by tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_select).performClick();
        idle();
        tab(main, 2).findViewById(R.id.ed_title_bar_serached).performClick();
        SearchActivity search = open(SearchActivity.class, next(main, SearchActivity.class));
        EditText word = (EditText) search.findViewById(R.id.ed_title_bar_serach);
        word.setText("明洞");
        // onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key, since the
        // screen has no separate search button in this flow.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent resultIntent = next(search, SearchResultActivity.class);
        assertEquals("明洞", resultIntent.getStringExtra("query"));
        // The typed word must also appear among the search screen's texts once the looper has run.
        waitFor(() -> texts(search).contains("明洞"));

        SearchResultActivity result = open(SearchResultActivity.class, resultIntent);
        waitFor(() -> texts(result).contains("碎花连衣裙") && texts(result).contains("羊毛外套"));
        // 共2件商品 counts both matches, so the search for 明洞 must return exactly the two items just
        // waited for.
        assertTrue(texts(result).contains("共2件商品"));

        result.findViewById(R.id.iv_title_filter).performClick();
        Intent filterIntent = next(result, PriceFilterActivity.class);
        PriceFilterActivity filter = open(PriceFilterActivity.class, filterIntent);
        waitFor(() -> texts(filter).contains("200以上"));
        click(filter, "200以上");
        filter.findViewById(R.id.btn_in_price_filter).performClick();
        assertTrue(filter.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself; receiveResult
        // hands the filter's result code and intent to the result screen, as the framework would
        // on return.
        shadowOf(result).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // After the 200以上 price choice the count drops from 2 to 1, leaving only the coat.
        waitFor(() -> texts(result).contains("共1件商品"));
        assertTrue(texts(result).contains("羊毛外套"));
        assertFalse(texts(result).contains("碎花连衣裙"));
        // confirming the filter again without a tap keeps the chosen price
        result.findViewById(R.id.iv_title_filter).performClick();
        PriceFilterActivity again = open(PriceFilterActivity.class, next(result, PriceFilterActivity.class));
        again.findViewById(R.id.btn_in_price_filter).performClick();
        // The second filter screen must start with the earlier choice, so confirming it untouched
        // returns the same opId as the first result.
        assertEquals(shadowOf(filter).getResultIntent().getIntExtra("opId", 0), shadowOf(again).getResultIntent().getIntExtra("opId", 0));
    }

    @Test
    public void aCategoryOfTheSelectTabListsItsItemsAndItsFilterNarrowsThem() throws Exception {
        CategoryNavActivity category = category(Robolectric.buildActivity(MainActivity.class).setup().get(), "女装");
        waitFor(() -> texts(category).contains("碎花连衣裙"));
        List<String> shown = texts(category);
        assertTrue(shown.contains("女装") && shown.contains("羊毛外套"));
        // 帆布鞋 belongs to another category, so its absence shows the list is limited to 女装.
        assertFalse(shown.contains("帆布鞋"));

        // The filter's choices are checked through texts(category) and no next() is taken, so the
        // filter opens inside this same screen rather than as a new activity.
        category.findViewById(R.id.img_title_right).performClick();
        waitFor(() -> texts(category).contains("200以上"));
        click(category, "200以上");
        category.findViewById(R.id.btn_filter_confirm).performClick();
        // The wait is on the dress going away, since the coat was already shown before filtering.
        waitFor(() -> !texts(category).contains("碎花连衣裙"));
        assertTrue(texts(category).contains("羊毛外套"));
    }

    @Test
    public void hotAndNewItemsAndAlbumsSwitchOnOneScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_select).performClick();
        idle();
        tab(main, 2).findViewById(R.id.tv_category_new_product).performClick();
        AlbumProductListActivity list = open(AlbumProductListActivity.class, next(main, AlbumProductListActivity.class));
        waitFor(() -> texts(list).contains("帆布鞋"));
        // order checks relative order only: each text must come after the previous one's match,
        // and other texts may lie between.
        assertTrue(order(list, "单品", "图集"));
        // newest first
        assertTrue(order(list, "帆布鞋", "保湿面霜", "亚麻衬衫", "羊毛外套", "碎花连衣裙"));
        // The left switcher re-sorts the same items by likes, so the wait is on the new order
        // itself.
        list.findViewById(R.id.tv_switcher_left).performClick();
        // most liked first
        waitFor(() -> order(list, "保湿面霜", "羊毛外套", "帆布鞋", "碎花连衣裙", "亚麻衬衫"));
        // The album tab replaces the item list rather than adding to it, hence the check that 帆布鞋
        // is gone.
        list.findViewById(R.id.tv_album_coll).performClick();
        waitFor(() -> texts(list).contains("春季穿搭"));
        assertFalse(texts(list).contains("帆布鞋"));
        // newest albums, not yet loaded, replace the items shown before them
        list.findViewById(R.id.tv_single_product).performClick();
        list.findViewById(R.id.tv_switcher_right).performClick();
        list.findViewById(R.id.tv_album_coll).performClick();
        // Both parts are checked in one wait, because the albums of the newly chosen order arrive
        // only after their own load.
        waitFor(() -> texts(list).contains("春季穿搭") && !texts(list).contains("帆布鞋"));
    }

    @Test
    public void likingAnItemMarksItAndListsTheUserAmongItsLikers() throws Exception {
        login("Ling");
        ProductDetailActivity detail = detail(105);
        // the user taps once the page's likers are in, whose answer also sets the count
        Object comments = ReflectionHelpers.getField(detail, "mCommentHolder");
        waitFor(() -> ReflectionHelpers.getField(comments, "mLikersList") != null);
        detail.findViewById(R.id.btn_like_item).performClick();
        waitFor(() -> texts(detail).contains("取消喜欢"));
        // The count text is set by the like's answer, so it is checked only after 取消喜欢 shows.
        assertTrue(texts(detail).contains("22人喜欢"));

        // A fresh detail page loads from the server again, so seeing Ling among the likers shows
        // that the like was stored, not only drawn.
        ProductDetailActivity again = detail(105);
        waitFor(() -> texts(again).contains("Ling"));
        assertTrue(texts(again).contains("取消喜欢"));
    }

    @Test
    public void aPostedCommentShowsAtOnceAndWhenTheItemIsOpenedAgain() throws Exception {
        login("Mei");
        ProductDetailActivity detail = detail(104);
        // the user writes once the item's comments are in
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_comment_count)).getText().length() > 0);
        ((EditText) detail.findViewById(R.id.et_comment_content)).setText("很保湿");
        detail.findViewById(R.id.btn_comment_release).performClick();
        waitFor(() -> texts(detail).contains("1条评论"));
        // The input box must be cleared once the comment is sent.
        assertEquals("", ((EditText) detail.findViewById(R.id.et_comment_content)).getText().toString());
        assertTrue(order(detail, "Mei", "很保湿"));

        // Reopening the item reads its comments from the server, showing the comment was kept.
        ProductDetailActivity again = detail(104);
        waitFor(() -> texts(again).contains("很保湿"));
        assertTrue(order(again, "Mei", "很保湿"));
    }

    @Test
    public void addToAlbumListsMyAlbumsAndPutsTheItemInTheChosenOne() throws Exception {
        login("Nan");
        // ask gives the CreateAlbumResponse, whose album id is needed later to read the album's
        // items; the second album makes the picker offer more than one choice.
        long summer = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("夏日"))).getAlbumId();
        ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("通勤"));
        ProductDetailActivity detail = detail(103);
        detail.findViewById(R.id.btn_add_album).performClick();
        // The latest dialog is the album picker that the click just showed; its rows load later,
        // hence the wait on the dialog's own decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> StartApp.texts(dialog.getWindow().getDecorView()).contains("夏日"));
        click(dialog.getWindow().getDecorView(), "夏日");
        waitFor(() -> !dialog.isShowing());

        // Reads the album back from the server: exactly one element, item 103.
        CsAlbum.GetAlbumElementListResponse items = ask(CsAlbum.GetAlbumElementListRequest.newBuilder().setAlbumId(summer).setPageno(1));
        assertEquals(1, items.getItemsCount());
        assertEquals(103, items.getItems(0).getItemid());
    }

    @Test
    public void theItemsWebPageOpensAtItsAddress() throws Exception {
        ProductDetailActivity detail = detail(105);
        detail.findViewById(R.id.tv_product_detail).performClick();
        Intent intent = next(detail, ItemDetailActivity.class);
        String url = intent.getStringExtra(ItemDetailActivity.URL);
        assertTrue(url, url.endsWith("/m/item/105/detail"));
        ItemDetailActivity page = open(ItemDetailActivity.class, intent);
        // getLastLoadedUrl confirms that the WebView was asked to load exactly the address from
        // the intent.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_item_detail)).getLastLoadedUrl());
        String html = TestShop.fetch(url);
        // The fetched text must begin with "200 " and hold the item's name, price and description
        // markup.
        assertTrue(html, html.startsWith("200 ") && html.contains("<h1>帆布鞋</h1><p>￥159.00</p><p>经典低帮帆布鞋"));
    }

    @Test
    public void theHomeBannersOpenTheCrowdTabAndTheGiftCardExchange() throws Exception {
        // Logs in through the static overload so the account is made on this test's server.
        login(mServer, "Banner");
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // banners is null until the banner is in the view tree, so it is checked for null before
        // its page count; a count of 2 means both pages are built.
        waitFor(() -> banners(main.getWindow().getDecorView()) != null && banners(main.getWindow().getDecorView()).getChildCount() == 2);
        ViewGroup pages = banners(main.getWindow().getDecorView());
        View second = pages.getChildAt(1); // a later banner answer may set the pages again while the crowd tab hides them
        // The first page switches MainActivity to the crowd tab rb_new_spell.
        pages.getChildAt(0).performClick();
        waitFor(() -> ((RadioButton) main.findViewById(R.id.rb_new_spell)).isChecked());
        second.performClick();
        // next asserts that the started screen is BindingGiftCardActivity, which is the whole
        // check for the second banner.
        next(main, BindingGiftCardActivity.class);
    }

    @Test
    public void aShippingChoiceGoesBackToTheItemAsResult4566() throws Exception {
        ProductDetailActivity detail = detail(101);
        waitFor(() -> texts(detail).contains("首尔仓直邮"));
        detail.findViewById(R.id.rl_shipping_current).performClick();
        // nextForResult both checks the screen's type and gives the request code, which must be
        // 4566, with the item id passed as ITEM_ID.
        ShadowActivity.IntentForResult started = nextForResult(detail, ProductShippingActivity.class);
        assertEquals(4566, started.requestCode);
        assertEquals(101, started.intent.getLongExtra(ProductShippingActivity.ITEM_ID, 0));
        ProductShippingActivity shipping = open(ProductShippingActivity.class, started.intent);
        assertTrue(texts(shipping).contains("中国"));
        waitFor(() -> texts(shipping).contains("￥35.00"));
        // Tapping the price row picks that shipping method and must finish the screen with
        // RESULT_OK and SHIPPING_METHOD_ID 1.
        click(shipping, "￥35.00");
        assertTrue(shipping.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shipping).getResultCode());
        assertEquals(1, shadowOf(shipping).getResultIntent().getIntExtra(ProductShippingActivity.SHIPPING_METHOD_ID, 0));
    }

    @Test
    public void aPlaceWithoutItsShopListsTheItemsOfThatPlace() throws Exception {
        // addItem lays these fields over a plain item's defaults; both new items share place 2,
        // 弘大店.
        addItem("{'itemid': 106, 'name': '弘大卫衣', 'time': 1700000600, 'place': {'placeId': 2, 'placeName': '弘大店'}}");
        addItem("{'itemid': 107, 'name': '弘大帽子', 'time': 1700000700, 'place': {'placeId': 2, 'placeName': '弘大店'}}");
        ProductDetailActivity detail = detail(106);
        waitFor(() -> texts(detail).contains("弘大店"));
        detail.findViewById(R.id.rl_store_root).performClick();
        PlacesProductActivity place = open(PlacesProductActivity.class, next(detail, PlacesProductActivity.class));
        waitFor(() -> texts(place).contains("(2)"));
        // (2) is the count of the place's items; 弘大帽子, time 1700000700, comes before 弘大卫衣, time
        // 1700000600, so the later time is listed first.
        assertTrue(order(place, "弘大店", "at", "弘大店", "(2)", "弘大帽子", "弘大卫衣"));
    }

    @Test
    public void aShopShowsItsItemsAndTakesAFollowerInItsFollowersList() throws Exception {
        login("Qin");
        ProductDetailActivity detail = detail(101);
        waitFor(() -> texts(detail).contains("明洞时装官网"));
        detail.findViewById(R.id.rl_store_root).performClick();
        Intent intent = next(detail, MerChantDetailActivity02.class);
        // merchantId 1 is the shop of item 101.
        assertEquals(1, intent.getLongExtra("merchantId", 0));
        MerChantDetailActivity02 shop = open(MerChantDetailActivity02.class, intent);
        waitFor(() -> texts(shop).contains("碎花连衣裙") && texts(shop).contains("0人关注"));
        assertTrue(order(shop, "关注", "明洞时装", "首尔中区明洞街", "0人关注", "羊毛外套", "碎花连衣裙"));

        shop.findViewById(R.id.tv_merchant_detail_follow).performClick();
        waitFor(() -> texts(shop).contains("已关注"));
        assertTrue(texts(shop).contains("1人关注"));
        // The right switcher swaps the items for the followers list, which is why the dress must
        // no longer show.
        shop.findViewById(R.id.tv_switcher_right).performClick();
        waitFor(() -> texts(shop).contains("Qin"));
        assertFalse(texts(shop).contains("碎花连衣裙"));
    }

    @Test
    public void theOwnerOfACommentedItemRepliesInItsCommentThread() throws Exception {
        // Two accounts are made: Sen posts the comment, Rui owns the album that holds item 103;
        // each ask runs as whoever is logged in at the time.
        Store.Account sen = login("Sen");
        logout();
        Store.Account rui = login("Rui");
        long album = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("衬衫"))).getAlbumId();
        ask(CsAlbum.AddAlbumElementRequest.newBuilder().setAlbumId(album).setElementId(103));
        logout();
        // login(Store.Account) logs an account made earlier back in without adding it again.
        login(sen);
        ask(CsComment.PostCommentRequest.newBuilder().setItemId(103).setContent("什么面料"));
        logout();
        login(rui);

        NoticeActivity notices = open(NoticeActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class));
        // ll_center picks the notice list that holds comments on the user's items.
        notices.findViewById(R.id.ll_center).performClick();
        waitFor(() -> texts(notices).contains("亚麻衬衫"));
        click(notices, "1条评论");
        Intent threadIntent = next(notices, CommentDetailItemActivity.class);
        CommentDetailItemActivity thread = open(CommentDetailItemActivity.class, threadIntent);
        waitFor(() -> texts(thread).contains("什么面料"));
        // Tapping Sen's row opens a separate window offering "@Sen"; window() finds it among all
        // the app's windows, since it is not part of the activity's decor view.
        click(thread.findViewById(R.id.mListView), "Sen");
        click(window("@Sen"), "@Sen");
        EditText reply = (EditText) thread.findViewById(R.id.ed_album_name);
        // The reply box is prefilled with the mention and a trailing space.
        assertEquals("@Sen ", reply.getText().toString());
        reply.append("亚麻的");
        thread.findViewById(R.id.sendTv).performClick();
        // The empty box is the sign that the reply was sent.
        waitFor(() -> reply.getText().length() == 0);

        // Opened again with the same intent, the thread comes from the server, with Rui's reply
        // above Sen's comment.
        CommentDetailItemActivity again = open(CommentDetailItemActivity.class, threadIntent);
        waitFor(() -> texts(again).contains("@Sen 亚麻的"));
        assertTrue(order(again, "Rui", "@Sen 亚麻的", "Sen", "什么面料"));

        // the reply is deleted from the screen that sent it, by the id that the server gave it
        View list = thread.findViewById(R.id.mListView);
        // find by id returns only views that are shown, so this waits until the delete control
        // shows on a row.
        waitFor(() -> find(list, R.id.tv_comment_detail_delete) != null);
        find(list, R.id.tv_comment_detail_delete).performClick();
        // The delete confirmation is a PopupWindow, reached through the application shadow's
        // latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deleteBtn).performClick();
        waitFor(() -> find(list, R.id.tv_comment_detail_delete) == null);
        // A new thread screen reloads from the server, proving the reply was deleted there too.
        CommentDetailItemActivity after = open(CommentDetailItemActivity.class, threadIntent);
        waitFor(() -> texts(after).contains("什么面料"));
        assertFalse(texts(after).contains("@Sen 亚麻的"));
    }

    @Test
    public void followingAnAlbumFromAnItemCountsTheFollowerAndListsThem() throws Exception {
        login("Tao");
        ProductDetailActivity detail = detail(102);
        // the item's album has come when its time shows
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_time)).getText().length() > 0);
        // The album container on the detail page opens the item's album.
        detail.findViewById(R.id.ci_store_album_container).performClick();
        AlbumDetailActivity album = open(AlbumDetailActivity.class, next(detail, AlbumDetailActivity.class));
        waitFor(() -> texts(album).contains("帆布鞋"));
        // 单品 3 and 关注者 0 are the album's item and follower counts before following.
        assertTrue(order(album, "关注", "春季穿搭", "单品 3", "关注者 0"));

        album.findViewById(R.id.btn_follow_album).performClick();
        waitFor(() -> texts(album).contains("取消关注"));
        assertTrue(texts(album).contains("关注者 1"));
        // The right switcher lists the album's followers.
        album.findViewById(R.id.tv_switcher_right).performClick();
        waitFor(() -> texts(album).contains("Tao"));
    }

    @Test
    public void anAlbumCreatedFromMyAlbumsShowsThereAndIsKept() throws Exception {
        login("Wen");
        PersonInfoActivity me = profile(PersonInfoActivity.SHOW_MY_PHOTOS);
        // The create row is in a list that loads later, so this waits until it is shown.
        waitFor(() -> find(me.getWindow().getDecorView(), R.id.rl_my_album_create) != null);
        find(me.getWindow().getDecorView(), R.id.rl_my_album_create).performClick();
        ShadowActivity.IntentForResult started = nextForResult(me, CreatAlbumListActivity.class);
        assertEquals(1, started.requestCode);
        CreatAlbumListActivity create = open(CreatAlbumListActivity.class, started.intent);
        ((EditText) create.findViewById(R.id.ed_album_name)).setText(" 旅行 ");
        // The name was typed with surrounding spaces, and the stored title checked below is 旅行
        // without them, so the save trims it.
        create.findViewById(R.id.btn_for_creat_album_save).performClick();
        waitFor(create::isFinishing);
        // Hands the create screen's result to the profile, which then shows the new album.
        shadowOf(me).receiveResult(started.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitFor(() -> texts(me).contains("旅行"));

        CsAlbum.GetAlbumListResponse mine = ask(CsAlbum.GetAlbumListRequest.newBuilder().setPageno(1));
        // Read from the server: one album, titled 旅行.
        assertEquals(1, mine.getAlbumsCount());
        assertEquals("旅行", mine.getAlbums(0).getTitle());
    }

    @Test
    public void myAlbumIsRenamedStoppedAndDeletedFromItsEditScreen() throws Exception {
        login("Xia");
        long album = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("旧名"))).getAlbumId();
        PersonInfoActivity me = profile(PersonInfoActivity.SHOW_MY_PHOTOS);
        ShadowActivity.IntentForResult edit = editAlbum(me, "旧名");
        EditAlbumActivity editor = open(EditAlbumActivity.class, edit.intent);
        ((EditText) editor.findViewById(R.id.ed_album_name)).setText("新名");
        editor.findViewById(R.id.btn_for_creat_album_save).performClick();
        waitFor(editor::isFinishing);
        shadowOf(me).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> texts(me).contains("新名"));
        // albumInfo asks the server directly, so this shows that the rename was stored, not only
        // displayed.
        assertEquals("新名", albumInfo(album).getTitle());

        // The edit screen is opened again from the row that now shows the new title.
        edit = editAlbum(me, "新名");
        EditAlbumActivity again = open(EditAlbumActivity.class, edit.intent);
        again.findViewById(R.id.tv_stop_or_recover_album).performClick();
        waitFor(() -> texts(again).contains("恢复"));
        // After the stop toggle, the stored album state is 0.
        assertEquals(0, albumInfo(album).getState());

        again.findViewById(R.id.delete_tv).performClick();
        // Deleting asks for confirmation in a dialog, confirmed through its 确定 button.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(again::isFinishing);
        shadowOf(me).receiveResult(edit.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        waitFor(() -> !texts(me).contains("新名"));
        // No album is left on the server.
        assertEquals(0, ((CsAlbum.GetAlbumListResponse) ask(CsAlbum.GetAlbumListRequest.newBuilder().setPageno(1))).getAlbumsCount());
    }

    @Test
    public void myItemIsMovedToAnotherAlbumAndThenRemoved() throws Exception {
        login("Yan");
        long summer = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("夏日"))).getAlbumId();
        ask(CsAlbum.AddAlbumElementRequest.newBuilder().setAlbumId(summer).setElementId(105));
        long work = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("通勤"))).getAlbumId();
        // Loads the user's albums into AlbumManager.simpleAlbumBeans; the wait until it holds both
        // albums made above ensures the move dialog can list them.
        AlbumManager.getInstance().getSimpleAlbumList();
        waitFor(() -> AlbumManager.getInstance().simpleAlbumBeans.size() == 2);
        PersonInfoActivity me = profile(PersonInfoActivity.SHOW_MY_ITEMS);
        waitFor(() -> texts(me).contains("帆布鞋"));

        // 编辑 on the item row opens the move dialog; idle lets it show before it is taken as the
        // latest dialog.
        click(me, "编辑");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> StartApp.texts(dialog.getWindow().getDecorView()).contains("通勤"));
        click(dialog.getWindow().getDecorView(), "通勤");
        dialog.findViewById(R.id.btn_for_creat_album_save).performClick();
        waitFor(() -> !dialog.isShowing());
        // The move must empty 夏日 and leave exactly item 105 in 通勤.
        waitFor(() -> albumItems(summer).isEmpty());
        assertEquals(Collections.singletonList(105L), albumItems(work));

        click(me, "编辑");
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // The same dialog's delete removes the item from its album.
        again.findViewById(R.id.delete_tv).performClick();
        waitFor(() -> !again.isShowing());
        waitFor(() -> albumItems(work).isEmpty());
    }

    @Test
    public void theFiveListsOfMyProfileShowWhatIDid() throws Exception {
        login("Zhi");
        long album = ((CsAlbum.CreateAlbumResponse) ask(CsAlbum.CreateAlbumRequest.newBuilder().setTitle("旅行"))).getAlbumId();
        ask(CsAlbum.AddAlbumElementRequest.newBuilder().setAlbumId(album).setElementId(105));
        // opera 1 likes item 104; the two calls below follow merchant 2 and album 1 in the same
        // way.
        ask(CsItem.LikeItemRequest.newBuilder().setItemId(104).setOpera(1));
        ask(CsMerchant.FollowMerchantRequest.newBuilder().setMerchantId(2).setOpera(1));
        ask(CsAlbum.FollowAlbumRequest.newBuilder().setAlbumId(1).setOpera(1));
        // getUserCount refreshes AccountManager's counters; followingAlbumCount reaching 1 shows
        // that the refresh after the follows has arrived.
        AccountManager.getInstance().getUserCount();
        waitFor(() -> AccountManager.getInstance().followingAlbumCount == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        idle();
        // Tab 4 is the "me" tab, whose photos row opens the profile at SHOW_MY_PHOTOS.
        tab(main, 4).findViewById(R.id.myPhotosLayout).performClick();
        Intent intent = next(main, PersonInfoActivity.class);
        assertEquals(PersonInfoActivity.SHOW_MY_PHOTOS, intent.getIntExtra(PersonInfoActivity.STATE, -1));
        PersonInfoActivity me = open(PersonInfoActivity.class, intent);
        waitFor(() -> texts(me).contains("旅行"));
        // Each count 1 precedes its label, then comes the album list with 旅行 and its 1件单品.
        assertTrue(order(me, "1", "我的图集", "1", "我的单品", "1", "喜欢", "1", "关注的图集", "1", "关注的商家", "旅行", "1件单品"));
        // Each layout below switches the profile to another list, and each wait is on an item that
        // only that list holds.
        me.findViewById(R.id.myItemsLayout).performClick();
        waitFor(() -> texts(me).contains("帆布鞋"));
        me.findViewById(R.id.likesLayout).performClick();
        waitFor(() -> texts(me).contains("保湿面霜"));
        me.findViewById(R.id.myFollowingShopsLayout).performClick();
        waitFor(() -> texts(me).contains("银座生活"));
        me.findViewById(R.id.myFollowingPhotosLayout).performClick();
        waitFor(() -> texts(me).contains("春季穿搭"));
        // another profile screen, opened while this one has had the last page of each list, loads its own
        PersonInfoActivity again = profile(PersonInfoActivity.SHOW_MY_ITEMS);
        waitFor(() -> texts(again).contains("帆布鞋"));
    }

    // ---- helpers

    static void logout() {
        // Logout only when logged in; AccountManager.logout takes an Activity, so a bare one is
        // built and created for it.
        if (AccountManager.isLogin) {
            AccountManager.getInstance().logout(Robolectric.buildActivity(Activity.class).create().get());
        }
    }

    /** My profile at that list, opened as the "me" tab opens it. */
    static PersonInfoActivity profile(int state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class);
        // The STATE extra picks which of the profile's lists shows first.
        intent.putExtra(PersonInfoActivity.STATE, state);
        return open(PersonInfoActivity.class, intent);
    }

    /** Taps "编辑" on the row of my album of that title; the edit screen is asked for result 2. */
    static ShadowActivity.IntentForResult editAlbum(PersonInfoActivity me, String title) throws Exception {
        waitFor(() -> texts(me).contains(title));
        // find returns the TextView with the title; climbing parents until the parent is an
        // AdapterView reaches the row, so the edit button is the one in that album's row and not
        // the first in the list.
        View row = find(me.getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_my_album_edit).performClick();
        ShadowActivity.IntentForResult started = nextForResult(me, EditAlbumActivity.class);
        // The edit screen must be started for request code 2.
        assertEquals(2, started.requestCode);
        return started;
    }

    static CsBase.Album albumInfo(long albumId) throws Exception {
        // Asks the server, not the app, for the album's stored fields.
        return ((CsAlbum.GetAlbumInfoResponse) ask(CsAlbum.GetAlbumInfoRequest.newBuilder().setAlbumId(albumId))).getAlbum();
    }

    static List<Long> albumItems(long albumId) throws Exception {
        List<Long> ids = new ArrayList<>();
        // Only the first page of the album's elements is read.
        CsAlbum.GetAlbumElementListResponse items = ask(CsAlbum.GetAlbumElementListRequest.newBuilder().setAlbumId(albumId).setPageno(1));
        for (CsBase.Item item : items.getItemsList()) {
            ids.add(item.getItemid());
        }
        return ids;
    }

    /** The window on screen (a dialog's or popup's too) that shows the text. */
    static View window(String text) {
        // WindowManagerGlobal lists every view root, including dialogs and popups that an
        // activity's decor view does not contain.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (find(root, text) != null) {
                return root;
            }
        }
        // No window showing the text fails the test.
        throw new AssertionError("no window shows " + text);
    }

    static View find(View view, int id) {
        View found = view.findViewById(id);
        // Unlike findViewById alone, a view that is not shown (hidden itself or by an ancestor, or
        // not attached) counts as absent.
        return found != null && found.isShown() ? found : null;
    }

    void addItem(String json) {
        addItem(mServer, json);
    }

    /** Adds an item to the stand-in's catalogue: the given fields over those of a plain one. */
    static void addItem(ShopServer server, String json) {
        // Gson reads the single-quoted JSON leniently; the defaults come first, then each given
        // field overwrites or adds, so item 106 keeps price 99.0 and merchantId 1 but takes the
        // given place.
        JsonObject item = new Gson().fromJson("{'alertType': 0, 'warehouse': 1, 'stock': 5, 'merchantId': 1, 'price': 99.0,"
                + " 'query': 'women', 'likes': 0, 'defaultPrice': 99.0, 'exchangeRate': 1.0, 'images': []}", JsonObject.class);
        for (Map.Entry<String, JsonElement> field : new Gson().fromJson(json, JsonObject.class).entrySet()) {
            item.add(field.getKey(), field.getValue());
        }
        // title is copied from name, so json must hold a name or getAsString fails on the missing
        // field.
        item.addProperty("title", item.get("name").getAsString());
        // The item is appended to the items array of the server's store catalogue.
        server.store.catalogue.getAsJsonArray("items").add(item);
    }

    Store.Account login(String name) throws Exception {
        return login(mServer, name);
    }

    /** A new account of that nickname, logged in through the app. */
    static Store.Account login(ShopServer server, String name) throws Exception {
        // The account's email comes from the lowercased name; the store keeps the lowercased MD5
        // of secret1, while the app logs in with the plain secret1.
        Store.Account account = server.store.addAccount(1, name.toLowerCase() + "@mail.example", null,
                MD5Util.getMD5("secret1").toLowerCase());
        account.nickname = name;
        return login(account);
    }

    static Store.Account login(Store.Account account) throws Exception {
        String name = account.nickname;
        AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, account.account, "secret1", null,
                RuntimeEnvironment.getApplication());
        // Waits until the login and its follow-up loads are in: the uin matches this account, the
        // simple album list is set and nikename holds the nickname.
        waitFor(() -> AccountManager.isLogin && AccountManager.getInstance().mUin == account.uin
                && AlbumManager.getInstance().simpleAlbumBeans != null && name.equals(AccountManager.getInstance().nikename));
        return account;
    }

    /** The category's screen, opened from the 精选 tab. */
    static CategoryNavActivity category(MainActivity main, String name) throws Exception {
        main.findViewById(R.id.rb_select).performClick();
        // The category name must show on tab 2 before it can be clicked.
        waitFor(() -> find(tab(main, 2), name) != null);
        click(main, name);
        return open(CategoryNavActivity.class, next(main, CategoryNavActivity.class));
    }

    /** The pages of the home tab's banner, or null before it shows. */
    static ViewGroup banners(View view) {
        // Depth-first search: the first ConvenientBanner found returns its child 0; the loop's
        // instanceof check keeps plain views from being cast, and a tree without a banner gives
        // null.
        if (view instanceof ConvenientBanner) {
            return (ViewGroup) ((ViewGroup) view).getChildAt(0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewGroup pages = banners(((ViewGroup) view).getChildAt(i));
            if (pages != null) {
                return pages;
            }
        }
        return null;
    }

    /** The item's detail page, opened by id as a parcel's rows open it, once its name shows. */
    static ProductDetailActivity detail(long itemId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtra(ProductDetailActivity.ITEM_ID, itemId);
        ProductDetailActivity detail = open(ProductDetailActivity.class, intent);
        // A non-empty item name means the item's answer has been handled.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_item_name)).getText().length() > 0);
        return detail;
    }

    /** Sends a request as the app's logged-in user and gives its answer. */
    @SuppressWarnings("unchecked")
    static <R> R ask(GeneratedMessage.Builder<?> request) throws Exception {
        // The reference holds either the response or a string "ret errMsg", so one wait covers
        // both outcomes; a failure with ret 3 and message x becomes AssertionError "3 x".
        AtomicReference<Object> answer = new AtomicReference<>();
        NetEngine.postRequest(request, new INetEngineListener<GeneratedMessage>() {
            @Override
            public void onSuccess(GeneratedMessage response) {
                answer.set(response);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                answer.set(ret + " " + errMsg);
            }
        });
        waitFor(() -> answer.get() != null);
        if (answer.get() instanceof String) {
            throw new AssertionError(answer.get());
        }
        // Unchecked cast to the type the caller expects; a mismatch only fails at the caller's
        // use.
        return (R) answer.get();
    }

    /** The texts appear in this order on the screen. */
    static boolean order(Activity activity, String... texts) {
        // Each text is searched only after the previous match: with shown [a, b, a, c] and texts
        // (a, c), a is found at 0, then c at 2 of [b, a, c], so at ends at 4; a text wanted twice
        // needs two occurrences.
        List<String> shown = texts(activity);
        int at = 0;
        for (String text : texts) {
            int found = shown.subList(at, shown.size()).indexOf(text);
            if (found < 0) {
                return false;
            }
            at += found + 1;
        }
        return true;
    }

    /** The view of MainActivity's tab fragment at the index (its tag). */
    static View tab(MainActivity main, int index) {
        // Fragments are tagged by their index as a string; the fragment must already be added,
        // which is why callers idle after switching tabs.
        return main.getSupportFragmentManager().findFragmentByTag("" + index).getView();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity up to resumed, so its views are built and its first requests
        // sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the screen started, which must be of the given type. */
    static Intent next(Activity from, Class<?> type) throws Exception {
        while (true) {
            // Waits for a started intent without taking it.
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            // getNextStartedActivity takes the intent off the list, so the loop moves past each
            // skipped one.
            Intent intent = shadowOf(from).getNextStartedActivity();
            // the permission prompt that MainActivity asks for is no screen of the app, and a
            // detail page sends a logged-out user to the login a second after it opens
            if (intent.getComponent() != null && (type == LoginActivity.class
                    || !intent.getComponent().getClassName().equals(LoginActivity.class.getName()))) {
                // Any other screen than the expected one fails the test.
                assertEquals(type.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
    }

    /** Clicks the view showing the text the way a tap reaches it: its own listener or its list's. */
    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // Climbs from the matched view to the root: the first ancestor with a click listener is
        // clicked; otherwise a row whose parent is an AdapterView gets an item click with its
        // position and id.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reaching the root without either kind of handler fails the test.
        throw new AssertionError(text + " takes no tap");
    }

    static View find(View view, String text) {
        // Only VISIBLE views are searched, so invisible or gone subtrees are skipped; the match is
        // on the whole text exactly.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity that the screen started for a result, which must be of the given type. */
    static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> type) throws Exception {
        // next takes the intent from the plain started list, while results are kept in a separate
        // list, which is drained until an entry's intent filterEquals the one found.
        Intent intent = next(from, type);
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (!intent.filterEquals(started.intent));
        return started;
    }

    static List<String> texts(Activity activity) {
        // The texts of the whole decor view, as StartApp collects them.
        return StartApp.texts(activity.getWindow().getDecorView());
    }

    /** Runs the main looper, its clock going on 10 ms a turn, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // TestShop.waitUntil calls the condition repeatedly, and each call first advances the
        // looper's clock 10 ms and runs what is due.
        TestShop.waitUntil(() -> {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    static void idle() {
        // One 10 ms looper step, for actions whose effect is posted rather than run at once.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }
}
