/*
 * register makes one instance per server, keeps it in the weak map that of() reads, and wires each
 * crowd and card request to it; most handlers run under locked(c, ...), so the instance lock
 * serializes its carts, orders, cards and accounts. A crowd's state is worked out on every read
 * from its end time. Placing a card order moves the chosen lines out of the card cart into an
 * order in state 1, the only state edit, pay and cancel accept; markCardOrderPaid sets state 2 and
 * adds cards that unboundCard can find. Binding checks and records under the instance lock, then
 * credits the balance outside it.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import cynonor.CsBase;
import cynonor.CsCard;
import cynonor.CsCart;
import cynonor.CsCrowd;
import cynonor.CsItem;
import cynonor.CsMsgid.YssCSProtoMsgId;

/**
 * The shop-server stand-in's crowds (拼单) and gift cards (充值卡).
 * Crowds start from catalogue.json "crowds" (end time = server start + "hoursLeft"); a user may
 * start one on an item whose alertType is 4. Its users are the seeded count, the initiator and the
 * users whose open sales orders (CartHandlers) hold a line of the crowd.
 * Gift cards: a card cart and card orders per user; paying is not really done ({@link #markCardOrderPaid}
 * stands in for the payment notice and issues the bought cards, each with a number and password).
 * Cards (catalogue.json "giftCards" and issued ones) are bound once to a user's card account.
 * The account's balance is the one ParcelHandlers keeps (it pays parcels and takes recharges); the
 * account's records and the parcels it paid are written here: by binding, and through
 * {@link #record} and {@link #recordParcelPaid} for what ParcelHandlers does.
 */
public class CrowdCardHandlers {
    static final int RET_INVALID = AccountHandlers.RET_INVALID;
    static final int RET_NO_CARD = -51;
    static final int RET_CARD_BOUND = -52;
    static final int RET_CARD_PASSWORD = -53;
    static final int RET_NO_CARD_ORDER = -54;
    static final int RET_CARD_ORDER_STATE = -55;
    static final int RET_NO_CROWD = -61;
    static final int MAX_CARD_QTY = 99;

    private static final Map<ShopServer, CrowdCardHandlers> INSTANCES = Collections.synchronizedMap(new WeakHashMap<ShopServer, CrowdCardHandlers>());

    static class Crowd {
        long id;
        String name;
        String title;
        /** 1 未开始, 2 进行中, 3 即将成团, 4 已结束 */
        int state;
        /** ms, 0 未定 */
        long endTime;
        float discount;
        int seededUsers;
        int initiator;
        /** (item id, discount), in order */
        final Map<Long, Float> items = new LinkedHashMap<>();
    }

    /** 充值卡购物车的一行 */
    static class CardLine {
        long id;
        long amount;
        long qty;
        boolean checked = true;
        String template;
        String recipientName;
        String recipientEmail;
        String message;
    }

    static class CardOrder {
        int id;
        int uin;
        String number;
        String paymentCode;
        /** 1 待支付, 2 已支付, 3 已取消 */
        int state = 1;
        long createTime;
        final List<CardLine> lines = new ArrayList<>();

        long total() {
            long total = 0;
            for (CardLine l : lines) {
                total += l.amount * l.qty;
            }
            return total;
        }
    }

    static class Card {
        String number;
        String password;
        long amount;
        String storesite;
        int boundBy;
    }

    /** 充值卡账户的记录 (余额在 ParcelHandlers) */
    static class Account {
        /** oldest first */
        final List<CsCard.GiftCardRecord> records = new ArrayList<>();
        /** parcels paid from the account, oldest first */
        final List<CsCard.GiftCardOrderItem> orders = new ArrayList<>();
    }

    private final ShopServer mServer;
    private final JsonObject mCatalogue;
    private final SecureRandom mRandom = new SecureRandom();
    /** oldest first */
    private final List<Crowd> mCrowds = new ArrayList<>();
    private final Map<Integer, List<CardLine>> mCardCarts = new HashMap<>();
    private final List<CardOrder> mCardOrders = new ArrayList<>();
    private final Map<String, Card> mCards = new LinkedHashMap<>();
    private final Map<Integer, Account> mAccounts = new HashMap<>();
    private long mNextCrowdId = 1;
    private long mNextCardLineId = 1;
    private int mNextCardOrderId = 300001;

