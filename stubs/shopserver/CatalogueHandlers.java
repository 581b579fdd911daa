/*
 * Answers the catalogue reads from server.store.catalogue on each request: it merges the JSON
 * entries into protobuf builders, ignoring unknown fields, orders items by a numeric key with the
 * largest first, and cuts pages of PAGE_SIZE counted from page 1. It also serves HTML for item
 * details and for catalogue "pages", answering 404 when nothing was written to the body.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cynonor.CsBase;
import cynonor.CsFeed;
import cynonor.CsItem;
import cynonor.CsMainpage;
import cynonor.CsMerchant;
import cynonor.CsMsgid.YssCSProtoMsgId;
import cynonor.CsSearch;

/**
 * The shop-server stand-in's catalogue reads: feed, banners, hot merchants, search navigation,
 * item lists and item detail, all computed from catalogue.json. Catalogue entries are in the
 * protobuf JSON form of the messages; keys a message lacks are left out of the answer.
 */
class CatalogueHandlers {
    static final int PAGE_SIZE = 10;

    static void register(final ShopServer server) {
        final JsonObject c = server.store.catalogue;
        server.on(YssCSProtoMsgId.MSGID_GET_FEED_LIST_REQUEST_VALUE, CsFeed.GetFeedListRequest::parseFrom, (req, s) -> {
            List<JsonObject> items = sorted(c, "time");
            CsFeed.GetFeedListResponse.Builder response = CsFeed.GetFeedListResponse.newBuilder();
            boolean started = req.getRefFeedId() == 0;
            for (JsonObject item : items) {
                if (!started) {
                    started = item.get("itemid").getAsLong() == req.getRefFeedId();
                    continue;
                }
                if (response.getFeedsCount() == PAGE_SIZE) {
                    response.setMore(true);
                    break;
                }
                // feed_type 1: a new item
                response.addFeeds(CsFeed.Feed.newBuilder().setFeedId(item.get("itemid").getAsLong())
                        .setFeedTime(item.get("time").getAsInt()).setFeedType(1).setItemId(item.get("itemid").getAsLong()));
                response.addItems(item(item));
                response.addMerchants(merge(merchant(c, item), CsBase.Merchant.newBuilder()));
            }
            return response.build();
        });
        server.on(YssCSProtoMsgId.MSGID_GET_BANNER_LIST_REQUEST_VALUE, CsMainpage.GetBannerListRequest::parseFrom,
                (req, s) -> CsMainpage.GetBannerListResponse.newBuilder().addAllBanners(banners(c)).build());
        server.on(YssCSProtoMsgId.MSGID_INDEX_AD_IMAGE_REQUEST_VALUE, CsMainpage.IndexAdImageRequest::parseFrom,
                (req, s) -> CsMainpage.IndexAdImageResponse.newBuilder().addAllBanners(banners(c)).build());
        server.on(YssCSProtoMsgId.MSGID_GET_HOT_MERCHANT_COND_REQUEST_VALUE, CsMerchant.GetHotMerchantCondRequest::parseFrom,
                (req, s) -> CsMerchant.GetHotMerchantCondResponse.newBuilder().setJson(c.get("hotMerchantCond").toString()).build());
        server.on(YssCSProtoMsgId.MSGID_GET_HOT_MERCHANT_LIST2_REQUEST_VALUE, CsMerchant.GetHotMerchantList2Request::parseFrom, (req, s) -> {
            List<JsonObject> merchants = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("merchants")) {
                JsonObject attrs = e.getAsJsonObject().getAsJsonObject("attrs");
                boolean match = true;
                for (CsBase.PairIntInt cond : req.getCondsList()) {
                    // option 0 is "all"
                    match &= cond.getV() == 0 || (attrs.has("" + cond.getK()) && attrs.get("" + cond.getK()).getAsInt() == cond.getV());
                }
                if (match) {
                    merchants.add(e.getAsJsonObject());
                }
            }
            CsMerchant.GetHotMerchantList2Response.Builder response = CsMerchant.GetHotMerchantList2Response.newBuilder()
                    .setMore(merchants.size() > req.getPageno() * PAGE_SIZE);
            for (JsonObject merchant : page(merchants, req.getPageno())) {
                response.addMerchants(merge(merchant, CsBase.Merchant.newBuilder()));
                for (JsonObject item : itemsWhere(c, "merchantId", merchant.get("merchantid"))) {
                    response.addItems(item(item));
                    response.addPairs(CsBase.PairIntInt.newBuilder().setK(merchant.get("merchantid").getAsInt())
                            .setV(item.get("itemid").getAsInt()));
                }
            }
            return response.build();
        });
        server.on(YssCSProtoMsgId.MSGID_GET_SEARCH_NAV_REQUEST_VALUE, CsSearch.GetSearchNavRequest::parseFrom,
                (req, s) -> CsSearch.GetSearchNavResponse.newBuilder().setJson(c.get("searchNav").toString()).build());
        server.on(YssCSProtoMsgId.MSGID_GET_SEARCH_NAV_COND_REQUEST_VALUE, CsSearch.GetSearchNavCondRequest::parseFrom,
                (req, s) -> CsSearch.GetSearchNavCondResponse.newBuilder().setJson(c.get("searchNavCond").toString()).build());
        server.on(YssCSProtoMsgId.MSGID_SEARCH_BY_CATEGORY_REQUEST_VALUE, CsSearch.SearchByCategoryRequest::parseFrom, (req, s) -> {
            List<JsonObject> items = new ArrayList<>();
            // 带筛选的分类是 "(分类)and(属性:选项)"
            Matcher filter = Pattern.compile("\\((.*)\\)and\\((\\d+):(\\d+)\\)").matcher(req.getQuery());
            String query = filter.matches() ? filter.group(1) : req.getQuery();
            List<CsBase.PairIntInt> conds = filter.matches() ? Collections.singletonList(CsBase.PairIntInt.newBuilder()
                    .setK(Integer.parseInt(filter.group(2))).setV(Integer.parseInt(filter.group(3))).build()) : Collections.emptyList();
            for (JsonObject item : sorted(c, req.getSort() == 2 ? "time" : "likes")) {
                if ((query.isEmpty() || item.get("query").getAsString().startsWith(query)) && SocialHandlers.matches(item, conds)) {
                    items.add(item);
                }
            }
            CsSearch.SearchByCategoryResponse.Builder response = CsSearch.SearchByCategoryResponse.newBuilder()
                    .setMore(items.size() > req.getPageno() * PAGE_SIZE);
            for (JsonObject item : page(items, req.getPageno())) {
                response.addItems(item(item));
            }
            return response.build();
        });
        server.on(YssCSProtoMsgId.MSGID_GET_MATCHTAG_ID_NAME_REQUEST_VALUE, CsItem.GetMatchTagListRequest::parseFrom, (req, s) -> {
            CsItem.GetMatchTagListResponse.Builder response = CsItem.GetMatchTagListResponse.newBuilder();
            for (JsonElement tag : c.getAsJsonArray("matchTags")) {
                response.addMatchtaglist(merge(tag, CsItem.MatchTagList.newBuilder()));
            }
            return response.build();
        });
        server.on(YssCSProtoMsgId.MSGID_GET_HOTTEST_ITEM_LIST_REQUEST_VALUE, CsItem.GetHottestItemListRequest::parseFrom, (req, s) -> {
            List<JsonObject> items = tagged(sorted(c, "likes"), req.getMatchtagid());
            return CsItem.GetHottestItemListResponse.newBuilder().addAllItems(items(page(items, req.getPageno())))
                    .setMore(items.size() > req.getPageno() * PAGE_SIZE).build();
        });
        server.on(YssCSProtoMsgId.MSGID_GET_NEWEST_ITEM_LIST_REQUEST_VALUE, CsItem.GetNewestItemListRequest::parseFrom, (req, s) -> {
            List<JsonObject> items = tagged(sorted(c, "time"), req.getMatchtagid());
            return CsItem.GetNewestItemListResponse.newBuilder().addAllItems(items(page(items, req.getPageno())))
                    .setMore(items.size() > req.getPageno() * PAGE_SIZE).build();
        });
        server.on(YssCSProtoMsgId.MSGID_GET_ITEM_DETAIL_REQUEST_VALUE, CsItem.GetItemDetailRequest::parseFrom,
                (req, s) -> CsItem.GetItemDetailResponse.newBuilder().setItem(item(findItem(c, req.getItemId()))).build());
    }

    /** Fills a message builder from the protobuf JSON form of the message. */
    @SuppressWarnings("unchecked")
    /**
     * The web pages: GET /m/item/{id}/detail is the item's 图文详情 made from its catalogue entry;
     * the other paths are catalogue.json "pages" (title and paragraphs), such as /m/help.
     */
    static HttpHandler pages(final ShopServer server) {
        return exchange -> {
            JsonObject c = server.store.catalogue;
            String path = exchange.getRequestURI().getPath();
            Matcher itemPath = Pattern.compile("/m/item/(\\d+)/detail").matcher(path);
            StringBuilder html = new StringBuilder();
            try {
                if (itemPath.matches()) {
                    JsonObject item = findItem(c, Long.parseLong(itemPath.group(1)));
                    html.append("<h1>").append(item.get("name").getAsString()).append("</h1><p>￥")
                            .append(String.format("%.2f", CartHandlers.price(item))).append("</p><p>")
                            .append(item.get("desc").getAsString()).append("</p>");
                    for (JsonElement image : item.getAsJsonArray("images")) {
                        html.append("<img src=\"").append(image.getAsString()).append("\"/>");
                    }
                } else if (c.getAsJsonObject("pages").has(path)) {
                    JsonObject page = c.getAsJsonObject("pages").getAsJsonObject(path);
                    html.append("<h1>").append(page.get("title").getAsString()).append("</h1>");
                    for (JsonElement paragraph : page.getAsJsonArray("paragraphs")) {
                        html.append("<p>").append(paragraph.getAsString()).append("</p>");
                    }
                }
            } catch (ShopServer.Refusal e) {
                html.setLength(0);
            }
            byte[] answer = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
            exchange.sendResponseHeaders(html.length() == 0 ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
    }

    static <B extends Message.Builder> B merge(JsonElement json, B builder) {
        try {
            JsonFormat.parser().ignoringUnknownFields().merge(json.toString(), builder);
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalStateException("catalogue.json: " + json, e);
        }
        return builder;
    }

    static CsBase.Item.Builder item(JsonObject json) {
        return merge(json, CsBase.Item.newBuilder());
    }

    static List<CsBase.Item> items(List<JsonObject> json) {
        List<CsBase.Item> items = new ArrayList<>();
        for (JsonObject item : json) {
            items.add(item(item).build());
        }
        return items;
    }

    static JsonObject findItem(JsonObject c, long itemId) throws ShopServer.Refusal {
        for (JsonElement e : c.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("itemid").getAsLong() == itemId) {
                return e.getAsJsonObject();
            }
        }
        throw new ShopServer.Refusal(AccountHandlers.RET_INVALID, "商品不存在");
    }

    static JsonObject merchant(JsonObject c, JsonObject item) {
        for (JsonElement e : c.getAsJsonArray("merchants")) {
            if (e.getAsJsonObject().get("merchantid").equals(item.get("merchantId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("catalogue.json: no merchant for " + item);
    }

    static List<JsonObject> itemsWhere(JsonObject c, String key, JsonElement value) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("items")) {
            if (value.equals(e.getAsJsonObject().get(key))) {
                items.add(e.getAsJsonObject());
            }
        }
        return items;
    }

    /** The items, the largest value of key first. */
    static List<JsonObject> sorted(JsonObject c, final String key) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("items")) {
            items.add(e.getAsJsonObject());
        }
        items.sort(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed());
        return items;
    }

    /** The items of a match tag; tag "0" (or none) is all. */
    static List<JsonObject> tagged(List<JsonObject> items, String tag) {
        List<JsonObject> tagged = new ArrayList<>();
        for (JsonObject item : items) {
            if (tag.isEmpty() || "0".equals(tag) || tag.equals(item.get("matchTag").getAsString())) {
                tagged.add(item);
            }
        }
        return tagged;
    }

    /** Page pageno (from 1) of the list. */
    static <T> List<T> page(List<T> list, int pageno) {
        int from = Math.max(0, (pageno - 1) * PAGE_SIZE);
        return list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()));
    }

    static List<CsMainpage.Banner> banners(JsonObject c) {
        List<CsMainpage.Banner> banners = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("banners")) {
            banners.add(merge(e, CsMainpage.Banner.newBuilder()).build());
        }
        return banners;
    }
}
