package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import cynonor.CsAddress;
import cynonor.CsBase;
import cynonor.CsCard;
import cynonor.CsMsgid.YssCSProtoMsgId;
import cynonor.CsOrder;
import cynonor.CsParcel;
import cynonor.CsUser;

/**
 * The shop-server stand-in's parcels (包裹) and what the parcel pages use beside them. A paid sales
 * order (state 4 to 6, kept by {@link CartHandlers}) becomes one parcel per warehouse of its lines
 * the first time the user's parcels are read. A parcel waits to be sent (state 1) until the user
 * submits it with an address and a shipping method (catalogue.json "shippingMethods"), then waits
 * to leave the warehouse (2); {@link #markShipped} stands in for the warehouse sending it (3) with a
 * tracking number, which the "/kuaidi/query" answer ({@link #tracking}) reports. Parcels can be
 * split and their items' declared values changed while they wait to be sent.
 * Beside them: the card account balance that pays shipping (recharge orders stay unpaid until
 * {@link #markRechargePaid}; no payment is really done; CrowdCardHandlers keeps the account's
 * records and credits bound cards here), shipping coupons (catalogue.json
 * "newUserCoupons" for every user, "couponCodes" to exchange), the ID card check and the batch
 * translation (no real translation: each text comes back marked with the locale).
 */
public class ParcelHandlers {
    static final int RET_INVALID = AccountHandlers.RET_INVALID;
    static final int RET_NO_PARCEL = -71;
    static final int RET_PARCEL_STATE = -72;
    static final int RET_METHOD = -73;
    static final int RET_IDCARD = -74;
    static final int RET_COUPON = -75;
    static final int RET_BALANCE = -76;
    static final int RET_NO_RECHARGE = -77;
    /** kg per piece when the catalogue item has no "weight" */
    static final float DEFAULT_WEIGHT = 0.5f;
    /** the currency of shipping fees and of the coupons that pay them */
    static final String FEE_CURRENCY = "CNY";
    static final String WAREHOUSE_ROLE = "仓库";
    static final String BUYER_ROLE = "买家";
    /** what float sums may be off by */
    static final float CENT = 0.01f;

    private static final Map<ShopServer, ParcelHandlers> INSTANCES = Collections.synchronizedMap(new WeakHashMap<ShopServer, ParcelHandlers>());

    /** 包裹里的一行订单商品 */
    static class Item {
        long id;
        CartHandlers.Order order;
        CartHandlers.Line line;
        float declared;
    }

    static class Parcel {
        long id;
        String number;
        int uin;
        /** 1:直邮 2:合单 */
        int type;
        /** 1:待发货 2:等待出库 3:已发货 */
        int state = 1;
        int warehouseId;
        long instoreTime;
        long submitTime;
        long outstoreTime;
        final List<Item> items = new ArrayList<>();
        final List<CsParcel.ParcelMessage> messages = new ArrayList<>();
        /** what the user submitted */
        CsAddress.CustomerAddress address;
        JsonObject method;
        int couponId;
        float estimateFee;
        float shippingDuty;
        float productDuty;
        /** once sent */
        float realFee;
        String trackingNumber = "";

        Item item(long itemId) throws ShopServer.Refusal {
            for (Item i : items) {
                if (i.id == itemId) {
                    return i;
                }
            }
            throw new ShopServer.Refusal(RET_INVALID, "包裹里没有该商品");
        }
    }

    static class Coupon {
        int id;
        String name;
        float discount;
        String currency;
        /** the least shipping fee it can pay */
        float minFee;
        boolean used;
    }

    /** 充值订单 */
    static class Recharge {
        long id;
        int uin;
        String number;
        float amount;
        int payMethod;
        boolean paid;
    }

    private final ShopServer mServer;
    private final JsonObject mCatalogue;
    private final SecureRandom mRandom = new SecureRandom();
    /** oldest first */
    private final Map<Long, Parcel> mParcels = new LinkedHashMap<>();
    private final Set<Long> mParcelledOrders = new HashSet<>();
    private final Map<Integer, List<Coupon>> mCoupons = new HashMap<>();
    /** exchange codes used, by uin */
    private final Map<Integer, Set<String>> mExchanged = new HashMap<>();
    /** certified ID card numbers by uin, then by name */
    private final Map<Integer, Map<String, String>> mIdCards = new HashMap<>();
    private final Map<Integer, Float> mBalances = new HashMap<>();
    private final Map<Long, Recharge> mRecharges = new HashMap<>();
    private long mNextParcelId = 200001;
    private long mNextItemId = 1;
    private long mNextRechargeId = 300001;
    private int mNextCouponId = 1;

    private ParcelHandlers(ShopServer server) {
        mServer = server;
        mCatalogue = server.store.catalogue;
    }

    /** The parcel state of a server, for tests. */
    public static ParcelHandlers of(ShopServer server) {
        return INSTANCES.get(server);
    }

    /** The ids of the user's parcels, oldest first, made from the paid orders so far; for tests. */
    public synchronized List<Long> parcelIds(int uin) {
        List<Long> ids = new ArrayList<>();
        for (Parcel p : parcels(uin)) {
            ids.add(p.id);
        }
        return ids;
    }