    private CrowdCardHandlers(ShopServer server) {
        mServer = server;
        mCatalogue = server.store.catalogue;
        long now = System.currentTimeMillis();
        for (JsonElement e : array(mCatalogue, "crowds")) {
            JsonObject json = e.getAsJsonObject();
            Crowd cr = new Crowd();
            cr.id = json.get("crowdId").getAsLong();
            cr.name = json.get("name").getAsString();
            cr.title = json.get("title").getAsString();
            cr.state = json.get("state").getAsInt();
            cr.endTime = json.has("hoursLeft") ? now + json.get("hoursLeft").getAsLong() * 3600000L : 0;
            cr.discount = json.get("discount").getAsFloat();
            cr.seededUsers = json.has("users") ? json.get("users").getAsInt() : 0;
            for (JsonElement item : json.getAsJsonArray("items")) {
                JsonObject o = item.getAsJsonObject();
                cr.items.put(o.get("itemId").getAsLong(), o.has("discount") ? o.get("discount").getAsFloat() : cr.discount);
            }
            mCrowds.add(cr);
            mNextCrowdId = Math.max(mNextCrowdId, cr.id + 1);
        }
        for (JsonElement e : array(mCatalogue, "giftCards")) {
            JsonObject json = e.getAsJsonObject();
            Card card = new Card();
            card.number = json.get("number").getAsString();
            card.password = json.has("password") ? json.get("password").getAsString() : "";
            card.amount = json.get("amount").getAsLong();
            card.storesite = json.get("storesite").getAsString();
            mCards.put(card.number, card);
        }
    }

    /** The crowd, card and coupon state of a server, for tests and the other handlers. */
    public static CrowdCardHandlers of(ShopServer server) {
        return INSTANCES.get(server);
    }

