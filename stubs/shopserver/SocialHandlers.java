package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import cynonor.CsAlbum;
import cynonor.CsBase;
import cynonor.CsComment;
import cynonor.CsItem;
import cynonor.CsMerchant;
import cynonor.CsMsgid.YssCSProtoMsgId;
import cynonor.CsSearch;
import cynonor.CsUser;

/**
 * The shop-server stand-in's social side: albums (图集) and their items and followers, item likes,
 * comments, merchant follows, the user's counters and keyword search. Albums start from
 * catalogue.json "albums" (author 0 is the shop's editors); what users do is kept here by uin.
 * An album is active in state 1 (as the app reads it); a stopped one (state 0) takes no item changes and is left out of the public album lists.
 */
class SocialHandlers {
    static final int RET_INVALID = AccountHandlers.RET_INVALID;
    static final int RET_NO_ALBUM = -41;
    static final int RET_NOT_OWNER = -42;
    static final int RET_ALBUM_STOPPED = -43;
    static final int RET_NO_MERCHANT = -44;

    static class Element {
        long itemId;
        String title;
        long time;
    }

    static class Album {
        long id;
        int author;
        String title;
        String desc = "";
        int state = 1;
        long time;
        /** oldest first */
        final List<Element> elements = new ArrayList<>();
        final Set<Integer> followers = new LinkedHashSet<>();

        Element element(long itemId) {
            for (Element e : elements) {
                if (e.itemId == itemId) {
                    return e;
                }
            }
            return null;
        }
    }

    private final Store mStore;
    private final JsonObject mCatalogue;
    /** oldest first */
    private final Map<Long, Album> mAlbums = new LinkedHashMap<>();
    private long mNextAlbumId = 1;
    /** liked item ids by uin, in the order liked */
    private final Map<Integer, Set<Long>> mLikes = new LinkedHashMap<>();
    /** comments by item id, oldest first */
    private final Map<Long, List<CsComment.Comment>> mComments = new HashMap<>();
    /** followed merchant ids by uin, in the order followed */
    private final Map<Integer, Set<Long>> mMerchantFollows = new LinkedHashMap<>();

    private SocialHandlers(Store store) {
        mStore = store;
        mCatalogue = store.catalogue;
        if (mCatalogue.has("albums")) {
            for (JsonElement e : mCatalogue.getAsJsonArray("albums")) {
                JsonObject json = e.getAsJsonObject();
                Album a = new Album();
                a.id = json.get("albumId").getAsLong();
                a.author = json.get("author").getAsInt();
                a.title = json.get("title").getAsString();
                a.desc = json.has("desc") ? json.get("desc").getAsString() : "";
                a.time = json.get("time").getAsLong();
                for (JsonElement item : json.getAsJsonArray("items")) {
                    Element element = new Element();
                    element.itemId = item.getAsLong();
                    element.title = "";
                    element.time = a.time;
                    a.elements.add(element);
                }
                mAlbums.put(a.id, a);
                mNextAlbumId = Math.max(mNextAlbumId, a.id + 1);
            }
        }
    }

