package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cynonor.CsBase;
import cynonor.CsComment;
import cynonor.CsFeed;
import cynonor.CsItem;
import cynonor.CsMsgid.YssCSProtoMsgId;
import cynonor.CsNotice;
import cynonor.CsPdu;
import cynonor.CsPush;

/**
 * The shop-server stand-in's notices: system notices (catalogue.json "notices" for everyone, plus
 * the ones that events send to one user through {@link #send}), the comment notices, the app's
 * version check with its download at /download/app.apk, and the push token of each user.
 * Comment notices read the item comments that SocialHandlers keeps (through the server's own
 * GetCommentList, GetMyItemList) and add the replies made from the notice screens, which are kept
 * here; a reply names the user it @s. Item comments have no time of their own: one is dated when
 * first seen here, and it cannot be deleted here.
 */
public class NoticeHandlers {
    static final int RET_INVALID = AccountHandlers.RET_INVALID;
    static final int RET_NO_NOTICE = -71;
    static final int RET_NO_REVIEW = -72;
    static final int RET_NOT_OWNER = -73;
    static final String DOWNLOAD_PATH = "/download/app.apk";

    private static final Map<ShopServer, NoticeHandlers> INSTANCES = Collections.synchronizedMap(new WeakHashMap<ShopServer, NoticeHandlers>());

    static class Notice {
        long id;
        /** 0: everyone */
        int uin;
        String title;
        String content;
        /** 秒 */
        long time;
    }

    static class Review {
        long id;
        long itemId;
        int uin;
        String content;
        /** the user @-ed, 0 for none */
        int atUin;
        /** 秒 */
        long time;
        /** an item comment kept by SocialHandlers rather than a reply kept here */
        boolean fromItem;
    }

    private final ShopServer mServer;
    private final JsonObject mCatalogue;
    /** oldest first */
    private final List<Notice> mNotices = new ArrayList<>();
    private final Map<Integer, Set<Long>> mRead = new HashMap<>();
    /** replies made from the notice screens, oldest first */
    private final List<Review> mReplies = new ArrayList<>();
    /** the item comments seen so far, by item, in SocialHandlers' order */
    private final Map<Long, List<Review>> mItemComments = new HashMap<>();
    private final Map<Integer, String> mPushTokens = new HashMap<>();
    private int mVersionCode;
    private String mVersionName;
    private String mUpdateInfo;
    private long mNextNoticeId = 1;
    private long mNextReviewId = 1;

    private NoticeHandlers(ShopServer server) {
        mServer = server;
        mCatalogue = server.store.catalogue;
        for (JsonElement e : CrowdCardHandlers.array(mCatalogue, "notices")) {
            JsonObject json = e.getAsJsonObject();
            Notice n = new Notice();
            n.id = json.get("coreMsgId").getAsLong();
            n.title = json.get("title").getAsString();
            n.content = json.get("content").getAsString();
            n.time = json.get("time").getAsLong();
            mNotices.add(n);
            mNextNoticeId = Math.max(mNextNoticeId, n.id + 1);
        }
        JsonObject version = mCatalogue.getAsJsonObject("appVersion");
        mVersionCode = version.get("code").getAsInt();
        mVersionName = version.get("name").getAsString();
        mUpdateInfo = version.has("updateInfo") ? version.get("updateInfo").getAsString() : "";
    }

    /** The notice state of a server, for tests and the other handlers. */
    public static NoticeHandlers of(ShopServer server) {
        return INSTANCES.get(server);
    }

    /** Sends a system notice to one user, when the server has notices. */
    static void send(ShopServer server, int uin, String title, String content) {
        NoticeHandlers n = of(server);
        if (n != null) {
            n.send(uin, title, content);
        }
    }

    /** Sends a system notice (HTML content) to one user; returns its id. */
    public synchronized long send(int uin, String title, String content) {
        Notice n = new Notice();
        n.id = mNextNoticeId++;
        n.uin = uin;
        n.title = title;
        n.content = content;
        n.time = System.currentTimeMillis() / 1000;
        mNotices.add(n);
        return n.id;
    }