    /**
     * Marks a submitted parcel (state 2) sent (state 3) with this tracking number, as the warehouse would, and its orders
     * partly (5) or wholly (6) sent; false when there is no such parcel.
     */
    public synchronized boolean markShipped(long parcelId, String trackingNumber) {
        Parcel p = mParcels.get(parcelId);
        if (p == null || p.state != 2 || trackingNumber.isEmpty()) {
            return false;
        }
        p.state = 3;
        p.outstoreTime = now();
        p.trackingNumber = trackingNumber;
        p.realFee = p.estimateFee;
        p.messages.add(message("包裹已出库, 运单号 " + trackingNumber, WAREHOUSE_ROLE));
        // 订单随包裹发货: 有商品已发货是 5 部分发货, 全部已发货是 6 全部发货
        synchronized (cart()) {
            for (Item i : p.items) {
                boolean all = true;
                for (CartHandlers.Line l : i.order.lines) {
                    Parcel x = parcelOf(l);
                    all &= x != null && x.state == 3;
                }
                i.order.state = all ? 6 : 5;
            }
        }
        return true;
    }

    /** Records the Korean shop's order note and the merchant's message on a parcel's items, as the buyer in Korea would; false when there is no such parcel. */
    public synchronized boolean merchantNote(long parcelId, String koreaOrder, String message) {
        Parcel p = mParcels.get(parcelId);
        if (p == null) {
            return false;
        }
        CartHandlers cart = cart();
        synchronized (cart) {
            for (Item i : p.items) {
                i.line.koreaOrder = koreaOrder;
                i.line.merchantMessage = message;
            }
        }
        return true;
    }

    /** Marks a recharge order paid and credits its amount, as the payment notice would; false when there is no such unpaid order. */
    public synchronized boolean markRechargePaid(long orderId) {
        Recharge r = mRecharges.get(orderId);
        if (r == null || r.paid) {
            return false;
        }
        r.paid = true;
        credit(r.uin, r.amount);
        CrowdCardHandlers cards = CrowdCardHandlers.of(mServer);
        if (cards != null) {
            cards.record(r.uin, "账户充值 " + r.number, r.amount);
        }
        return true;
    }

    /** Adds to the user's account balance; for tests. */
    public synchronized void credit(int uin, float amount) {
        mBalances.put(uin, round(balance(uin) + amount));
    }