    static void register(final ShopServer server) {
        final SocialHandlers c = new SocialHandlers(server.store);
        final JsonObject cat = c.mCatalogue;
        // 图集
        server.on(YssCSProtoMsgId.MSGID_GET_ALBUM_LIST_REQUEST_VALUE, CsAlbum.GetAlbumListRequest::parseFrom, locked(c, (req, s) -> {
            int author = author(req.getAuthor(), s);
            List<Album> albums = new ArrayList<>();
            for (Album a : c.newestFirst()) {
                if (a.author == author) {
                    albums.add(a);
                }
            }
            return CsAlbum.GetAlbumListResponse.newBuilder().addAllAlbums(c.albums(page(albums, req.getPageno()), s.uin))
                    .setMore(more(albums, req.getPageno())).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_CREATE_ALBUM_REQUEST_VALUE, CsAlbum.CreateAlbumRequest::parseFrom, locked(c, (req, s) -> {
            Album a = new Album();
            a.author = s.requireLogin();
            a.title = title(req.getTitle());
            a.time = System.currentTimeMillis() / 1000;
            a.id = c.mNextAlbumId++;
            c.mAlbums.put(a.id, a);
            return CsAlbum.CreateAlbumResponse.newBuilder().setAlbumId(a.id).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_EDIT_ALBUM_REQUEST_VALUE, CsAlbum.EditAlbumRequest::parseFrom, locked(c, (req, s) -> {
            c.own(s, req.getAlbumId()).title = title(req.getTitle());
            return CsAlbum.EditAlbumResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_DELETE_ALBUM_REQUEST_VALUE, CsAlbum.DeleteAlbumRequest::parseFrom, locked(c, (req, s) -> {
            c.mAlbums.remove(c.own(s, req.getAlbumId()).id);
            return CsAlbum.DeleteAlbumResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_ALBUM_INFO_REQUEST_VALUE, CsAlbum.GetAlbumInfoRequest::parseFrom, locked(c, (req, s) ->
                CsAlbum.GetAlbumInfoResponse.newBuilder().setAlbum(c.album(c.album(req.getAlbumId()), s.uin)).build()));
        server.on(YssCSProtoMsgId.MSGID_GET_ALBUM_ELEMENT_LIST_REQUEST_VALUE, CsAlbum.GetAlbumElementListRequest::parseFrom, locked(c, (req, s) -> {
            Album a = c.album(req.getAlbumId());
            List<Element> elements = new ArrayList<>(a.elements);
            Collections.reverse(elements);
            CsAlbum.GetAlbumElementListResponse.Builder response = CsAlbum.GetAlbumElementListResponse.newBuilder()
                    .setMore(more(elements, req.getPageno()));
            for (Element e : page(elements, req.getPageno())) {
                CsBase.Item.Builder item = c.item(CatalogueHandlers.findItem(cat, e.itemId), s.uin).setAlbumId(a.id);
                response.addItems(e.title.isEmpty() ? item : item.setTitle(e.title));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_ADD_ALBUM_ELEMENT_REQUEST_VALUE, CsAlbum.AddAlbumElementRequest::parseFrom, locked(c, (req, s) -> {
            Album a = c.changeable(s, req.getAlbumId());
            CatalogueHandlers.findItem(cat, req.getElementId());
            if (a.element(req.getElementId()) != null) {
                throw new ShopServer.Refusal(RET_INVALID, "该单品已在图集中");
            }
            Element e = new Element();
            e.itemId = req.getElementId();
            e.title = req.getElementTitle().trim();
            e.time = System.currentTimeMillis() / 1000;
            a.elements.add(e);
            return CsAlbum.AddAlbumElementResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_DEL_ALBUM_ELEMENT_REQUEST_VALUE, CsAlbum.DelAlbumElementRequest::parseFrom, locked(c, (req, s) -> {
            Album a = c.changeable(s, req.getAlbumId());
            if (!a.elements.remove(a.element(req.getElementId()))) {
                throw new ShopServer.Refusal(RET_INVALID, "图集中没有该单品");
            }
            return CsAlbum.DelAlbumElementResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_FOLLOW_ALBUM_REQUEST_VALUE, CsAlbum.FollowAlbumRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            Album a = c.album(req.getAlbumId());
            if (req.getOpera() == 1 && a.author == uin) {
                throw new ShopServer.Refusal(RET_INVALID, "不能关注自己的图集");
            }
            follow(a.followers, uin, req.getOpera());
            return CsAlbum.FollowAlbumResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_FOLLOW_ALBUM_LIST_REQUEST_VALUE, CsAlbum.GetFollowAlbumListRequest::parseFrom, locked(c, (req, s) -> {
            List<Album> albums = c.followedAlbums(author(req.getAuthor(), s));
            return CsAlbum.GetFollowAlbumListResponse.newBuilder().addAllAlbums(c.albums(page(albums, req.getPageno()), s.uin))
                    .setMore(more(albums, req.getPageno())).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_ALBUM_FOLLOWER_LIST_REQUEST_VALUE, CsAlbum.GetAlbumFollowerListRequest::parseFrom, locked(c, (req, s) -> {
            List<Integer> followers = new ArrayList<>(c.album(req.getAlbumId()).followers);
            return CsAlbum.GetAlbumFollowerListResponse.newBuilder().addAllFollowers(c.followers(page(followers, req.getPageno())))
                    .setMore(more(followers, req.getPageno())).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_CHANGE_ABLUM_STATE_REQUEST_VALUE, CsAlbum.GetChangeAlbumStateRequest::parseFrom, locked(c, (req, s) -> {
            Album a = c.own(s, req.getAlbumId());
            a.state = a.state == 0 ? 1 : 0;
            return CsAlbum.GetChangeAlbumStateResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_HOTTEST_ALBUM_LIST_REQUEST_VALUE, CsAlbum.GetHottestAlbumListRequest::parseFrom, locked(c, (req, s) -> {
            List<Album> albums = c.shown();
            albums.sort(Comparator.comparingInt((Album a) -> a.followers.size()).thenComparingInt(a -> a.elements.size()).reversed());
            return CsAlbum.GetHottestAlbumListResponse.newBuilder().addAllAlbums(c.albums(page(albums, req.getPageno()), s.uin))
                    .setMore(more(albums, req.getPageno())).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_NEWEST_ALBUM_LIST_REQUEST_VALUE, CsAlbum.GetNewestAlbumListRequest::parseFrom, locked(c, (req, s) -> {
            List<Album> albums = c.shown();
            albums.sort(Comparator.comparingLong((Album a) -> a.time).reversed());
            return CsAlbum.GetNewestAlbumListResponse.newBuilder().addAllAlbums(c.albums(page(albums, req.getPageno()), s.uin))
                    .setMore(more(albums, req.getPageno())).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_ALBUM_BY_ITEM_REQUEST_VALUE, CsAlbum.GetAlbumByItemRequest::parseFrom, locked(c, (req, s) -> {
            CatalogueHandlers.findItem(cat, req.getItemId());
            Album found = null;
            for (Album a : c.shown()) {
                Element e = a.element(req.getItemId());
                if (e != null && (found == null || e.time >= found.element(req.getItemId()).time)) {
                    found = a;
                }
            }
            if (found == null) {
                throw new ShopServer.Refusal(RET_NO_ALBUM, "该单品不在任何图集中");
            }
            return CsAlbum.GetAlbumByItemResponse.newBuilder().setAlbum(c.album(found, s.uin))
                    .setTime(found.element(req.getItemId()).time).build();
        }));
        // 单品
        server.on(YssCSProtoMsgId.MSGID_GET_ITEM_BASIC_DETAIL_REQUEST_VALUE, CsItem.GetItemBasicDetailRequest::parseFrom, locked(c, (req, s) -> {
            // 单品如看的人所见: 是否已喜欢, 喜欢数含用户的喜欢
            JsonObject item = CatalogueHandlers.findItem(cat, req.getItemId());
            CsItem.GetItemBasicDetailResponse.Builder response = CsItem.GetItemBasicDetailResponse.newBuilder().setItem(c.item(item, s.uin));
            if (item.has("link")) {
                response.setItemLink(CatalogueHandlers.merge(item.getAsJsonObject("link"), CsBase.ItemLink.newBuilder()));
            }
            if (item.has("place")) {
                response.setItemPlace(CatalogueHandlers.merge(item.getAsJsonObject("place"), CsBase.ItemPlace.newBuilder()));
            }
            for (JsonElement image : item.getAsJsonArray("images")) {
                response.addItemImages(CsBase.ItemImage.newBuilder().setImageUrl(image.getAsString()));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_LIKE_ITEM_REQUEST_VALUE, CsItem.LikeItemRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            CatalogueHandlers.findItem(cat, req.getItemId());
            follow(c.likes(uin), req.getItemId(), req.getOpera());
            return CsItem.LikeItemResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_ITEM_LIKER_LIST_REQUEST_VALUE, CsItem.GetItemLikerListRequest::parseFrom, locked(c, (req, s) -> {
            CatalogueHandlers.findItem(cat, req.getItemId());
            CsItem.GetItemLikerListResponse.Builder response = CsItem.GetItemLikerListResponse.newBuilder();
            for (int uin : page(c.likers(req.getItemId()), req.getPageno())) {
                response.addLikers(CsItem.Liker.newBuilder().setUser(c.user(uin)));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_MY_ITEM_LIST_REQUEST_VALUE, CsItem.GetMyItemListRequest::parseFrom, locked(c, (req, s) -> {
            int author = author(req.getAuthor(), s);
            List<Long> items = c.myItems(author);
            CsItem.GetMyItemListResponse.Builder response = CsItem.GetMyItemListResponse.newBuilder().setMore(more(items, req.getPageno()));
            for (long id : page(items, req.getPageno())) {
                // 带上单品所在的图集, 改动单品时按它找图集
                response.addItems(c.item(CatalogueHandlers.findItem(cat, id), s.uin).setAlbumId(c.albumOf(author, id)));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_MY_LIKE_LIST_REQUEST_VALUE, CsItem.GetMyLikeListRequest::parseFrom, locked(c, (req, s) -> {
            List<Long> items = new ArrayList<>(c.likes(author(req.getAuthor(), s)));
            Collections.reverse(items);
            return CsItem.GetMyLikeListResponse.newBuilder().addAllItems(c.items(page(items, req.getPageno()), s.uin))
                    .setMore(more(items, req.getPageno())).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_ITEM_LIST_BY_PLACE_REQUEST_VALUE, CsItem.GetItemListByPlaceRequest::parseFrom, locked(c, (req, s) -> {
            List<Long> items = c.itemsIn("place", "placeId", req.getPlaceId());
            return CsItem.GetItemListByPlaceResponse.newBuilder().addAllItems(c.items(page(items, req.getPageno()), s.uin))
                    .setTotal(items.size()).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_ITEM_LIST_BY_WEBSITE_REQUEST_VALUE, CsItem.GetItemListByWebsiteRequest::parseFrom, locked(c, (req, s) -> {
            List<Long> items = c.itemsIn("link", "websiteId", req.getWebsiteId());
            return CsItem.GetItemListByWebsiteResponse.newBuilder().addAllItems(c.items(page(items, req.getPageno()), s.uin))
                    .setMore(more(items, req.getPageno())).setTotal(items.size()).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_ITEM_PURCHASE_DETAIL_REQUEST_VALUE, CsItem.GetItemPurchaseDetailRequest::parseFrom, locked(c, (req, s) -> {
            JsonObject item = CatalogueHandlers.findItem(cat, req.getItemId());
            CsItem.GetItemPurchaseDetailResponse.Builder response = CsItem.GetItemPurchaseDetailResponse.newBuilder()
                    .setWarehouse(CatalogueHandlers.merge(CartHandlers.warehouse(cat, CartHandlers.warehouseId(item)), CsBase.Warehouse.newBuilder()))
                    .setSeller(CsBase.Seller.newBuilder().setNickname(CartHandlers.merchantName(cat, item)))
                    .setItemProduct(CsBase.ItemProduct.newBuilder().setMinQty(1).setMaxQty(CartHandlers.maxQty(item)));
            CsBase.ItemOffer.Builder offer = item.has("offer")
                    ? CatalogueHandlers.merge(item.get("offer"), CsBase.ItemOffer.newBuilder()) : CsBase.ItemOffer.newBuilder();
            response.setItemOffer(offer.setQty(CartHandlers.stock(item))); // 可购买数量: 库存
            for (JsonElement e : c.array(item, "extends")) {
                response.addItemExtends(CatalogueHandlers.merge(e, CsBase.ItemExtend.newBuilder()));
            }
            for (JsonElement e : c.array(item, "offerGroups")) {
                response.addItemOfferGroups(CatalogueHandlers.merge(e, CsBase.ItemOfferGroup.newBuilder()));
            }
            return response.build();
        }));
        // 评论
        server.on(YssCSProtoMsgId.MSGID_GET_COMMENT_LIST_REQUEST_VALUE, CsComment.GetCommentListRequest::parseFrom, locked(c, (req, s) -> {
            CatalogueHandlers.findItem(cat, req.getItemId());
            List<CsComment.Comment> comments = c.comments(req.getItemId());
            Set<Integer> reviewers = new LinkedHashSet<>();
            for (CsComment.Comment comment : comments) {
                reviewers.add(comment.getUin());
            }
            CsComment.GetCommentListResponse.Builder response = CsComment.GetCommentListResponse.newBuilder().addAllComments(comments);
            for (int uin : reviewers) {
                response.addReviewers(c.user(uin));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_POST_COMMENT_REQUEST_VALUE, CsComment.PostCommentRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            CatalogueHandlers.findItem(cat, req.getItemId());
            if (req.getContent().trim().isEmpty()) {
                throw new ShopServer.Refusal(RET_INVALID, "评论内容不能为空");
            }
            c.comments(req.getItemId()).add(CsComment.Comment.newBuilder().setUin(uin).setContent(req.getContent().trim()).build());
            return CsComment.PostCommentResponse.getDefaultInstance();
        }));
        // 商家
        server.on(YssCSProtoMsgId.MSGID_GET_MERCHANT_DETAIL_REQUEST_VALUE, CsMerchant.GetMerchantDetailRequest::parseFrom, locked(c, (req, s) -> {
            JsonObject json = c.merchant(req.getMerchantId());
            CsMerchant.GetMerchantDetailResponse.Builder response = CsMerchant.GetMerchantDetailResponse.newBuilder()
                    .setMerchant(c.merchant(json, s.uin)).setMerchantBusiness(CsBase.MerchantBusiness.newBuilder()
                            .setMainBusiness(json.has("mainBusiness") ? json.get("mainBusiness").getAsString() : ""));
            for (JsonElement image : c.array(json, "images")) {
                response.addMerchantImages(CsBase.MerchantImage.newBuilder().setImageUrl(image.getAsString()));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_MERCHANT_ITEM_LIST_REQUEST_VALUE, CsMerchant.GetMerchantItemListRequest::parseFrom, locked(c, (req, s) -> {
            JsonObject merchant = c.merchant(req.getMerchantId());
            List<Long> items = new ArrayList<>();
            for (JsonObject item : CatalogueHandlers.sorted(cat, "time")) {
                if (item.get("merchantId").equals(merchant.get("merchantid"))) {
                    items.add(item.get("itemid").getAsLong());
                }
            }
            return CsMerchant.GetMerchantItemListResponse.newBuilder().addAllItems(c.items(page(items, req.getPageno()), s.uin))
                    .setMore(more(items, req.getPageno())).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_MERCHANT_FOLLOWER_LIST_REQUEST_VALUE, CsMerchant.GetMerchantFollowerListRequest::parseFrom, locked(c, (req, s) -> {
            c.merchant(req.getMerchantId());
            List<Integer> followers = c.merchantFollowers(req.getMerchantId());
            return CsMerchant.GetMerchantFollowerListResponse.newBuilder().addAllFollowers(c.followers(page(followers, req.getPageno())))
                    .setMore(more(followers, req.getPageno())).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_FOLLOW_MERCHANT_REQUEST_VALUE, CsMerchant.FollowMerchantRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            c.merchant(req.getMerchantId());
            follow(c.followedMerchants(uin), req.getMerchantId(), req.getOpera());
            return CsMerchant.FollowMerchantResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_FOLLOW_MERCHANT_LIST_REQUEST_VALUE, CsMerchant.GetFollowMerchantListRequest::parseFrom, locked(c, (req, s) -> {
            List<Long> merchants = new ArrayList<>(c.followedMerchants(author(req.getAuthor(), s)));
            Collections.reverse(merchants);
            CsMerchant.GetFollowMerchantListResponse.Builder response = CsMerchant.GetFollowMerchantListResponse.newBuilder()
                    .setMore(more(merchants, req.getPageno()));
            for (long id : page(merchants, req.getPageno())) {
                response.addMerchants(c.merchant(c.merchant(id), s.uin));
            }
            return response.build();
        }));
        // 计数
        server.on(YssCSProtoMsgId.MSGID_GET_MY_COUNTER_REQUEST_VALUE, CsUser.GetMyCounterRequest::parseFrom, locked(c, (req, s) -> {
            int author = author(req.getAuthor(), s);
            CsUser.GetMyCounterResponse.Builder response = CsUser.GetMyCounterResponse.newBuilder();
            for (int type : req.getTypesList()) {
                int value;
                switch (type) {
                    case 1:
                        value = 0;
                        for (Album a : c.mAlbums.values()) {
                            value += a.author == author ? 1 : 0;
                        }
                        break;
                    case 2:
                        value = c.myItems(author).size();
                        break;
                    case 3:
                        value = c.likes(author).size();
                        break;
                    case 4:
                        value = c.followedMerchants(author).size();
                        break;
                    case 5:
                        value = c.followedAlbums(author).size();
                        break;
                    default:
                        continue;
                }
                response.addCounters(CsUser.Counter.newBuilder().setCounterType(type).setCounterValue(value));
            }
            return response.build();
        }));
        // 搜索
        server.on(YssCSProtoMsgId.MSGID_SEARCH_BY_KEYWORD_REQUEST_VALUE, CsSearch.SearchByKeywordRequest::parseFrom, locked(c, (req, s) -> {
            String query = req.getQuery().trim().toLowerCase(Locale.ROOT);
            if (query.isEmpty()) {
                throw new ShopServer.Refusal(RET_INVALID, "请输入搜索关键字");
            }
            List<Long> items = new ArrayList<>();
            for (JsonObject item : CatalogueHandlers.sorted(cat, "time")) {
                String text = (item.get("name").getAsString() + " " + (item.has("title") ? item.get("title").getAsString() : "")
                        + " " + CartHandlers.merchantName(cat, item)).toLowerCase(Locale.ROOT);
                if (text.contains(query) && matches(item, req.getCondsList())) {
                    items.add(item.get("itemid").getAsLong());
                }
            }
            return CsSearch.SearchByKeywordResponse.newBuilder().setTotal(items.size()).setMore(more(items, req.getPageno()))
                    .addAllItems(c.items(page(items, req.getPageno()), s.uin)).build();
        }));
    }

    static <Q> ShopServer.Handler<Q> locked(Object lock, ShopServer.Handler<Q> handler) {
        return CartHandlers.locked(lock, handler);
    }

    /** The asked-for user, or the logged-in one when none is named. */
    static int author(int author, ShopServer.Session s) throws ShopServer.Refusal {
        return author != 0 ? author : s.requireLogin();
    }

    static String title(String title) throws ShopServer.Refusal {
        if (title.trim().isEmpty()) {
            throw new ShopServer.Refusal(RET_INVALID, "图集名称不能为空");
        }
        return title.trim();
    }

    /** opera 1 adds, 2 removes */
    static <T> void follow(Set<T> set, T value, int opera) throws ShopServer.Refusal {
        if (opera == 1) {
            set.add(value);
        } else if (opera == 2) {
            set.remove(value);
        } else {
            throw new ShopServer.Refusal(RET_INVALID, "无效参数");
        }
    }

    /** Every (属性, 选项) condition holds; option 0 is "all". */
    static boolean matches(JsonObject item, List<CsBase.PairIntInt> conds) {
        JsonObject attrs = item.has("attrs") ? item.getAsJsonObject("attrs") : new JsonObject();
        for (CsBase.PairIntInt cond : conds) {
            if (cond.getV() != 0 && !(attrs.has("" + cond.getK()) && attrs.get("" + cond.getK()).getAsInt() == cond.getV())) {
                return false;
            }
        }
        return true;
    }

    static <T> List<T> page(List<T> list, int pageno) {
        return CatalogueHandlers.page(list, Math.max(1, pageno));
    }

    static boolean more(List<?> list, int pageno) {
        return list.size() > Math.max(1, pageno) * CatalogueHandlers.PAGE_SIZE;
    }

    Album album(long id) throws ShopServer.Refusal {
        Album a = mAlbums.get(id);
        if (a == null) {
            throw new ShopServer.Refusal(RET_NO_ALBUM, "图集不存在");
        }
        return a;
    }

    Album own(ShopServer.Session s, long id) throws ShopServer.Refusal {
        int uin = s.requireLogin();
        Album a = album(id);
        if (a.author != uin) {
            throw new ShopServer.Refusal(RET_NOT_OWNER, "无权修改该图集");
        }
        return a;
    }

    /** An own album that takes item changes. */
    Album changeable(ShopServer.Session s, long id) throws ShopServer.Refusal {
        Album a = own(s, id);
        if (a.state != 1) {
            throw new ShopServer.Refusal(RET_ALBUM_STOPPED, "图集已停用");
        }
        return a;
    }

    List<Album> newestFirst() {
        List<Album> albums = new ArrayList<>(mAlbums.values());
        Collections.reverse(albums);
        return albums;
    }

    /** Albums that anyone may see: not stopped and not empty. */
    List<Album> shown() {
        List<Album> albums = new ArrayList<>();
        for (Album a : newestFirst()) {
            if (a.state == 1 && !a.elements.isEmpty()) {
                albums.add(a);
            }
        }
        return albums;
    }

    List<Album> followedAlbums(int uin) {
        List<Album> albums = new ArrayList<>();
        for (Album a : newestFirst()) {
            if (a.followers.contains(uin)) {
                albums.add(a);
            }
        }
        return albums;
    }

    CsBase.Album album(Album a, int viewer) throws ShopServer.Refusal {
        List<String> covers = new ArrayList<>();
        for (int i = a.elements.size() - 1; i >= 0 && covers.size() < 3; i--) {
            String url = CartHandlers.imageUrl(CatalogueHandlers.findItem(mCatalogue, a.elements.get(i).itemId));
            if (!url.isEmpty()) {
                covers.add(url);
            }
        }
        return CsBase.Album.newBuilder().setAlbumId(a.id).setTitle(a.title).setAuthor(a.author).setDesc(a.desc)
                .setTotal(a.elements.size()).setCover(String.join(",", covers)).setIsFollow(a.followers.contains(viewer) ? 1 : 0)
                .setFollowCount(a.followers.size()).setState(a.state).build();
    }

    List<CsBase.Album> albums(List<Album> albums, int viewer) throws ShopServer.Refusal {
        List<CsBase.Album> list = new ArrayList<>();
        for (Album a : albums) {
            list.add(album(a, viewer));
        }
        return list;
    }

    Set<Long> likes(int uin) {
        Set<Long> likes = mLikes.get(uin);
        if (likes == null) {
            likes = new LinkedHashSet<>();
            mLikes.put(uin, likes);
        }
        return likes;
    }

    List<Integer> likers(long itemId) {
        List<Integer> likers = new ArrayList<>();
        for (Map.Entry<Integer, Set<Long>> e : mLikes.entrySet()) {
            if (e.getValue().contains(itemId)) {
                likers.add(e.getKey());
            }
        }
        return likers;
    }

    /** The items in the user's albums, the latest added first. */
    List<Long> myItems(int uin) {
        List<Element> elements = new ArrayList<>();
        for (Album a : mAlbums.values()) {
            if (a.author == uin) {
                elements.addAll(a.elements);
            }
        }
        elements.sort(Comparator.comparingLong((Element e) -> e.time).reversed());
        Set<Long> items = new LinkedHashSet<>();
        for (Element e : elements) {
            items.add(e.itemId);
        }
        return new ArrayList<>(items);
    }

    /** The user's album that the item was last added to. */
    long albumOf(int uin, long itemId) {
        Album found = null;
        for (Album a : mAlbums.values()) {
            if (a.author == uin && a.element(itemId) != null && (found == null || a.element(itemId).time >= found.element(itemId).time)) {
                found = a;
            }
        }
        return found == null ? 0 : found.id;
    }

    /** Ids of the items whose object key has field equal to id, the newest first. */
    List<Long> itemsIn(String key, String field, int id) throws ShopServer.Refusal {
        if (id <= 0) {
            throw new ShopServer.Refusal(RET_INVALID, "无效参数");
        }
        List<Long> items = new ArrayList<>();
        for (JsonObject item : CatalogueHandlers.sorted(mCatalogue, "time")) {
            if (item.has(key) && item.getAsJsonObject(key).get(field).getAsInt() == id) {
                items.add(item.get("itemid").getAsLong());
            }
        }
        return items;
    }

    CsBase.Item.Builder item(JsonObject json, int viewer) {
        long id = json.get("itemid").getAsLong();
        int seeded = json.has("likes") ? json.get("likes").getAsInt() : 0;
        return CatalogueHandlers.item(json).setLikeCount(seeded + likers(id).size()).setIsLike(likes(viewer).contains(id));
    }

    List<CsBase.Item> items(List<Long> ids, int viewer) throws ShopServer.Refusal {
        List<CsBase.Item> items = new ArrayList<>();
        for (long id : ids) {
            items.add(item(CatalogueHandlers.findItem(mCatalogue, id), viewer).build());
        }
        return items;
    }

    List<CsComment.Comment> comments(long itemId) {
        List<CsComment.Comment> comments = mComments.get(itemId);
        if (comments == null) {
            comments = new ArrayList<>();
            mComments.put(itemId, comments);
        }
        return comments;
    }

    JsonObject merchant(long id) throws ShopServer.Refusal {
        for (JsonElement e : mCatalogue.getAsJsonArray("merchants")) {
            if (e.getAsJsonObject().get("merchantid").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ShopServer.Refusal(RET_NO_MERCHANT, "商家不存在");
    }

    CsBase.Merchant merchant(JsonObject json, int viewer) {
        long id = json.get("merchantid").getAsLong();
        CsBase.Merchant.Builder m = CatalogueHandlers.merge(json, CsBase.Merchant.newBuilder());
        if (!m.hasTitle() && json.has("name")) {
            m.setTitle(json.get("name").getAsString());
        }
        return m.setFollowNum(merchantFollowers(id).size()).setIsFollow(followedMerchants(viewer).contains(id)).build();
    }

    Set<Long> followedMerchants(int uin) {
        Set<Long> merchants = mMerchantFollows.get(uin);
        if (merchants == null) {
            merchants = new LinkedHashSet<>();
            mMerchantFollows.put(uin, merchants);
        }
        return merchants;
    }

    List<Integer> merchantFollowers(long merchantId) {
        List<Integer> followers = new ArrayList<>();
        for (Map.Entry<Integer, Set<Long>> e : mMerchantFollows.entrySet()) {
            if (e.getValue().contains(merchantId)) {
                followers.add(e.getKey());
            }
        }
        return followers;
    }

    List<CsBase.Follower> followers(List<Integer> uins) {
        List<CsBase.Follower> followers = new ArrayList<>();
        for (int uin : uins) {
            followers.add(CsBase.Follower.newBuilder().setUser(user(uin)).build());
        }
        return followers;
    }

    CsBase.UserInfo user(int uin) {
        synchronized (mStore) {
            Store.Account a = mStore.accountsByUin.get(uin);
            CsBase.UserInfo.Builder user = CsBase.UserInfo.newBuilder().setUin(uin);
            if (a != null) {
                user.setNickname(a.nickname).setAvatar(a.fields.getOrDefault(1, ""));
            }
            return user.build();
        }
    }

    Iterable<JsonElement> array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : Collections.<JsonElement>emptyList();
    }
}