    /** The push token the user last set, or null. */
    public synchronized String pushToken(int uin) {
        return mPushTokens.get(uin);
    }

    /** Puts a newer version of the app in the store, as publishing one would. */
    public synchronized void publishVersion(int code, String name, String updateInfo) {
        mVersionCode = code;
        mVersionName = name;
        mUpdateInfo = updateInfo;
    }

    static void register(final ShopServer server, HttpServer http) {
        final NoticeHandlers c = new NoticeHandlers(server);
        INSTANCES.put(server, c);
        final JsonObject cat = c.mCatalogue;
        // 系统通知
        server.on(YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_MSG_REQUEST_VALUE, CsNotice.GetSysNoticeMsgRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            List<Notice> notices = new ArrayList<>();
            for (Notice n : c.mNotices) {
                if (n.uin == 0 || n.uin == uin) {
                    notices.add(n);
                }
            }
            notices.sort(Comparator.comparingLong((Notice n) -> n.time).thenComparingLong(n -> n.id).reversed());
            CsNotice.GetSysNoticeMsgResponse.Builder response = CsNotice.GetSysNoticeMsgResponse.newBuilder();
            for (Notice n : notices) {
                response.addMessageitems(CsNotice.SysNotice.newBuilder().setCoreMsgId(n.id).setTitle(n.title)
                        .setSendTime(n.time).setIsRead(c.read(uin).contains(n.id) ? 1 : 0));
            }
            return response.build();
        }));
        // ProtoConfigManager registers the details request under the RESPONSE id
        server.on(YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_MSG_DETAILS_RESPONSE_VALUE, CsNotice.GetSysNoticeMsgDetailsRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            for (Notice n : c.mNotices) {
                if (n.id == req.getCoreMsgId() && (n.uin == 0 || n.uin == uin)) {
                    c.read(uin).add(n.id);
                    return CsNotice.GetSysNoticeMsgDetailsResponse.newBuilder().setContent(n.content).build();
                }
            }
            throw new ShopServer.Refusal(RET_NO_NOTICE, "通知不存在");
        }));
        // 评论通知
        server.on(YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_COMMENT_LIST_REQUEST_VALUE, CsNotice.GetSysNoticeCommentListRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            // 我的单品上别人的评论, 每个单品一条, 最近有评论的在前
            List<Review> latest = new ArrayList<>();
            Map<Long, List<Review>> byItem = new HashMap<>();
            for (long itemId : c.myItems(uin)) {
                List<Review> others = new ArrayList<>();
                for (Review r : c.reviews(itemId)) {
                    if (r.uin != uin) {
                        others.add(r);
                    }
                }
                if (!others.isEmpty()) {
                    latest.add(others.get(0));
                    byItem.put(itemId, others);
                }
            }
            latest.sort(newestFirst());
            CsNotice.GetSysNoticeCommentListResponse.Builder response = CsNotice.GetSysNoticeCommentListResponse.newBuilder()
                    .setMore(more(latest, req.getPageNo(), req.getPageSize()));
            for (Review r : page(latest, req.getPageNo(), req.getPageSize())) {
                List<Review> others = byItem.get(r.itemId);
                JsonObject item = CatalogueHandlers.findItem(cat, r.itemId);
                CsNotice.CommentListData.Builder data = CsNotice.CommentListData.newBuilder().setMatchItemId(r.itemId)
                        .setMatchItemImage(CartHandlers.imageUrl(item)).setMatchItemName(item.get("name").getAsString())
                        .setNickName(c.nickname(r.uin)).setPinName(CartHandlers.merchantName(cat, item)).setCount(others.size());
                for (int reviewer : reviewers(others)) {
                    data.addIcons(CsNotice.CommentIcon.newBuilder().setCustomerId(reviewer).setIconUrl(c.avatar(reviewer)));
                }
                response.addCommentlists(data);
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_COMMENT_LIST_AT_ME_REQUEST_VALUE, CsNotice.GetSysNoticeCommentListatmeRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            // @我的回复, 按单品归在一起, 最近@我的在前
            Map<Long, List<Review>> byItem = new LinkedHashMap<>();
            List<Review> replies = new ArrayList<>(c.mReplies);
            replies.sort(newestFirst());
            for (Review r : replies) {
                if (r.atUin == uin) {
                    List<Review> ats = byItem.get(r.itemId);
                    if (ats == null) {
                        ats = new ArrayList<>();
                        byItem.put(r.itemId, ats);
                    }
                    ats.add(r);
                }
            }
            List<Long> items = new ArrayList<>(byItem.keySet());
            CsNotice.GetSysNoticeCommentListatmeResponse.Builder response = CsNotice.GetSysNoticeCommentListatmeResponse.newBuilder()
                    .setMore(more(items, req.getPageNo(), req.getPageSize()));
            for (long itemId : page(items, req.getPageNo(), req.getPageSize())) {
                List<Review> ats = byItem.get(itemId);
                JsonObject item = CatalogueHandlers.findItem(cat, itemId);
                CsNotice.AtCommentListData.Builder data = CsNotice.AtCommentListData.newBuilder().setMatchItemId(itemId)
                        .setMatchItemImage(CartHandlers.imageUrl(item)).setMatchItemName(item.get("name").getAsString())
                        .setNickname(c.nickname(ats.get(0).uin)).setPinName(CartHandlers.merchantName(cat, item)).setCount(ats.size());
                for (int reviewer : reviewers(ats)) {
                    data.addIconUrls(c.avatar(reviewer));
                }
                // 这个单品上@我的和我回复的
                for (Review r : replies) {
                    if (r.itemId == itemId && (r.atUin == uin || r.uin == uin)) {
                        data.addContents(c.detail(r, uin));
                    }
                }
                response.addCommentlists(data);
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_COMMENT_DETAILS_REQUEST_VALUE, CsNotice.GetSysNoticeCommentdetailsRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            CatalogueHandlers.findItem(cat, req.getMatchItemId());
            CsNotice.GetSysNoticeCommentdetailsResponse.Builder response = CsNotice.GetSysNoticeCommentdetailsResponse.newBuilder();
            for (Review r : c.reviews(req.getMatchItemId())) {
                response.addCommentdetails(c.detail(r, uin));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_COMMENT_REVIEW_REQUEST_VALUE, CsNotice.GetSysNoticeCommentReviewRequest::parseFrom, locked(c, (req, s) -> {
            Review r = new Review();
            r.uin = s.requireLogin();
            r.itemId = req.getMatchItemId();
            CatalogueHandlers.findItem(cat, r.itemId);
            String at = req.getAtCustomerId().trim();
            String content = req.getContent();
            if (!at.isEmpty()) {
                r.atUin = c.userNamed(at);
                // 内容以 "@被@的用户 " 开头
                if (content.startsWith("@" + at)) {
                    content = content.substring(at.length() + 1);
                }
            }
            r.content = content.trim();
            if (r.content.isEmpty()) {
                throw new ShopServer.Refusal(RET_INVALID, "评论内容不能为空");
            }
            r.id = c.mNextReviewId++;
            r.time = System.currentTimeMillis() / 1000;
            c.mReplies.add(r);
            return CsNotice.GetSysNoticeCommentReviewResponse.newBuilder().setMatchReviewId(r.id).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_DELETE_SYS_NOTICE_COMMENT_REVIEW_REQUEST_VALUE, CsNotice.DeleSysNoticeCommentReviewRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            for (Review r : c.mReplies) {
                if (r.id == req.getMatchReviewId()) {
                    if (r.uin != uin) {
                        throw new ShopServer.Refusal(RET_NOT_OWNER, "只能删除自己的评论");
                    }
                    c.mReplies.remove(r);
                    return CsNotice.DeleSysNoticeCommentReviewResponse.getDefaultInstance();
                }
            }
            for (List<Review> comments : c.mItemComments.values()) {
                for (Review r : comments) {
                    if (r.id == req.getMatchReviewId()) {
                        throw new ShopServer.Refusal(RET_NOT_OWNER, r.uin == uin ? "商品评论不能在这里删除" : "只能删除自己的评论");
                    }
                }
            }
            throw new ShopServer.Refusal(RET_NO_REVIEW, "评论不存在");
        }));
        // 版本更新
        server.on(YssCSProtoMsgId.MSGID_GET_VERSION_INFO_REQUEST_VALUE, CsFeed.GetVersionInfoRequest::parseFrom, locked(c, (req, s) -> {
            if (req.getDeviceType() != 1) {
                throw new ShopServer.Refusal(RET_INVALID, "不支持的设备类型");
            }
            return CsFeed.GetVersionInfoResponse.newBuilder().setHasNewVersion(c.mVersionCode > req.getVersionCode())
                    .setVersionName(c.mVersionName).setDownloadUrl(server.getAddress() + DOWNLOAD_PATH)
                    .setUpdateInfo(c.mUpdateInfo).build();
        }));
        http.createContext(DOWNLOAD_PATH, c::download);
        // 推送
        server.on(YssCSProtoMsgId.MSGID_SET_PUSH_INFO_REQUEST_VALUE, CsPush.SetPushInfoRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            if (req.getToken().trim().isEmpty()) {
                throw new ShopServer.Refusal(RET_INVALID, "无效参数");
            }
            c.mPushTokens.put(uin, req.getToken().trim());
            return CsPush.SetPushInfoResponse.getDefaultInstance();
        }));
    }

    static <Q> ShopServer.Handler<Q> locked(Object lock, ShopServer.Handler<Q> handler) {
        return CartHandlers.locked(lock, handler);
    }

    static Comparator<Review> newestFirst() {
        return Comparator.comparingLong((Review r) -> r.time).thenComparingLong(r -> r.id).reversed();
    }

    /** Page page_no (from 1) of page_size (10 when not given). */
    static <T> List<T> page(List<T> list, int pageNo, int pageSize) {
        int size = pageSize > 0 ? pageSize : CatalogueHandlers.PAGE_SIZE;
        int from = (Math.max(1, pageNo) - 1) * size;
        return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
    }

    static boolean more(List<?> list, int pageNo, int pageSize) {
        return list.size() > Math.max(1, pageNo) * (pageSize > 0 ? pageSize : CatalogueHandlers.PAGE_SIZE);
    }

    /** The distinct authors of the reviews, in their order. */
    static Set<Integer> reviewers(List<Review> reviews) {
        Set<Integer> reviewers = new LinkedHashSet<>();
        for (Review r : reviews) {
            reviewers.add(r.uin);
        }
        return reviewers;
    }

    Set<Long> read(int uin) {
        Set<Long> read = mRead.get(uin);
        if (read == null) {
            read = new HashSet<>();
            mRead.put(uin, read);
        }
        return read;
    }

    /** Asks the server's own handler for msgId, as the app would without a login. */
    <R> R ask(int msgId, Message request, ShopServer.Parser<R> parser) throws ShopServer.Refusal {
        try {
            CsPdu.CSPDU answer = mServer.answer(CsPdu.CSPDU.newBuilder().setMsgId(msgId).setBody(request.toByteString()).build());
            if (answer.getRet() != 0) {
                throw new ShopServer.Refusal(answer.getRet(), answer.getErrMsg());
            }
            return parser.parse(answer.getBody().toByteArray());
        } catch (ShopServer.Refusal refusal) {
            throw refusal;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The items in the user's albums (SocialHandlers' GetMyItemList), every page. */
    List<Long> myItems(int uin) throws ShopServer.Refusal {
        List<Long> items = new ArrayList<>();
        CsItem.GetMyItemListResponse response;
        int pageno = 1;
        do {
            response = ask(YssCSProtoMsgId.MSGID_GET_MY_ITEM_LIST_REQUEST_VALUE,
                    CsItem.GetMyItemListRequest.newBuilder().setAuthor(uin).setPageno(pageno++).build(), CsItem.GetMyItemListResponse::parseFrom);
            for (CsBase.Item item : response.getItemsList()) {
                items.add(item.getItemid());
            }
        } while (response.getMore());
        return items;
    }

    /** The item's comments (SocialHandlers' GetCommentList) and the replies on it, newest first. */
    List<Review> reviews(long itemId) throws ShopServer.Refusal {
        CsComment.GetCommentListResponse response = ask(YssCSProtoMsgId.MSGID_GET_COMMENT_LIST_REQUEST_VALUE,
                CsComment.GetCommentListRequest.newBuilder().setItemId(itemId).build(), CsComment.GetCommentListResponse::parseFrom);
        List<Review> seen = mItemComments.get(itemId);
        if (seen == null) {
            seen = new ArrayList<>();
            mItemComments.put(itemId, seen);
        }
        for (int i = seen.size(); i < response.getCommentsCount(); i++) {
            Review r = new Review();
            r.id = mNextReviewId++;
            r.itemId = itemId;
            r.uin = response.getComments(i).getUin();
            r.content = response.getComments(i).getContent();
            r.time = System.currentTimeMillis() / 1000;
            r.fromItem = true;
            seen.add(r);
        }
        List<Review> reviews = new ArrayList<>(seen);
        for (Review r : mReplies) {
            if (r.itemId == itemId) {
                reviews.add(r);
            }
        }
        reviews.sort(newestFirst());
        return reviews;
    }

    CsNotice.CommentDetailData detail(Review r, int viewer) {
        CsNotice.CommentDetailData.Builder b = CsNotice.CommentDetailData.newBuilder().setMatchReviewId(r.id)
                .setReviewerId(r.uin).setReviewer(nickname(r.uin)).setReviewerIconUrl(avatar(r.uin)).setReviewTime(r.time)
                .setContent(r.content).setDeleteCommentFlag(!r.fromItem && r.uin == viewer);
        if (r.atUin != 0) {
            b.addAtNickNames(nickname(r.atUin));
        }
        return b.build();
    }

    String nickname(int uin) {
        synchronized (mServer.store) {
            Store.Account a = mServer.store.accountsByUin.get(uin);
            return a == null ? "" : a.nickname;
        }
    }

    String avatar(int uin) {
        synchronized (mServer.store) {
            Store.Account a = mServer.store.accountsByUin.get(uin);
            return a == null ? "" : a.fields.getOrDefault(1, "");
        }
    }

    /** The user an @ names: a uin or a nickname. */
    int userNamed(String at) throws ShopServer.Refusal {
        synchronized (mServer.store) {
            if (at.matches("\\d{1,9}") && mServer.store.accountsByUin.containsKey(Integer.parseInt(at))) {
                return Integer.parseInt(at);
            }
            for (Store.Account a : mServer.store.accountsByUin.values()) {
                if (at.equals(a.nickname)) {
                    return a.uin;
                }
            }
        }
        throw new ShopServer.Refusal(RET_INVALID, "被@的用户不存在");
    }

    /** GET /download/app.apk: a small package of the store's newest version. */
    void download(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            synchronized (this) {
                zip.write((mVersionCode + " " + mVersionName + "\n").getBytes(StandardCharsets.UTF_8));
            }
            zip.closeEntry();
        }
        byte[] apk = bytes.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, apk.length);
        OutputStream out = exchange.getResponseBody();
        out.write(apk);
        out.close();
    }
}