    static void register(final ShopServer server) {
        final ParcelHandlers p = new ParcelHandlers(server);
        INSTANCES.put(server, p);
        server.on(YssCSProtoMsgId.MSGID_GET_PARCEL_LIST_REQUEST_VALUE, CsParcel.GetParcelListRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            int uin = s.requireLogin();
            if (req.getTab() < 0 || req.getTab() > 3) {
                throw new ShopServer.Refusal(RET_INVALID, "无效参数");
            }
            List<Parcel> parcels = new ArrayList<>();
            for (Parcel x : p.parcels(uin)) {
                if (req.getTab() == 0 || x.state == req.getTab()) {
                    parcels.add(0, x); // 最新的在前
                }
            }
            int pageno = Math.max(1, req.getPageno());
            CsParcel.GetParcelListResponse.Builder response = CsParcel.GetParcelListResponse.newBuilder()
                    .setMore(parcels.size() > pageno * CatalogueHandlers.PAGE_SIZE);
            for (Parcel x : CatalogueHandlers.page(parcels, pageno)) {
                response.addParcels(p.parcel(x)).addParcelVsUrls(CsBase.PairIntStr.newBuilder().setV(p.urls(x)));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_PARCEL_DETAIL_REQUEST_VALUE, CsParcel.GetParcelDetailRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            int uin = s.requireLogin();
            Parcel x = p.own(uin, req.getParcelId());
            CsParcel.GetParcelDetailResponse.Builder response = CsParcel.GetParcelDetailResponse.newBuilder()
                    .setParcel(p.parcel(x)).setShipping(p.shipping(x))
                    .setWarehouse(CatalogueHandlers.merge(CartHandlers.warehouse(p.mCatalogue, x.warehouseId), CsBase.Warehouse.newBuilder()))
                    .addAllMessages(x.messages);
            CsAddress.CustomerAddress address = x.address != null ? x.address : AddressHandlers.defaultAddress(server, uin);
            if (address != null) {
                response.setAddress(address);
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_PARCEL_ITEM_LIST_REQUEST_VALUE, CsParcel.GetParcelItemListRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            CsParcel.GetParcelItemListResponse.Builder response = CsParcel.GetParcelItemListResponse.newBuilder();
            for (Item i : p.own(s.requireLogin(), req.getParcelId()).items) {
                response.addOrderItems(p.orderItem(i));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_PARCEL_SHIPPING_METHOD_LIST_REQUEST_VALUE, CsParcel.GetParcelShippingMethodListRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            int uin = s.requireLogin();
            Parcel x = p.own(uin, req.getParcelId());
            CsAddress.CustomerAddress address = AddressHandlers.check(server, uin, req.getShippingAddressId());
            CsParcel.GetParcelShippingMethodListResponse.Builder response = CsParcel.GetParcelShippingMethodListResponse.newBuilder()
                    .setEstimateWeight(p.weight(x));
            for (JsonObject m : p.methods(x, address)) {
                response.addShippings(p.method(m, x));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_SUBMIT_PARCEL_NOTICE_REQUEST_VALUE, CsParcel.SubmitParcelNoticeRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            p.submit(s.requireLogin(), req);
            return CsParcel.SubmitParcelNoticeResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_INIT_REPARCEL_REQUEST_VALUE, CsParcel.InitReparcelRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            Parcel x = waiting(p.own(s.requireLogin(), req.getParcelId()));
            CsParcel.InitReparcelResponse.Builder response = CsParcel.InitReparcelResponse.newBuilder();
            for (Item i : x.items) {
                CsOrder.SalesOrderItem o = p.orderItem(i);
                response.addItems(CsParcel.SalesOrderItemList.newBuilder().setSalesorderitemid(i.id).setImagepath(o.getUrl())
                        .setCaptioncutprice(o.getTitle()).setQtypack(o.getQtyPack()).setPrice(o.getUnitPrice())
                        .setDeclaredvalue(i.declared).setBuyfrom(o.getBuyfrom()).setMessage(o.getOrderMessage())
                        .setIschecked(0).setProductextendattributenames(o.getExtendLabel()));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_SAVE_REPARCEL_REQUEST_VALUE, CsParcel.SaveReparcelRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            Parcel x = waiting(p.own(s.requireLogin(), req.getParcelId()));
            Map<Item, Float> declared = new LinkedHashMap<>();
            List<Item> checked = new ArrayList<>();
            for (CsParcel.SalesOrderItemList it : req.getItemsList()) {
                Item i = x.item(it.getSalesorderitemid());
                declared.put(i, p.checkDeclared(i, it.getDeclaredvalue()));
                if (it.getIschecked() == 1 && !checked.contains(i)) {
                    checked.add(i);
                }
            }
            if (checked.isEmpty()) {
                throw new ShopServer.Refusal(RET_INVALID, "请选择要拆分的商品");
            }
            if (checked.size() == x.items.size()) {
                throw new ShopServer.Refusal(RET_INVALID, "不能把全部商品拆到新包裹");
            }
            for (Map.Entry<Item, Float> e : declared.entrySet()) {
                e.getKey().declared = e.getValue();
            }
            Parcel split = p.newParcel(x.uin, x.type, x.warehouseId, x.instoreTime);
            x.items.removeAll(checked);
            split.items.addAll(checked);
            x.messages.add(message("已拆分出包裹 " + split.number, WAREHOUSE_ROLE));
            split.messages.add(message("由包裹 " + x.number + " 拆分而来", WAREHOUSE_ROLE));
            return CsParcel.SaveReparcelResponse.newBuilder().setNewParcelId(split.id).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_INIT_INSURANCE_DECLARATION_REQUEST_VALUE, CsOrder.InitInsuranceDeclarationRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            CsOrder.InitInsuranceDeclarationResponse.Builder response = CsOrder.InitInsuranceDeclarationResponse.newBuilder();
            for (Item i : p.own(s.requireLogin(), req.getParcelId()).items) {
                CsOrder.SalesOrderItem o = p.orderItem(i);
                response.addItems(CsOrder.SalesOrderItemListID.newBuilder().setSalesorderitemid(i.id).setImagepath(o.getUrl())
                        .setProductentityname(o.getTitle()).setProductextendattributenames(o.getExtendLabel())
                        .setBuyfrom(o.getBuyfrom()).setMessage(o.getOrderMessage()).setQtypack(o.getQtyPack())
                        .setPrice(o.getUnitPrice()).setDeclaredvalue(i.declared));
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_SAVE_INSURANCE_DECLARATION_REQUEST_VALUE, CsOrder.SaveInsuranceDeclarationRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            Parcel x = waiting(p.own(s.requireLogin(), req.getParcelId()));
            Map<Item, Float> declared = new LinkedHashMap<>();
            for (CsOrder.SalesOrderItemListID it : req.getItemsList()) {
                Item i = x.item(it.getSalesorderitemid());
                declared.put(i, p.checkDeclared(i, it.getDeclaredvalue()));
            }
            for (Map.Entry<Item, Float> e : declared.entrySet()) {
                e.getKey().declared = e.getValue();
            }
            x.messages.add(message(String.format("申报价值已改为 ¥%.2f", p.declaration(x)), BUYER_ROLE));
            return CsOrder.SaveInsuranceDeclarationResponse.newBuilder().setDeclaration(p.declaration(x)).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_BATCH_TRANSLATE_REQUEST_VALUE, CsOrder.BatchTranslateRequest::parseFrom, (req, s) -> {
            if (req.getLocaleCode().isEmpty()) {
                throw new ShopServer.Refusal(RET_INVALID, "无效参数");
            }
            CsOrder.BatchTranslateResponse.Builder response = CsOrder.BatchTranslateResponse.newBuilder();
            for (String text : req.getTextsList()) {
                response.addTexts(text.trim().isEmpty() ? text : "[" + req.getLocaleCode() + "] " + text);
            }
            return response.build();
        });
        server.on(YssCSProtoMsgId.MSGID_IDCERTIFICATE_REQUEST_VALUE, CsUser.IdCertificateRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            int uin = s.requireLogin();
            String name = req.getName().trim();
            String number = req.getIdcard().trim().toUpperCase();
            if (name.isEmpty()) {
                throw new ShopServer.Refusal(RET_IDCARD, "请填写身份证上的姓名");
            }
            if (!AddressHandlers.isIdCard(number)) {
                throw new ShopServer.Refusal(RET_IDCARD, "身份证号码格式不正确");
            }
            // 不需要照片的运输方式两张都不传; 只传一张的不完整
            if (req.getIdcardFrontImage().isEmpty() != req.getIdcardBackImage().isEmpty()) {
                throw new ShopServer.Refusal(RET_IDCARD, "请上传身份证正反面照片");
            }
            Map<String, String> cards = p.mIdCards.get(uin);
            if (cards == null) {
                cards = new HashMap<>();
                p.mIdCards.put(uin, cards);
            }
            cards.put(name, number);
            AddressHandlers.certify(server, uin, name, number, req.getIdcardFrontImage(), req.getIdcardBackImage());
            return CsUser.IdCertificateResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_USEABLE_COUPONLIST_REQUEST_VALUE, CsUser.UseableCouponListRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            int uin = s.requireLogin();
            if (req.getCurrencycode().isEmpty()) {
                throw new ShopServer.Refusal(RET_INVALID, "无效参数");
            }
            CsUser.UseableCouponListResponse.Builder response = CsUser.UseableCouponListResponse.newBuilder();
            for (Coupon c : p.coupons(uin)) {
                if (useable(c, req.getCurrencycode(), req.getShippingfee())) {
                    response.addCouponlist(couponList(c));
                }
            }
            return response.setCount(response.getCouponlistCount()).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_MYSHIPPING_COUPONLIST_REQUEST_VALUE, CsUser.MyShippingCouponListRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            int uin = s.requireLogin();
            CsUser.MyShippingCouponListResponse.Builder response = CsUser.MyShippingCouponListResponse.newBuilder();
            List<CsUser.CouponList> coupons = new ArrayList<>();
            Set<String> currencies = new LinkedHashSet<>();
            for (Coupon c : p.coupons(uin)) {
                if (!c.used && (req.getCurrencycode().isEmpty() || c.currency.equals(req.getCurrencycode()))) {
                    coupons.add(couponList(c));
                    currencies.add(c.currency);
                }
            }
            if (req.getCurrencycode().isEmpty()) { // 只要币种
                for (String currency : currencies) {
                    response.addCurrencylist(CsUser.CouponCurrency.newBuilder().setCurrencycode(currency).setCurrencysign(p.currencySign(currency)));
                }
                return response.setStatus("nomore").build();
            }
            int pageno = Math.max(1, req.getPagenum());
            return response.addAllCouponlist(CatalogueHandlers.page(coupons, pageno))
                    .setStatus(coupons.size() > pageno * CatalogueHandlers.PAGE_SIZE ? "more" : "nomore").build();
        }));
        server.on(YssCSProtoMsgId.MSGID_EXCHANGE_SHIPPING_COUPON_REQUEST_VALUE, CsUser.ExchangeShippingCouponRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            int uin = s.requireLogin();
            String code = req.getCouponcode().trim().toUpperCase();
            if (code.isEmpty()) {
                throw new ShopServer.Refusal(RET_INVALID, "请输入兑换码");
            }
            JsonObject seed = null;
            for (JsonElement e : p.mCatalogue.getAsJsonArray("couponCodes")) {
                seed = code.equalsIgnoreCase(e.getAsJsonObject().get("code").getAsString()) ? e.getAsJsonObject() : seed;
            }
            if (seed == null) {
                throw new ShopServer.Refusal(RET_COUPON, "兑换码无效");
            }
            if (!p.exchanged(uin).add(code)) {
                throw new ShopServer.Refusal(RET_COUPON, "该兑换码已经兑换过了");
            }
            Coupon c = p.newCoupon(seed);
            p.coupons(uin).add(c);
            return CsUser.ExchangeShippingCouponResponse.newBuilder().setCoupon(couponList(c)).setCurrencycode(c.currency).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_GIFT_CARD_BALANCE_REQUEST_VALUE, CsCard.GetGiftCardBalanceRequest::parseFrom, CartHandlers.locked(p, (req, s) ->
                CsCard.GetGiftCardBalanceResponse.newBuilder().setFreeBalance(p.balance(s.requireLogin())).build()));
        server.on(YssCSProtoMsgId.MSGID_SUBMIT_DIRECT_GIFT_CARD_ORDER_REQUEST_VALUE, CsCard.SubmitDirectGiftCardOrderRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            int uin = s.requireLogin();
            if (req.getAmount() <= 0) {
                throw new ShopServer.Refusal(RET_INVALID, "充值金额无效");
            }
            checkPayMethod(req.getPayMethod());
            if (req.getParcelId() != 0) {
                p.own(uin, req.getParcelId());
            }
            Recharge r = new Recharge();
            r.id = p.mNextRechargeId++;
            r.uin = uin;
            r.number = "GC" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + r.id;
            r.amount = round(req.getAmount());
            r.payMethod = req.getPayMethod();
            p.mRecharges.put(r.id, r);
            return CsCard.SubmitDirectGiftCardOrderResponse.newBuilder().setOrderId(r.id).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_APPLY_FOR_DIRECT_GIFT_CARD_ORDER_PAY_REQUEST_VALUE, CsCard.ApplyForDirectGiftCardOrderPayRequest::parseFrom, CartHandlers.locked(p, (req, s) -> {
            Recharge r = p.mRecharges.get(req.getOrderId());
            if (r == null || r.uin != s.requireLogin()) {
                throw new ShopServer.Refusal(RET_NO_RECHARGE, "充值订单不存在");
            }
            if (r.paid) {
                throw new ShopServer.Refusal(RET_NO_RECHARGE, "充值订单已支付");
            }
            checkPayMethod(req.getPayMethod());
            r.payMethod = req.getPayMethod();
            return CsCard.ApplyForDirectGiftCardOrderPayResponse.newBuilder().setPayInfo(p.payInfo(r)).build();
        }));
    }

    /**
     * The kuaidi100-style tracking answer: GET ?type=company code&postid=tracking number gives
     * {message, state, status, condition, ischeck, com, nu, data: [{context, time, ftime}]}, newest
     * record first, from the sent parcel's record; an unknown number gives message "no data".
     */
    static HttpHandler tracking(final ShopServer server) {
        return exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] answer = of(server).kuaidi(query.getOrDefault("type", ""), query.getOrDefault("postid", ""))
                    .toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
    }

    synchronized JsonObject kuaidi(String company, String number) {
        Parcel sent = null;
        for (Parcel x : mParcels.values()) {
            if (x.state == 3 && !number.isEmpty() && x.trackingNumber.equals(number) && companyCode(x.method).equals(company)) {
                sent = x;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("message", sent == null ? "no data" : "ok");
        // Every answer here has state "0" and ischeck "0", whatever the parcel's age, and at most
        // the three records built below from the parcel's own times, whereas kuaidi100 reports the
        // carrier's real scan records and moves state on, for example to signed for, as the
        // carrier records delivery.
        answer.addProperty("state", "0"); // 在途
        answer.addProperty("status", sent == null ? "201" : "200");
        answer.addProperty("condition", "F00");
        answer.addProperty("ischeck", "0");
        answer.addProperty("com", company);
        answer.addProperty("nu", number);
        JsonArray data = new JsonArray();
        if (sent != null) {
            String warehouse = CartHandlers.warehouse(mCatalogue, sent.warehouseId).get("name").getAsString();
            data.add(track(sent.outstoreTime, "【" + warehouse + "】包裹已出库, 交由" + sent.method.get("title").getAsString()
                    + "承运, 运单号 " + number));
            data.add(track(sent.submitTime, "【" + warehouse + "】已收到发货通知, 等待出库"));
            data.add(track(sent.instoreTime, "【" + warehouse + "】包裹已入库"));
        }
        answer.add("data", data);
        return answer;
    }

    static JsonObject track(long time, String context) {
        String formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000));
        JsonObject track = new JsonObject();
        track.addProperty("context", context);
        track.addProperty("time", formatted);
        track.addProperty("ftime", formatted);
        return track;
    }

    CartHandlers cart() {
        return CartHandlers.of(mServer);
    }

    /** Makes parcels of the user's paid orders that have none yet: one per warehouse of the order's lines. */
    void sync(int uin) {
        CartHandlers cart = cart();
        synchronized (cart) {
            for (CartHandlers.Order o : cart.orders(uin)) {
                if (o.state < 4 || o.state > 6 || !mParcelledOrders.add(o.id)) {
                    continue;
                }
                Map<Integer, Parcel> parcels = new LinkedHashMap<>();
                for (CartHandlers.Line l : o.lines) {
                    JsonObject item = item(l.itemId);
                    int warehouseId = CartHandlers.warehouseId(item);
                    Parcel x = parcels.get(warehouseId);
                    if (x == null) {
                        x = newParcel(uin, o.shippingScheme == 2 ? 2 : 1, warehouseId, now());
                        parcels.put(warehouseId, x);
                    }
                    Item i = new Item();
                    i.id = mNextItemId++;
                    i.order = o;
                    i.line = l;
                    i.declared = round(price(l) * l.qty);
                    x.items.add(i);
                }
            }
        }
    }

    /** The parcel that holds this order line, or null while none does. */
    synchronized Parcel parcelOf(CartHandlers.Line l) {
        for (Parcel x : mParcels.values()) {
            for (Item i : x.items) {
                if (i.line == l) {
                    return x;
                }
            }
        }
        return null;
    }

    Parcel newParcel(int uin, int type, int warehouseId, long instoreTime) {
        Parcel x = new Parcel();
        x.id = mNextParcelId++;
        x.number = "PK" + new SimpleDateFormat("yyyyMMdd").format(new Date(instoreTime * 1000)) + x.id;
        x.uin = uin;
        x.type = type;
        x.warehouseId = warehouseId;
        x.instoreTime = instoreTime;
        mParcels.put(x.id, x);
        return x;
    }

    List<Parcel> parcels(int uin) {
        sync(uin);
        List<Parcel> parcels = new ArrayList<>();
        for (Parcel x : mParcels.values()) {
            if (x.uin == uin) {
                parcels.add(x);
            }
        }
        return parcels;
    }

    Parcel own(int uin, long parcelId) throws ShopServer.Refusal {
        sync(uin);
        Parcel x = mParcels.get(parcelId);
        if (x == null || x.uin != uin) {
            throw new ShopServer.Refusal(RET_NO_PARCEL, "包裹不存在");
        }
        return x;
    }

    static Parcel waiting(Parcel x) throws ShopServer.Refusal {
        if (x.state != 1) {
            throw new ShopServer.Refusal(RET_PARCEL_STATE, "包裹已提交发货, 不能再修改");
        }
        return x;
    }

    JsonObject item(long itemId) {
        try {
            return CatalogueHandlers.findItem(mCatalogue, itemId);
        } catch (ShopServer.Refusal e) {
            throw new IllegalStateException("catalogue.json: no item " + itemId + " of an order");
        }
    }

    /** The line's unit price as the order charged it. */
    float price(CartHandlers.Line l) {
        try {
            return cart().price(l);
        } catch (ShopServer.Refusal e) {
            throw new IllegalStateException("catalogue.json: no item or crowd of order line " + l.id);
        }
    }

    CsOrder.SalesOrderItem orderItem(Item i) throws ShopServer.Refusal {
        CartHandlers cart = cart();
        synchronized (cart) {
            return cart.orderItem(i.order, i.line);
        }
    }

    CsParcel.Parcel parcel(Parcel x) {
        int qty = qty(x);
        return CsParcel.Parcel.newBuilder().setParcelId(x.id).setParcelNumber(x.number).setType(x.type).setState(x.state)
                .setInstoreTime(x.instoreTime).setOutstoreTime(x.outstoreTime).setProductNum(qty)
                .setSubtotal(subtotal(x)).setWeight(weight(x)).setQty(qty).build();
    }

    /** the items' image urls, comma separated */
    String urls(Parcel x) {
        StringBuilder urls = new StringBuilder();
        for (Item i : x.items) {
            String url = CartHandlers.imageUrl(item(i.line.itemId));
            if (!url.isEmpty()) {
                urls.append(urls.length() == 0 ? "" : ",").append(url);
            }
        }
        return urls.toString();
    }

    static int qty(Parcel x) {
        int qty = 0;
        for (Item i : x.items) {
            qty += i.line.qty;
        }
        return qty;
    }

    float subtotal(Parcel x) {
        float subtotal = 0;
        for (Item i : x.items) {
            subtotal += price(i.line) * i.line.qty;
        }
        return round(subtotal);
    }

    float weight(Parcel x) {
        float weight = 0;
        for (Item i : x.items) {
            JsonObject item = item(i.line.itemId);
            weight += (item.has("weight") ? item.get("weight").getAsFloat() : DEFAULT_WEIGHT) * i.line.qty;
        }
        return round(weight);
    }

    float declaration(Parcel x) {
        float declaration = 0;
        for (Item i : x.items) {
            declaration += i.declared;
        }
        return round(declaration);
    }

    /** A declared value from 0 to the item's amount (qty × price). */
    float checkDeclared(Item i, float value) throws ShopServer.Refusal {
        if (value < 0 || value > price(i.line) * i.line.qty + CENT) {
            throw new ShopServer.Refusal(RET_INVALID, "申报价值不能超过商品金额");
        }
        return round(value);
    }

    CsParcel.ParcelShipping shipping(Parcel x) {
        CsParcel.ParcelShipping.Builder b = CsParcel.ParcelShipping.newBuilder().setDeclaration(declaration(x));
        if (x.method != null) {
            CsBase.ShippingMethod method = method(x.method, x);
            b.setEstimateShippingFee(x.estimateFee).setShippingDuty(x.shippingDuty).setProductDuty(x.productDuty)
                    .setShippingMethodTitle(method.getTitle()).setShippingMethodInfo(method.getInfo())
                    .setShippingCompanyCode(companyCode(x.method));
        } else { // 还没选运输方式: 按默认地址能用的最便宜的方式估算
            double cheapest = -1;
            for (JsonObject m : methods(x, AddressHandlers.defaultAddress(mServer, x.uin))) {
                double fee = method(m, x).getFee();
                cheapest = cheapest < 0 || fee < cheapest ? fee : cheapest;
            }
            b.setEstimateShippingFee((float) Math.max(0, cheapest));
        }
        if (x.state == 3) {
            b.setRealShippingFee(x.realFee).addShippingNumbers(x.trackingNumber);
        }
        return b.build();
    }

    /** catalogue.json "shippingMethods" that leave the parcel's warehouse for the address's country (CN without an address). */
    List<JsonObject> methods(Parcel x, CsAddress.CustomerAddress address) {
        String country = address == null ? AddressHandlers.REGION_COUNTRY : address.getCountryCode();
        List<JsonObject> methods = new ArrayList<>();
        for (JsonElement e : mCatalogue.getAsJsonArray("shippingMethods")) {
            JsonObject m = e.getAsJsonObject();
            if (listed(m, "warehouses", "" + x.warehouseId) && listed(m, "countries", country)) {
                methods.add(m);
            }
        }
        return methods;
    }

    /** true when the method has no such list or the value is in it */
    static boolean listed(JsonObject m, String key, String value) {
        if (!m.has(key)) {
            return true;
        }
        for (JsonElement e : m.getAsJsonArray(key)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The method for this parcel: baseFee for the first kg and perKgFee for each kg more; duties at dutyRate percent. */
    CsBase.ShippingMethod method(JsonObject m, Parcel x) {
        float extraKg = Math.max(0, (float) Math.ceil(weight(x)) - 1);
        float fee = round(m.get("baseFee").getAsFloat() + m.get("perKgFee").getAsFloat() * extraKg);
        CsBase.ShippingMethod.Builder b = CatalogueHandlers.merge(m, CsBase.ShippingMethod.newBuilder()).setFee(fee);
        if (b.getDutyRate() > 0) {
            b.setIsNeedDuty(true).setProductDuty(round(subtotal(x) * b.getDutyRate() / 100))
                    .setShippingDuty(round(fee * b.getDutyRate() / 100));
        }
        return b.build();
    }

    static String companyCode(JsonObject m) {
        return m != null && m.has("companyCode") ? m.get("companyCode").getAsString() : "";
    }

    /** 保险费: 申报价值的 premium_rate% */
    float insurance(CsBase.ShippingMethod method, Parcel x) {
        return method.getNeedInsurance() ? round(method.getPremiumRate() * declaration(x) / 100) : 0;
    }

    void submit(int uin, CsParcel.SubmitParcelNoticeRequest req) throws ShopServer.Refusal {
        Parcel x = waiting(own(uin, req.getParcelId()));
        if (req.getShippingAddressId() == 0) {
            throw new ShopServer.Refusal(RET_INVALID, "请选择收货地址");
        }
        CsAddress.CustomerAddress address = AddressHandlers.check(mServer, uin, req.getShippingAddressId());
        JsonObject m = null;
        for (JsonObject candidate : methods(x, address)) {
            m = candidate.get("shippingMethodId").getAsInt() == req.getShippingMethodId() ? candidate : m;
        }
        if (m == null) {
            throw new ShopServer.Refusal(RET_METHOD, "请选择可用的运输方式");
        }
        CsBase.ShippingMethod method = method(m, x);
        if (method.getQty() > 0 && qty(x) > method.getQty()) {
            throw new ShopServer.Refusal(RET_METHOD, String.format("该运输方式每个包裹最多 %d 件, 请拆分包裹", method.getQty()));
        }
        if (method.getNeedInsurance() && declaration(x) > method.getMaxDeclaration()) {
            throw new ShopServer.Refusal(RET_METHOD, String.format("该运输方式申报价值最多 ¥%.2f", method.getMaxDeclaration()));
        }
        if (method.getParcelSubtotalQuota() > 0 && subtotal(x) > method.getParcelSubtotalQuota()) {
            throw new ShopServer.Refusal(RET_METHOD, String.format("该运输方式商品金额最多 ¥%.2f", method.getParcelSubtotalQuota()));
        }
        // 身份证: 请求里的, 否则收货地址上的, 否则为这个收件人审核过的
        boolean sent = !req.getIdcard().isEmpty();
        String idCard = (sent ? req.getIdcard() : address.getIdCard()).trim().toUpperCase();
        if (idCard.isEmpty() && mIdCards.containsKey(uin) && mIdCards.get(uin).containsKey(address.getName())) {
            idCard = mIdCards.get(uin).get(address.getName());
        }
        String front = sent ? req.getIdcardFrontImage() : address.getIdcardfrontimage();
        String back = sent ? req.getIdcardBackImage() : address.getIdcardbackimage();
        if (method.getNeedIdcard() && idCard.isEmpty()) {
            throw new ShopServer.Refusal(RET_IDCARD, "该运输方式需要收件人的身份证号码");
        }
        if (method.getNeedIdcard() && !AddressHandlers.isIdCard(idCard)) {
            throw new ShopServer.Refusal(RET_IDCARD, "身份证号码格式不正确");
        }
        if (method.getNeedIdcard() && method.getIsNeedIdcardImage() == 1 && (front.isEmpty() || back.isEmpty())) {
            throw new ShopServer.Refusal(RET_IDCARD, "该运输方式需要身份证正反面照片");
        }
        float fee = round((float) method.getFee() + insurance(method, x));
        float total = fee + method.getShippingDuty() + method.getProductDuty();
        Coupon coupon = null;
        if (req.getShippingCouponCustomerId() > 0) {
            coupon = coupon(uin, req.getShippingCouponCustomerId());
            if (!useable(coupon, FEE_CURRENCY, total)) {
                throw new ShopServer.Refusal(RET_COUPON, "该礼券不能用于这笔运费");
            }
        }
        float pay = round(Math.max(0, total - (coupon == null ? 0 : coupon.discount)));
        if (pay > balance(uin) + CENT) {
            throw new ShopServer.Refusal(RET_BALANCE, String.format("账户余额不足, 还需 ¥%.2f", pay - balance(uin)));
        }
        mBalances.put(uin, round(Math.max(0, balance(uin) - pay)));
        if (coupon != null) {
            coupon.used = true;
            x.couponId = coupon.id;
        }
        x.state = 2;
        x.submitTime = now();
        x.address = method.getNeedIdcard() ? address.toBuilder().setIdCard(idCard).setIdcardfrontimage(front)
                .setIdcardbackimage(back).build() : address;
        x.method = m;
        x.estimateFee = fee;
        x.shippingDuty = method.getShippingDuty();
        x.productDuty = method.getProductDuty();
        x.messages.add(message("已提交发货, 运输方式: " + method.getTitle(), WAREHOUSE_ROLE));
        CrowdCardHandlers cards = CrowdCardHandlers.of(mServer);
        if (cards != null) { // 余额付清, 不再需要支付
            cards.recordParcelPaid(uin, 2, x.number, round(total), pay, 0);
        }
    }

    List<Coupon> coupons(int uin) {
        List<Coupon> coupons = mCoupons.get(uin);
        if (coupons == null) { // 新用户的礼券
            coupons = new ArrayList<>();
            for (JsonElement e : mCatalogue.getAsJsonArray("newUserCoupons")) {
                coupons.add(newCoupon(e.getAsJsonObject()));
            }
            mCoupons.put(uin, coupons);
        }
        return coupons;
    }

    Coupon coupon(int uin, int couponId) throws ShopServer.Refusal {
        for (Coupon c : coupons(uin)) {
            if (c.id == couponId) {
                return c;
            }
        }
        throw new ShopServer.Refusal(RET_COUPON, "礼券不存在");
    }

    Coupon newCoupon(JsonObject seed) {
        Coupon c = new Coupon();
        c.id = mNextCouponId++;
        c.name = seed.get("name").getAsString();
        c.discount = seed.get("discount").getAsFloat();
        c.currency = seed.get("currency").getAsString();
        c.minFee = seed.has("minFee") ? seed.get("minFee").getAsFloat() : 0;
        return c;
    }

    Set<String> exchanged(int uin) {
        Set<String> codes = mExchanged.get(uin);
        if (codes == null) {
            codes = new HashSet<>();
            mExchanged.put(uin, codes);
        }
        return codes;
    }

    /** An unused coupon of this currency, for a fee of at least its minFee. */
    static boolean useable(Coupon c, String currency, float fee) {
        return !c.used && c.currency.equals(currency) && fee > 0 && fee >= c.minFee;
    }

    static CsUser.CouponList couponList(Coupon c) {
        return CsUser.CouponList.newBuilder().setShippingcouponcustomerid(c.id).setShippingcouponname(c.name)
                .setDiscountamount(c.discount).build();
    }

    /** catalogue.json "couponCurrencies" */
    String currencySign(String currency) {
        for (JsonElement e : mCatalogue.getAsJsonArray("couponCurrencies")) {
            if (e.getAsJsonObject().get("currencycode").getAsString().equals(currency)) {
                return e.getAsJsonObject().get("currencysign").getAsString();
            }
        }
        return "";
    }

    float balance(int uin) {
        Float balance = mBalances.get(uin);
        return balance == null ? 0 : balance;
    }

    static void checkPayMethod(int payMethod) throws ShopServer.Refusal {
        if (payMethod != 1 && payMethod != 2) {
            throw new ShopServer.Refusal(RET_INVALID, "不支持的支付方式");
        }
    }

    /** Alipay (1) or WeChat (2) pay info for the recharge, in the form CartHandlers gives for orders. */
    String payInfo(Recharge r) {
        if (r.payMethod == 1) {
            String info = "partner=\"" + CartHandlers.ALIPAY_PARTNER + "\"&seller_id=\"" + CartHandlers.ALIPAY_PARTNER
                    + "\"&out_trade_no=\"" + r.number + "\"&subject=\"账户充值" + r.number + "\"&body=\"包裹运费\"&total_fee=\""
                    + String.format("%.2f", r.amount) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                    + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return info + "&sign=\"" + CartHandlers.md5(info) + "\"&sign_type=\"MD5\"";
        }
        String info = "appid=" + CartHandlers.WECHAT_APP_ID + "&partnerid=" + CartHandlers.WECHAT_PARTNER_ID
                + "&prepayid=wx" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) + r.id
                + "&noncestr=" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE)
                + "&timestamp=" + now() + "&packageValue=Sign";
        return info + "&sign=" + CartHandlers.md5(info).toUpperCase();
    }

    static CsParcel.ParcelMessage message(String content, String role) {
        return CsParcel.ParcelMessage.newBuilder().setContent(content).setFromRole(role).setCreateTime(now()).build();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static float round(float value) {
        return Math.round(value * 100) / 100f;
    }
}