    static void register(final ShopServer server) {
        final CrowdCardHandlers c = new CrowdCardHandlers(server);
        INSTANCES.put(server, c);
        final JsonObject cat = c.mCatalogue;
        // 拼单
        server.on(YssCSProtoMsgId.MSGID_GET_CROWD_LIST_REQUEST_VALUE, CsCrowd.GetCrowdListRequest::parseFrom, locked(c, (req, s) -> {
            if (req.getType() != 1 && req.getType() != 2) {
                throw new ShopServer.Refusal(RET_INVALID, "无效参数");
            }
            final boolean finished = req.getType() == 2;
            List<Crowd> crowds = new ArrayList<>();
            for (Crowd cr : c.mCrowds) {
                if ((c.state(cr) == 4) == finished) {
                    crowds.add(cr);
                }
            }
            final Map<Long, Integer> users = new HashMap<>();
            for (Crowd cr : crowds) {
                users.put(cr.id, c.usersTotal(cr));
            }
            if (finished) { // 最近结束的在前
                crowds.sort(Comparator.comparingLong((Crowd cr) -> cr.endTime).reversed());
            } else { // 人多的在前, 同样多时新的在前
                crowds.sort(Comparator.comparingInt((Crowd cr) -> users.get(cr.id)).thenComparingLong(cr -> cr.id).reversed());
            }
            CsCrowd.GetCrowdListResponse.Builder response = CsCrowd.GetCrowdListResponse.newBuilder()
                    .setMore(SocialHandlers.more(crowds, req.getPageno()));
            for (Crowd cr : SocialHandlers.page(crowds, req.getPageno())) {
                response.addCrowds(c.crowd(cr));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_CROWD_DETAIL_REQUEST_VALUE, CsCrowd.GetCrowdDetailRequest::parseFrom, locked(c, (req, s) -> {
            Crowd cr = c.crowd(req.getCrowdId());
            List<Long> items = new ArrayList<>(cr.items.keySet());
            CsCrowd.GetCrowdDetailResponse.Builder response = CsCrowd.GetCrowdDetailResponse.newBuilder().setCrowd(c.crowd(cr))
                    .setUsersTotal(c.usersTotal(cr)).setMore(SocialHandlers.more(items, req.getPageno()));
            for (long id : SocialHandlers.page(items, req.getPageno())) {
                response.addItems(CatalogueHandlers.item(CatalogueHandlers.findItem(cat, id)));
                response.addDiscounts(CsBase.PairIntFloat.newBuilder().setK((int) id).setV(cr.items.get(id)));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_CROWDTAG_ID_NAME_REQUEST_VALUE, CsCrowd.GetCrowdTagRequest::parseFrom,
                (req, s) -> CsCrowd.GetCrowdTagResponse.getDefaultInstance());
        server.on(YssCSProtoMsgId.MSGID_INITIATE_CROWD_REQUEST_VALUE, CsCrowd.InitiateCrowdRequest::parseFrom, locked(c, (req, s) -> {
            // 失败以 flag "fail" 和 msg 回答
            CsCrowd.InitiateCrowdResponse.Builder fail = CsCrowd.InitiateCrowdResponse.newBuilder().setFlag("fail");
            if (s.uin == 0) {
                return fail.setMsg("请先登录").build();
            }
            if (req.getCustomerId() != 0 && req.getCustomerId() != s.uin) {
                return fail.setMsg("无效参数").build();
            }
            JsonObject item;
            try {
                item = CatalogueHandlers.findItem(cat, req.getMatchItemId());
            } catch (ShopServer.Refusal refusal) {
                return fail.setMsg(refusal.getMessage()).build();
            }
            if (!item.has("alertType") || item.get("alertType").getAsInt() != 4) {
                return fail.setMsg("该单品不能发起拼单").build();
            }
            Crowd open = c.openCrowdOf(req.getMatchItemId());
            if (open != null) {
                return fail.setMsg("该单品已有进行中的拼单").setCrowdOrderId(open.id).build();
            }
            Crowd cr = c.initiate(s.uin, item);
            return CsCrowd.InitiateCrowdResponse.newBuilder().setFlag("success").setCrowdOrderId(cr.id).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_ITEM_CROWD_DETAIL_REQUEST_VALUE, CsItem.GetItemCrowdDetailRequest::parseFrom, locked(c, (req, s) -> {
            JsonObject item = CatalogueHandlers.findItem(cat, req.getItemId());
            Crowd cr = c.openCrowdOf(req.getItemId());
            if (cr == null) {
                throw new ShopServer.Refusal(RET_NO_CROWD, "该单品没有进行中的拼单");
            }
            CsBase.ItemOffer.Builder offer = item.has("offer")
                    ? CatalogueHandlers.merge(item.get("offer"), CsBase.ItemOffer.newBuilder()) : CsBase.ItemOffer.newBuilder();
            // 拼单带上这个单品的折扣
            CsItem.GetItemCrowdDetailResponse.Builder response = CsItem.GetItemCrowdDetailResponse.newBuilder()
                    .setCrowd(c.crowd(cr).toBuilder().setDiscount(cr.items.get(req.getItemId())))
                    .setSeller(CsBase.Seller.newBuilder().setNickname(CartHandlers.merchantName(cat, item)))
                    .setWarehouse(CatalogueHandlers.merge(CartHandlers.warehouse(cat, CartHandlers.warehouseId(item)), CsBase.Warehouse.newBuilder()))
                    .setItemOffer(offer.setQty(CartHandlers.stock(item)))
                    .setItemProduct(CsBase.ItemProduct.newBuilder().setMinQty(1).setMaxQty(CartHandlers.maxQty(item)));
            for (JsonElement e : array(item, "extends")) {
                response.addItemExtends(CatalogueHandlers.merge(e, CsBase.ItemExtend.newBuilder()));
            }
            return response.build();
        }));
        // 充值卡购物车和订单
        server.on(YssCSProtoMsgId.MSGID_INIT_GIFT_CARD_REQUEST_VALUE, CsCard.InitGiftCardRequest::parseFrom, locked(c, (req, s) -> {
            JsonObject card = cat.getAsJsonObject("giftCard");
            CsCard.InitGiftCardReponse.Builder response = CsCard.InitGiftCardReponse.newBuilder().setPartPath(c.partPath());
            for (JsonElement amount : card.getAsJsonArray("amounts")) {
                response.addAmounts(amount.getAsLong());
            }
            for (JsonElement template : card.getAsJsonArray("templates")) {
                response.addEmailTemplates(template.getAsString());
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_ADD_TO_GIFT_CARD_CART_REQUEST_VALUE, CsCart.AddToGiftCardCartRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            CardLine l = new CardLine();
            l.amount = c.checkAmount(req.getAmount());
            l.qty = checkCardQty(req.getQty());
            l.template = c.checkTemplate(req.getEmailTemplate());
            l.recipientName = req.getRecipientName().trim();
            l.recipientEmail = req.getRecipientEmail().trim();
            if (!l.recipientEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ShopServer.Refusal(RET_INVALID, "收件人邮箱无效");
            }
            l.message = req.getMessage();
            l.id = c.mNextCardLineId++;
            c.cardCart(uin).add(l);
            return CsCart.AddToGiftCardCartResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_GIFT_CARD_ALONG_CART_REQUEST_VALUE, CsCard.GetGiftCardAlongCartRequest::parseFrom, locked(c, (req, s) -> {
            CsCard.GiftCardCart.Builder cart = CsCard.GiftCardCart.newBuilder();
            long total = 0;
            for (CardLine l : c.cardCart(s.requireLogin())) {
                cart.addGiftitem(giftItem(l));
                total += l.checked ? l.amount * l.qty : 0;
            }
            return CsCard.GetGiftCardAlongCartResponse.newBuilder().setGiftcardcart(cart.setGrandTotal(total))
                    .setPartPath(c.partPath()).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_MODIFY_GIFT_CARD_CART_NUMBER_REQUEST_VALUE, CsCard.ModifyGiftCardCartNumberRequest::parseFrom, locked(c, (req, s) -> {
            CardLine l = c.cardLine(s.requireLogin(), req.getGiftCardCartItemId());
            l.qty = checkCardQty(req.getNum());
            return CsCard.ModifyGiftCardCartNumberResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_DELETE_GIFT_CARD_CART_NUMBER_REQUEST_VALUE, CsCard.DeleteGiftCardCartNumberRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            c.cardCart(uin).remove(c.cardLine(uin, req.getGiftCardCartItemId()));
            return CsCard.DeleteGiftCardCartNumberResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_GIFT_CARD_ALONG_CART_PLAY_REQUEST_VALUE, CsCard.GiftCardAlongCartPlayRequest::parseFrom, locked(c, (req, s) -> {
            // 结算前的检查: 购物车里要有选中的充值卡
            for (CardLine l : c.cardCart(s.requireLogin())) {
                if (l.checked) {
                    return CsCard.GiftCardAlongCartPlayResponse.getDefaultInstance();
                }
            }
            throw new ShopServer.Refusal(RET_INVALID, "请选择要购买的充值卡");
        }));
        server.on(YssCSProtoMsgId.MSGID_PLACE_GIFT_CARD_ORDER_REQUEST_VALUE, CsCard.PlaceGiftCardOrderRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            if (req.getGiftCardCartItemIdsCount() == 0) {
                throw new ShopServer.Refusal(RET_INVALID, "请选择要购买的充值卡");
            }
            String code = req.getPaymentCode().isEmpty() ? "alipay" : checkPaymentCode(req.getPaymentCode());
            List<CardLine> lines = new ArrayList<>();
            for (long id : req.getGiftCardCartItemIdsList()) {
                CardLine l = c.cardLine(uin, id);
                if (!lines.contains(l)) {
                    lines.add(l);
                }
            }
            CardOrder o = new CardOrder();
            o.id = c.mNextCardOrderId++;
            o.uin = uin;
            o.createTime = System.currentTimeMillis() / 1000;
            o.number = "GC" + new SimpleDateFormat("yyyyMMdd").format(new Date(o.createTime * 1000)) + o.id;
            o.paymentCode = code;
            o.lines.addAll(lines);
            c.cardCart(uin).removeAll(lines);
            c.mCardOrders.add(o);
            return CsCard.PlacetGiftCardOrderResponse.newBuilder().setGiftCardOrderId(o.id).setOrderNo(o.number)
                    .setGrandTotal(o.total()).setPaymentCode(o.paymentCode).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_EDIT_GIFT_CARD_ORDER_PAY_METHOD_REQUEST_VALUE, CsCard.EditGiftCardOrderPayMethodRequest::parseFrom, locked(c, (req, s) -> {
            CardOrder o = c.unpaidCardOrder(s.requireLogin(), req.getGiftCardOrderId());
            o.paymentCode = checkPaymentCode(req.getPaymentCode());
            return CsCard.EditGiftCardOrderPayMethodResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_PAY_GIFT_CARD_ORDER_REQUEST_VALUE, CsCard.PayGiftCardOrderRequest::parseFrom, locked(c, (req, s) -> {
            CardOrder o = c.unpaidCardOrder(s.requireLogin(), req.getGiftCardOrderId());
            o.paymentCode = checkPaymentCode(req.getPaymentCode());
            return CsCard.PayGiftCardOrderResponse.newBuilder().setPayInfo(c.payInfo("alipay".equals(o.paymentCode) ? 1 : 2,
                    o.number, o.total(), o.lines.size() + "种充值卡")).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_GIFT_CARD_ORDER_DETAIL_REQUEST_VALUE, CsCard.GetGiftCardOrderDetailRequest::parseFrom, locked(c, (req, s) -> {
            CardOrder o = c.cardOrder(s.requireLogin(), req.getGiftCardOrderId());
            CsCard.GetGiftCardOrderDetialResponse.Builder response = CsCard.GetGiftCardOrderDetialResponse.newBuilder()
                    .setOrderNo(o.number).setGrandTotal(o.total()).setPaymentCode(o.paymentCode).setState(o.state);
            for (CardLine l : o.lines) {
                response.addGiftitem(giftItem(l));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_CANCEL_GIFT_CARD_ORDER_REQUEST_VALUE, CsCard.CancelGiftCardOrderRequest::parseFrom, locked(c, (req, s) -> {
            c.unpaidCardOrder(s.requireLogin(), req.getGiftCardOrderId()).state = 3;
            return CsCard.CancelGiftCardOrderResponse.getDefaultInstance();
        }));
        // 充值卡账户
        server.on(YssCSProtoMsgId.MSGID_BIND_GIFT_CARD_REQUEST_VALUE, CsCard.BindGiftCardRequest::parseFrom, (req, s) -> {
            int uin = s.requireLogin();
            ParcelHandlers account = account(server);
            Card card;
            synchronized (c) {
                card = c.unboundCard(req.getGiftCard());
                if (!card.password.isEmpty() && !card.password.equals(req.getPassword().trim())) {
                    throw new ShopServer.Refusal(RET_CARD_PASSWORD, "充值卡密码错误");
                }
                card.boundBy = uin;
                c.record(uin, "绑定充值卡 " + mask(card.number), card.amount);
            }
            // 不持有本类的锁时记入 ParcelHandlers 的余额
            account.credit(uin, card.amount);
            NoticeHandlers.send(server, uin, "充值卡绑定成功", "<p>充值卡 " + mask(card.number) + " 已绑定, 账户余额增加 ¥"
                    + card.amount + "。</p>");
            return CsCard.BindGiftCardResponse.getDefaultInstance();
        });
        server.on(YssCSProtoMsgId.MSGID_GET_GIFT_CARD_STORESITE_REQUEST_VALUE, CsCard.GetGiftCardStoresiteRequest::parseFrom, locked(c, (req, s) -> {
            s.requireLogin();
            return CsCard.GetGiftCardStoresiteResponse.newBuilder().setStoresite(c.unboundCard(req.getGiftCard()).storesite).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GIFT_CARD_BALANCE_LIST_REQUEST_VALUE, CsCard.GiftCardBalanceListRequest::parseFrom, (req, s) -> {
            int uin = s.requireLogin();
            if (req.getUin() != 0 && req.getUin() != uin) {
                throw new ShopServer.Refusal(RET_INVALID, "无权查看该账户");
            }
            ParcelHandlers account = account(server);
            synchronized (account) {
                return CsCard.GiftCardBalanceListReponse.newBuilder().setGiftcardaccount(account.balance(uin)).build();
            }
        });
        server.on(YssCSProtoMsgId.MSGID_GIFT_CARD_BALANCE_LIST_AJAX_REQUEST_VALUE, CsCard.GiftCardBalanceListAjaxRequest::parseFrom, locked(c, (req, s) -> {
            List<CsCard.GiftCardRecord> records = new ArrayList<>(c.account(s.requireLogin()).records);
            Collections.reverse(records);
            return CsCard.GiftCardBalanceListAjaxReponse.newBuilder().addAllRecords(records).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_GIFT_CARD_ORDER_LIST_REQUEST_VALUE, CsCard.GetGiftCardOrderListRequest::parseFrom, locked(c, (req, s) -> {
            List<CsCard.GiftCardOrderItem> orders = new ArrayList<>(c.account(s.requireLogin()).orders);
            Collections.reverse(orders);
            return CsCard.GetGiftCardOrderListReponse.newBuilder().addAllOrders(orders).build();
        }));
    }

    static <Q> ShopServer.Handler<Q> locked(Object lock, ShopServer.Handler<Q> handler) {
        return CartHandlers.locked(lock, handler);
    }

    /** ParcelHandlers, which keeps the card account's balance. */
    static ParcelHandlers account(ShopServer server) {
        ParcelHandlers account = ParcelHandlers.of(server);
        if (account == null) {
            throw new IllegalStateException("ParcelHandlers is not registered");
        }
        return account;
    }

    static Iterable<JsonElement> array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : Collections.<JsonElement>emptyList();
    }

    // ---- 拼单 ----

    /** The state now: past its end time a crowd is over (4). */
    int state(Crowd cr) {
        return cr.endTime > 0 && System.currentTimeMillis() >= cr.endTime ? 4 : cr.state;
    }

    Crowd crowd(long id) throws ShopServer.Refusal {
        for (Crowd cr : mCrowds) {
            if (cr.id == id) {
                return cr;
            }
        }
        throw new ShopServer.Refusal(RET_NO_CROWD, "拼单不存在");
    }

    /** The newest crowd of the item that is not over, or null. */
    Crowd openCrowdOf(long itemId) {
        for (int i = mCrowds.size() - 1; i >= 0; i--) {
            Crowd cr = mCrowds.get(i);
            if (cr.items.containsKey(itemId) && state(cr) != 4) {
                return cr;
            }
        }
        return null;
    }

    CsCrowd.Crowd crowd(Crowd cr) throws ShopServer.Refusal {
        JsonObject first = CatalogueHandlers.findItem(mCatalogue, cr.items.keySet().iterator().next());
        return CsCrowd.Crowd.newBuilder().setCrowdId(cr.id).setLogo(CartHandlers.imageUrl(first)).setName(cr.name)
                .setTitle(cr.title).setState(state(cr)).setEndTime(cr.endTime).setDiscount(cr.discount).build();
    }

    Crowd initiate(int uin, JsonObject item) {
        JsonObject settings = mCatalogue.getAsJsonObject("crowdInitiate");
        Crowd cr = new Crowd();
        cr.id = mNextCrowdId++;
        cr.name = item.get("name").getAsString() + "拼单";
        cr.title = "由 " + nickname(uin) + " 发起";
        cr.state = 2;
        cr.endTime = System.currentTimeMillis() + settings.get("hours").getAsLong() * 3600000L;
        cr.discount = settings.get("discount").getAsFloat();
        cr.initiator = uin;
        cr.items.put(item.get("itemid").getAsLong(), cr.discount);
        mCrowds.add(cr);
        return cr;
    }

    /** Seeded users, the initiator and the users whose open sales orders hold a line of the crowd. */
    int usersTotal(Crowd cr) {
        Set<Integer> users = new HashSet<>();
        if (cr.initiator != 0) {
            users.add(cr.initiator);
        }
        CartHandlers cart = CartHandlers.of(mServer);
        if (cart != null) {
            List<Integer> uins;
            synchronized (mServer.store) {
                uins = new ArrayList<>(mServer.store.accountsByUin.keySet());
            }
            synchronized (cart) {
                for (int uin : uins) {
                    for (CartHandlers.Order o : cart.orders(uin)) {
                        for (CartHandlers.Line l : o.lines) {
                            if (o.state != 3 && l.crowdId == cr.id) {
                                users.add(uin);
                            }
                        }
                    }
                }
            }
        }
        return cr.seededUsers + users.size();
    }

    String nickname(int uin) {
        synchronized (mServer.store) {
            Store.Account a = mServer.store.accountsByUin.get(uin);
            return a == null ? "" + uin : a.nickname;
        }
    }

    // ---- 充值卡 ----

    String partPath() {
        String path = mCatalogue.getAsJsonObject("giftCard").get("partPath").getAsString();
        return path.startsWith("http") ? path : mServer.getAddress() + path;
    }

    long checkAmount(long amount) throws ShopServer.Refusal {
        for (JsonElement e : mCatalogue.getAsJsonObject("giftCard").getAsJsonArray("amounts")) {
            if (e.getAsLong() == amount) {
                return amount;
            }
        }
        throw new ShopServer.Refusal(RET_INVALID, "没有该面额的充值卡");
    }

    /** The template, or the first one when none is chosen. */
    String checkTemplate(String template) throws ShopServer.Refusal {
        JsonElement first = null;
        for (JsonElement e : mCatalogue.getAsJsonObject("giftCard").getAsJsonArray("templates")) {
            first = first == null ? e : first;
            if (e.getAsString().equals(template)) {
                return template;
            }
        }
        if (template.isEmpty() && first != null) {
            return first.getAsString();
        }
        throw new ShopServer.Refusal(RET_INVALID, "邮件模板不存在");
    }

    static long checkCardQty(long qty) throws ShopServer.Refusal {
        if (qty < 1 || qty > MAX_CARD_QTY) {
            throw new ShopServer.Refusal(CartHandlers.RET_QTY, "购买数量无效");
        }
        return qty;
    }

    static String checkPaymentCode(String code) throws ShopServer.Refusal {
        if (!"alipay".equals(code) && !"wxap".equals(code)) {
            throw new ShopServer.Refusal(RET_INVALID, "不支持的支付方式");
        }
        return code;
    }

    List<CardLine> cardCart(int uin) {
        List<CardLine> cart = mCardCarts.get(uin);
        if (cart == null) {
            cart = new ArrayList<>();
            mCardCarts.put(uin, cart);
        }
        return cart;
    }

    CardLine cardLine(int uin, long id) throws ShopServer.Refusal {
        for (CardLine l : cardCart(uin)) {
            if (l.id == id) {
                return l;
            }
        }
        throw new ShopServer.Refusal(RET_INVALID, "购物车中没有该充值卡");
    }

    static CsCard.GiftItem giftItem(CardLine l) {
        return CsCard.GiftItem.newBuilder().setGiftCardCartItemId(l.id).setAmount(l.amount).setQty(l.qty)
                .setChecked(l.checked ? "1" : "0").setEmailTemplate(l.template).setRecipientName(l.recipientName)
                .setRecipientEmail(l.recipientEmail).setMessage(l.message).build();
    }

    CardOrder cardOrder(int uin, int id) throws ShopServer.Refusal {
        for (CardOrder o : mCardOrders) {
            if (o.id == id && o.uin == uin) {
                return o;
            }
        }
        throw new ShopServer.Refusal(RET_NO_CARD_ORDER, "订单不存在");
    }

    CardOrder unpaidCardOrder(int uin, int id) throws ShopServer.Refusal {
        CardOrder o = cardOrder(uin, id);
        if (o.state != 1) {
            throw new ShopServer.Refusal(RET_CARD_ORDER_STATE, "订单不是待支付状态");
        }
        return o;
    }

    /** pay info for method 1 (Alipay) or 2 (WeChat), in the form CartHandlers gives for sales orders */
    String payInfo(int method, String number, float total, String body) {
        if (method == 1) {
            String info = "partner=\"" + CartHandlers.ALIPAY_PARTNER + "\"&seller_id=\"" + CartHandlers.ALIPAY_PARTNER
                    + "\"&out_trade_no=\"" + number + "\"&subject=\"订单" + number + "\"&body=\"" + body + "\"&total_fee=\""
                    + String.format("%.2f", total) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                    + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return info + "&sign=\"" + CartHandlers.md5(info) + "\"&sign_type=\"MD5\"";
        }
        String info = "appid=" + CartHandlers.WECHAT_APP_ID + "&partnerid=" + CartHandlers.WECHAT_PARTNER_ID
                + "&prepayid=wx" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) + number
                + "&noncestr=" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE)
                + "&timestamp=" + System.currentTimeMillis() / 1000 + "&packageValue=Sign";
        return info + "&sign=" + CartHandlers.md5(info).toUpperCase();
    }

    /** A known card not yet bound. */
    Card unboundCard(String number) throws ShopServer.Refusal {
        Card card = mCards.get(number.replace("-", "").trim());
        if (card == null) {
            throw new ShopServer.Refusal(RET_NO_CARD, "充值卡不存在");
        }
        if (card.boundBy != 0) {
            throw new ShopServer.Refusal(RET_CARD_BOUND, "该充值卡已被绑定");
        }
        return card;
    }

    static String mask(String number) {
        return number.length() <= 4 ? number : "****" + number.substring(number.length() - 4);
    }

    Account account(int uin) {
        Account a = mAccounts.get(uin);
        if (a == null) {
            a = new Account();
            mAccounts.put(uin, a);
        }
        return a;
    }

    // ---- for the other handlers and tests ----

    /** Writes a change of the user's card account balance into its records: money in above 0, out below. */
    public synchronized void record(int uin, String description, float amount) {
        account(uin).records.add(CsCard.GiftCardRecord.newBuilder().setDescription(description).setAmount(amount)
                .setCreateTime(System.currentTimeMillis()).build());
    }

    /**
     * Writes a parcel paid from the user's card account (order type 2 提交发货, 3 拆分包裹) into the
     * account's orders, and what the account paid into its records.
     */
    public synchronized void recordParcelPaid(int uin, int orderType, String parcelName, float fee, float accountPay, float needPay) {
        account(uin).orders.add(CsCard.GiftCardOrderItem.newBuilder().setOrderType(orderType).setParcelName(parcelName)
                .setEstimateShippingFee(fee).setAccountPay(accountPay).setNeedPay(needPay).build());
        if (accountPay > 0) {
            record(uin, "包裹 " + parcelName + " 运费", -accountPay);
        }
    }

    /**
     * Marks a gift card order paid, as the payment notice would, and issues its cards (qty of each
     * line) as bindable cards. Returns card number to password, or null when there is no such unpaid order.
     */
    public synchronized Map<String, String> markCardOrderPaid(int orderId) {
        for (CardOrder o : mCardOrders) {
            if (o.id == orderId && o.state == 1) {
                o.state = 2;
                Map<String, String> issued = new LinkedHashMap<>();
                StringBuilder content = new StringBuilder("<p>充值卡订单 " + o.number + " 已支付, 充值卡已发送到:</p>");
                for (CardLine l : o.lines) {
                    for (int i = 0; i < l.qty; i++) {
                        Card card = new Card();
                        do {
                            card.number = "8" + String.format("%015d", (mRandom.nextLong() & Long.MAX_VALUE) % 1000000000000000L);
                        } while (mCards.containsKey(card.number));
                        card.password = String.format("%06d", mRandom.nextInt(1000000));
                        card.amount = l.amount;
                        card.storesite = mCatalogue.getAsJsonObject("giftCard").get("storesite").getAsString();
                        mCards.put(card.number, card);
                        issued.put(card.number, card.password);
                    }
                    content.append("<p>").append(l.recipientName).append(" ").append(l.recipientEmail).append(" ¥")
                            .append(l.amount).append(" × ").append(l.qty).append("</p>");
                }
                NoticeHandlers.send(mServer, o.uin, "充值卡订单 " + o.number + " 已支付", content.toString());
                return issued;
            }
        }
        return null;
    }
}
