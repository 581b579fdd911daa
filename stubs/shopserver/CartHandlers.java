/*
 * Keeps each logged-in user's cart lines and orders in memory by uin and answers the cart,
 * shipping, checkout and order requests registered on one ShopServer, each handler running under
 * this object's lock, with the detail and cancel handlers taking the ParcelHandlers lock first.
 * Adding merges into a line with the same item, crowd and sorted attrs. Submitting copies the
 * selected lines into a new order in state 1, adds one shipping per warehouse, and removes those
 * lines from the cart. Pay info strings are built here and signed with an MD5 of their fields, and
 * markPaid moves an order from state 1 to 4.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import cynonor.CsAddress;
import cynonor.CsBase;
import cynonor.CsCart;
import cynonor.CsCrowd;
import cynonor.CsItem;
import cynonor.CsMsgid.YssCSProtoMsgId;
import cynonor.CsOrder;
import cynonor.CsShipping;
import cynonor.CsUser;

/**
 * The shop-server stand-in's cart, checkout and sales orders: cart lines per logged-in user,
 * shipping fees per warehouse (catalogue.json "warehouses"), orders made from the selected lines,
 * pay info for Alipay and WeChat (no payment is really done: {@link #markPaid} stands in for the
 * payment notice), order lists, cancelling, ordering again and the order red point. A paid order's
 * items follow the parcels that {@link ParcelHandlers} makes of them; once one lies in a parcel the
 * order can no longer be cancelled.
 * Addresses are kept by {@link AddressHandlers}: an address_id must be one of the user's.
 */
public class CartHandlers {
    static final int RET_INVALID = AccountHandlers.RET_INVALID;
    static final int RET_NO_ORDER = -31;
    static final int RET_ORDER_STATE = -32;
    static final int RET_QTY = -33;
    static final int RET_EMPTY = -34;
    static final int RET_SOLD_OUT = -35;
    /** the most of one line that can be bought at once */
    static final int MAX_QTY = 99;
    /** the app id that the app registers with WeChat (PaymentManager) */
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WECHAT_PARTNER_ID = "1900000109";
    static final String ALIPAY_PARTNER = "2088000000000000";

    /** An order's state as the order pages name it, given to its items' status */
    static final String[] ORDER_STATES = {"", "待支付", "等待取消", "已取消", "已支付", "部分发货", "全部发货", "拼单中"};
    private static final Map<ShopServer, CartHandlers> INSTANCES = Collections.synchronizedMap(new WeakHashMap<ShopServer, CartHandlers>());

    /** 购物车的一行 */
    static class Line {
        long id;
        long itemId;
        long crowdId;
        int qty;
        String note = "";
        /** 韩国商家的订单说明和留言, 由韩国的买手记下 */
        String koreaOrder = "";
        String merchantMessage = "";
        boolean selected;
        /** (属性id, 选项id), sorted by 属性id */
        List<CsBase.PairIntInt> attrs = new ArrayList<>();

        Line copy() {
            Line l = new Line();
            l.itemId = itemId;
            l.crowdId = crowdId;
            l.qty = qty;
            l.note = note;
            l.attrs = new ArrayList<>(attrs);
            return l;
        }
    }

    static class Order {
        long id;
        String number;
        int state;
        int payMethod;
        int shippingScheme;
        int purchaseScheme;
        int addressId;
        /** 下单时的收货地址 */
        CsAddress.CustomerAddress address;
        long createTime;
        float grandTotal;
        final List<Line> lines = new ArrayList<>();
        final List<CsOrder.SalesOrderShipping> shippings = new ArrayList<>();
    }

    private final JsonObject mCatalogue;
    private final ShopServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<Integer, List<Line>> mCarts = new HashMap<>();
    /** by uin, oldest first */
    private final Map<Integer, List<Order>> mOrders = new HashMap<>();
    private long mNextLineId = 1;
    private long mNextOrderId = 100001;

    private CartHandlers(ShopServer server) {
        mServer = server;
        mCatalogue = server.store.catalogue;
    }

    /** The cart and order state of a server, for tests. */
    public static CartHandlers of(ShopServer server) {
        return INSTANCES.get(server);
    }

    /** Marks an order paid (state 4), as the payment notice would; false when there is no such unpaid order. */
    public synchronized boolean markPaid(long orderId) {
        for (List<Order> orders : mOrders.values()) {
            for (Order o : orders) {
                if (o.id == orderId && o.state == 1) {
                    o.state = 4;
                    return true;
                }
            }
        }
        return false;
    }

    static void register(final ShopServer server) {
        final CartHandlers c = new CartHandlers(server);
        INSTANCES.put(server, c);
        server.on(YssCSProtoMsgId.MSGID_APPEND_SALES_CART_REQUEST_VALUE, CsCart.AppendSalesCartRequest::parseFrom, locked(c, (req, s) -> {
            c.add(s.requireLogin(), req.getItemId(), 0, req.getQty(), req.getNote(), req.getExtendAttrsList(), false);
            return CsCart.AppendSalesCartResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_ADD_CROWD_TO_CART_REQUEST_VALUE, CsCrowd.AddCrowdToCartRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            if (req.getCrowdId() <= 0) {
                throw new ShopServer.Refusal(RET_INVALID, "拼单不存在");
            }
            c.add(uin, req.getItemId(), req.getCrowdId(), req.getQty(), req.getNote(), req.getExtendAttrsList(), false);
            return CsCrowd.AddCrowdToCartResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_CART_INFO_NUM_REQUEST_VALUE, CsCart.GetCartInfoNumRequset::parseFrom, locked(c, (req, s) -> {
            int count = 0;
            for (Line l : c.cart(s.requireLogin())) {
                count += l.qty;
            }
            return CsCart.GetCartInfoNumResponse.newBuilder().setCount(count).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_SALES_CART_LIST_REQUEST_VALUE, CsCart.GetSalesCartListRequest::parseFrom, locked(c, (req, s) -> {
            List<Line> cart = c.cart(s.requireLogin());
            CsCart.GetSalesCartListResponse.Builder response = CsCart.GetSalesCartListResponse.newBuilder().setGrandtotal(c.total(cart));
            Map<Integer, CsBase.Warehouse> warehouses = new TreeMap<>();
            for (Line l : cart) {
                CsCart.SalesCartItem item = c.cartItem(l);
                response.addItems(item);
                warehouses.put(item.getWarehouseId(), CatalogueHandlers.merge(warehouse(c.mCatalogue, item.getWarehouseId()), CsBase.Warehouse.newBuilder()).build());
            }
            return response.addAllWarehouses(warehouses.values()).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_SELECTED_SALES_CART_REQUEST_VALUE, CsCart.SelectedSalesCartRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            if (req.getAction() != 1 && req.getAction() != 2) {
                throw new ShopServer.Refusal(RET_INVALID, "无效参数");
            }
            for (long id : req.getCartItemIdsList()) {
                c.line(uin, id).selected = req.getAction() == 1;
            }
            return CsCart.SelectedSalesCartResponse.newBuilder().setGrandtotal(c.total(c.cart(uin))).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_MODIFY_SALES_CART_REQUEST_VALUE, CsCart.ModifySalesCartRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            Line l = c.line(uin, req.getCartItemId());
            if (req.hasQty()) {
                l.qty = c.checkQty(CatalogueHandlers.findItem(c.mCatalogue, l.itemId), req.getQty());
            }
            if (req.hasNote()) {
                l.note = req.getNote();
            }
            return CsCart.ModifySalesCartResponse.newBuilder().setGrandtotal(c.total(c.cart(uin))).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_REMOVE_SALES_CART_REQUEST_VALUE, CsCart.RemoveSalesCartRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            c.cart(uin).remove(c.line(uin, req.getCartItemId()));
            return CsCart.RemoveSalesCartResponse.newBuilder().setGrandtotal(c.total(c.cart(uin))).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_REMOVE_BATCH_SALES_CART_REQUEST_VALUE, CsCart.RemoveBatchSalesCartRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            List<Line> lines = new ArrayList<>();
            for (long id : req.getCartItemIdsList()) {
                lines.add(c.line(uin, id));
            }
            c.cart(uin).removeAll(lines);
            return CsCart.RemoveBatchSalesCartResponse.newBuilder().setGrandtotal(c.total(c.cart(uin))).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_APPLY_COUPON_REQUEST_VALUE, CsCart.ApplyCouponRequest::parseFrom, locked(c, (req, s) -> {
            s.requireLogin();
            return CsCart.ApplyCouponResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_SHIPPING_LIST_REQUEST_VALUE, CsShipping.GetShippingListRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            AddressHandlers.check(server, uin, req.getAddressId());
            CsShipping.GetShippingListResponse.Builder response = CsShipping.GetShippingListResponse.newBuilder();
            if (req.getShippingScheme() == 1) { // 合并发货的运费在包裹寄出时支付
                for (CsOrder.SalesOrderShipping shipping : c.shippings(c.selected(uin), 1)) {
                    response.addShippings(CsShipping.Shipping.newBuilder().setFee(shipping.getShippingFee())
                            .setWarehouseName(shipping.getWarehouseName()));
                }
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_SUBMIT_SALES_ORDER_REQUEST_VALUE, CsOrder.SubmitSalesOrderRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            CsAddress.CustomerAddress address = AddressHandlers.check(server, uin, req.getAddressId());
            Order o = c.submit(uin, req);
            o.address = address;
            return CsOrder.SubmitSalesOrderResponse.newBuilder().setOrderId(o.id).setOrderNumber(o.number).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_APPLY_FOR_SALES_ORDER_PAY_REQUEST_VALUE, CsOrder.ApplyForSalesOrderPayRequest::parseFrom, locked(c, (req, s) -> {
            Order o = c.order(s.requireLogin(), req.getOrderId());
            if (o.state != 1) {
                throw new ShopServer.Refusal(RET_ORDER_STATE, "订单不是待支付状态");
            }
            if (req.getPayMethod() != 1 && req.getPayMethod() != 2) {
                throw new ShopServer.Refusal(RET_INVALID, "不支持的支付方式");
            }
            o.payMethod = req.getPayMethod();
            return CsOrder.ApplyForSalesOrderPayResponse.newBuilder()
                    .setPayInfo(o.payMethod == 1 ? c.alipayInfo(o) : c.wechatInfo(o)).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_SALES_ORDER_LIST_REQUEST_VALUE, CsOrder.GetSalesOrderListRequest::parseFrom, locked(c, (req, s) -> {
            List<Order> orders = new ArrayList<>();
            for (Order o : c.orders(s.requireLogin())) {
                if (inTab(o.state, req.getTab())) {
                    orders.add(0, o); // 最新的在前
                }
            }
            int pageno = Math.max(1, req.getPageno());
            CsOrder.GetSalesOrderListResponse.Builder response = CsOrder.GetSalesOrderListResponse.newBuilder()
                    .setMore(orders.size() > pageno * CatalogueHandlers.PAGE_SIZE);
            for (Order o : CatalogueHandlers.page(orders, pageno)) {
                response.addOrders(salesOrder(o));
                StringBuilder urls = new StringBuilder();
                for (Line l : o.lines) {
                    urls.append(urls.length() == 0 ? "" : ",").append(c.imageUrl(CatalogueHandlers.findItem(c.mCatalogue, l.itemId)));
                }
                response.addOrderVsUrls(CsBase.PairIntStr.newBuilder().setV(urls.toString()));
            }
            return response.build();
        }));
        // 订单商品的状态随它所在的包裹: 先锁包裹再锁订单, 同 ParcelHandlers
        final ParcelHandlers parcels = ParcelHandlers.of(server);
        server.on(YssCSProtoMsgId.MSGID_NEW_SALES_ORDER_DETAIL_REQUEST_VALUE, CsOrder.NewSalesOrderDetailRequest::parseFrom, locked(parcels, locked(c, (req, s) -> {
            Order o = c.order(s.requireLogin(), req.getOrderId());
            CsOrder.NewSalesOrderDetailResponse.Builder response = CsOrder.NewSalesOrderDetailResponse.newBuilder()
                    .setOrder(salesOrder(o)).addAllShippings(o.shippings)
                    .setAddress(o.address);
            for (Line l : o.lines) {
                response.addOrderItems(c.orderItem(o, l).toBuilder().setPrompt(ORDER_STATES[o.state]));
            }
            return response.build();
        })));
        server.on(YssCSProtoMsgId.MSGID_CANCEL_SALES_ORDER_REQUEST_VALUE, CsOrder.CancelSalesOrderRequest::parseFrom, locked(parcels, locked(c, (req, s) -> {
            Order o = c.order(s.requireLogin(), req.getOrderId());
            if (o.state == 1) {
                o.state = 3;
            } else if (o.state == 4) {
                for (Line l : o.lines) {
                    if (c.parcel(o, l) != null) {
                        throw new ShopServer.Refusal(RET_ORDER_STATE, "订单商品已加入包裹, 不能取消");
                    }
                }
                o.state = 2; // 已支付的等待取消
            } else {
                throw new ShopServer.Refusal(RET_ORDER_STATE, "订单当前状态不能取消");
            }
            return CsOrder.CancelSalesOrderResponse.getDefaultInstance();
        })));
        server.on(YssCSProtoMsgId.MSGID_PLACE_ORDER_AGAIN_REQUEST_VALUE, CsCart.PlaceOrderAgainRequest::parseFrom, locked(c, (req, s) -> {
            int uin = s.requireLogin();
            for (Line l : c.order(uin, req.getOrderId()).lines) {
                c.add(uin, l.itemId, l.crowdId, l.qty, l.note, l.attrs, true);
            }
            return CsCart.PlaceOrderAgainResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_MY_RED_POINT_REQUEST_VALUE, CsUser.GetMyRedPointRequest::parseFrom, locked(c, (req, s) -> {
            int count = 0;
            for (Order o : c.orders(s.requireLogin())) {
                count += o.state == 1 ? 1 : 0;
            }
            return CsUser.GetMyRedPointResponse.newBuilder().setOrderCount(count).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_MATCH_SHIPPING_LIST_REQUEST_VALUE, CsItem.GetMatchShippingListRequest::parseFrom, locked(c, (req, s) ->
                CsItem.GetMatchShippingListResponse.newBuilder()
                        .addShippingMethods(c.directMethod(CatalogueHandlers.findItem(c.mCatalogue, req.getMatchitemid()))).build()));
        server.on(YssCSProtoMsgId.MSGID_GET_MATCH_SHIPPING_INFO_REQUEST_VALUE, CsItem.GetMatchShippingInfoRequest::parseFrom, locked(c, (req, s) -> {
            CsBase.ShippingMethod method = c.directMethod(CatalogueHandlers.findItem(c.mCatalogue, req.getMatchitemid()));
            JsonObject country = AddressHandlers.country(c.mCatalogue, "countryCode",
                    req.getCountrycode().isEmpty() ? AddressHandlers.REGION_COUNTRY : req.getCountrycode());
            return CsItem.GetMatchShippingInfoResponse.newBuilder().setTitle(method.getTitle()).setShippinginfo(method.getInfo())
                    .setCountryname(country == null ? req.getCountrycode() : country.get("countryName").getAsString()).build();
        }));
    }

    /** Runs the handler holding the state's lock, so tests may call into it from other threads. */
    static <Q> ShopServer.Handler<Q> locked(final Object lock, final ShopServer.Handler<Q> handler) {
        return (req, s) -> {
            synchronized (lock) {
                return handler.handle(req, s);
            }
        };
    }

    static void checkAddress(int addressId) throws ShopServer.Refusal {
        // 地址由地址管理维护, 这里只认 id > 0
        if (addressId <= 0) {
            throw new ShopServer.Refusal(RET_INVALID, "收货地址不存在");
        }
    }

    /** tab 0:全部 1:待支付 2:已支付 3:已取消 */
    static boolean inTab(int state, int tab) {
        switch (tab) {
            case 0:
                return true;
            case 1:
                return state == 1 || state == 2;
            case 2:
                return state >= 4 && state <= 7;
            case 3:
                return state == 3;
            default:
                return false;
        }
    }

    static CsOrder.SalesOrder salesOrder(Order o) {
        return CsOrder.SalesOrder.newBuilder().setOrderId(o.id).setOrderNumber(o.number).setGrandTotal(o.grandTotal)
                .setPayMethod(o.payMethod).setCreateTime(o.createTime).setShippingScheme(o.shippingScheme)
                .setIsCrowd(o.lines.get(0).crowdId != 0).setState(o.state).setPurchaseScheme(o.purchaseScheme).build();
    }

    List<Line> cart(int uin) {
        List<Line> cart = mCarts.get(uin);
        if (cart == null) {
            cart = new ArrayList<>();
            mCarts.put(uin, cart);
        }
        return cart;
    }

    List<Order> orders(int uin) {
        List<Order> orders = mOrders.get(uin);
        if (orders == null) {
            orders = new ArrayList<>();
            mOrders.put(uin, orders);
        }
        return orders;
    }

    Line line(int uin, long cartItemId) throws ShopServer.Refusal {
        for (Line l : cart(uin)) {
            if (l.id == cartItemId) {
                return l;
            }
        }
        throw new ShopServer.Refusal(RET_INVALID, "购物车中没有该商品");
    }

    Order order(int uin, long orderId) throws ShopServer.Refusal {
        for (Order o : orders(uin)) {
            if (o.id == orderId) {
                return o;
            }
        }
        throw new ShopServer.Refusal(RET_NO_ORDER, "订单不存在");
    }

    List<Line> selected(int uin) {
        List<Line> lines = new ArrayList<>();
        for (Line l : cart(uin)) {
            if (l.selected) {
                lines.add(l);
            }
        }
        return lines;
    }

    /** Adds qty of the item with these attrs to the matching line, or as a new selected line. */
    void add(int uin, long itemId, long crowdId, int qty, String note, List<CsBase.PairIntInt> attrs, boolean select) throws ShopServer.Refusal {
        JsonObject item = CatalogueHandlers.findItem(mCatalogue, itemId);
        List<CsBase.PairIntInt> sorted = new ArrayList<>(attrs);
        sorted.sort(Comparator.comparingInt(CsBase.PairIntInt::getK));
        for (CsBase.PairIntInt attr : sorted) {
            if (option(item, attr) == null) {
                throw new ShopServer.Refusal(RET_INVALID, "商品属性无效");
            }
        }
        Line line = null;
        for (Line l : cart(uin)) {
            if (l.itemId == itemId && l.crowdId == crowdId && l.attrs.equals(sorted)) {
                line = l;
            }
        }
        if (qty < 1) {
            throw new ShopServer.Refusal(RET_QTY, "购买数量无效");
        }
        if (line == null) {
            line = new Line();
            line.itemId = itemId;
            line.crowdId = crowdId;
            line.attrs = sorted;
            line.selected = true;
            line.qty = checkQty(item, qty);
            line.id = mNextLineId++;
            cart(uin).add(line);
        } else {
            line.qty = checkQty(item, line.qty + qty);
            line.selected |= select;
        }
        if (!note.isEmpty()) {
            line.note = note;
        }
    }

    int checkQty(JsonObject item, int qty) throws ShopServer.Refusal {
        if (qty < 1) {
            throw new ShopServer.Refusal(RET_QTY, "购买数量无效");
        }
        if (qty > maxQty(item)) {
            throw new ShopServer.Refusal(RET_QTY, "超过可购买数量");
        }
        return qty;
    }

    static int stock(JsonObject item) {
        return item.has("stock") ? item.get("stock").getAsInt() : MAX_QTY;
    }

    static int maxQty(JsonObject item) {
        return Math.max(1, Math.min(stock(item), MAX_QTY));
    }

    static int warehouseId(JsonObject item) {
        return item.has("warehouse") ? item.get("warehouse").getAsInt() : 1;
    }

    /** catalogue.json "warehouses": id, name, desc and the direct shipping fee of one parcel */
    static JsonObject warehouse(JsonObject c, int id) {
        for (JsonElement e : c.getAsJsonArray("warehouses")) {
            if (e.getAsJsonObject().get("warehouseId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("catalogue.json: no warehouse " + id);
    }

    /** The item's attr and chosen option, or null when the item has no such option. */
    static CsBase.ItemExtend option(JsonObject item, CsBase.PairIntInt attr) {
        if (!item.has("extends")) {
            return null;
        }
        for (JsonElement e : item.getAsJsonArray("extends")) {
            CsBase.ItemExtend extend = CatalogueHandlers.merge(e, CsBase.ItemExtend.newBuilder()).build();
            if (extend.getAttr().getAttrId() != attr.getK()) {
                continue;
            }
            for (CsBase.ItemExtendOption o : extend.getOptionsList()) {
                if (o.getOptionId() == attr.getV()) {
                    return CsBase.ItemExtend.newBuilder().setAttr(extend.getAttr()).addOptions(o).build();
                }
            }
        }
        return null;
    }

    static float price(JsonObject item) {
        return item.get("price").getAsFloat();
    }

    /** A line's unit price: a crowd's line costs the item's price at the crowd's discount for it. */
    float price(Line l) throws ShopServer.Refusal {
        float price = price(CatalogueHandlers.findItem(mCatalogue, l.itemId));
        return l.crowdId == 0 ? price : Math.round(price * CrowdCardHandlers.of(mServer).crowd(l.crowdId).items.get(l.itemId) * 100) / 100f;
    }

    static String imageUrl(JsonObject item) {
        if (item.has("imageUrl")) {
            return item.get("imageUrl").getAsString();
        }
        return item.has("images") && item.getAsJsonArray("images").size() > 0 ? item.getAsJsonArray("images").get(0).getAsString() : "";
    }

    static String merchantName(JsonObject c, JsonObject item) {
        JsonObject merchant = CatalogueHandlers.merchant(c, item);
        return merchant.has("title") ? merchant.get("title").getAsString() : merchant.get("name").getAsString();
    }

    /** 购买来源: 网店, 实体店, 否则商家 */
    static String buyfrom(JsonObject c, JsonObject item) {
        if (item.has("link")) {
            return item.getAsJsonObject("link").get("websiteName").getAsString();
        }
        if (item.has("place")) {
            return item.getAsJsonObject("place").get("placeName").getAsString();
        }
        return merchantName(c, item);
    }

    float total(List<Line> lines) throws ShopServer.Refusal {
        float total = 0;
        for (Line l : lines) {
            total += l.selected ? price(l) * l.qty : 0;
        }
        return total;
    }

    CsCart.SalesCartItem cartItem(Line l) throws ShopServer.Refusal {
        JsonObject item = CatalogueHandlers.findItem(mCatalogue, l.itemId);
        CsCart.SalesCartItem.Builder b = CsCart.SalesCartItem.newBuilder().setCartItemId(l.id).setItemId(l.itemId)
                .setWarehouseId(warehouseId(item)).setTitle(item.get("name").getAsString())
                .setSubtitle(item.has("title") ? item.get("title").getAsString() : item.get("name").getAsString())
                .setImageUrl(imageUrl(item)).setSeller(merchantName(mCatalogue, item)).setBuyfrom(buyfrom(mCatalogue, item))
                .setUnitPrice(price(l)).setQty(l.qty).setMinQtyAllow(1).setMaxQtyAllow(maxQty(item))
                .setStock(stock(item)).setNote(l.note).setIsSelected(l.selected).setCannotBuyit(stock(item) == 0)
                .setCrowdId(l.crowdId);
        for (CsBase.PairIntInt attr : l.attrs) {
            b.addExtends(option(item, attr));
        }
        return b.build();
    }

    /** One parcel per warehouse of the lines; the fee only for direct shipping (1). */
    List<CsOrder.SalesOrderShipping> shippings(List<Line> lines, int scheme) throws ShopServer.Refusal {
        Map<Integer, CsOrder.SalesOrderShipping> shippings = new LinkedHashMap<>();
        for (Line l : lines) {
            JsonObject warehouse = warehouse(mCatalogue, warehouseId(CatalogueHandlers.findItem(mCatalogue, l.itemId)));
            shippings.put(warehouse.get("warehouseId").getAsInt(), CsOrder.SalesOrderShipping.newBuilder()
                    .setShippingFee(scheme == 1 ? warehouse.get("fee").getAsFloat() : 0)
                    .setShippingMethod(scheme == 1 ? "直邮" : "合并发货")
                    .setWarehouseName(warehouse.get("name").getAsString()).build());
        }
        return new ArrayList<>(shippings.values());
    }

    Order submit(int uin, CsOrder.SubmitSalesOrderRequest req) throws ShopServer.Refusal {
        checkAddress(req.getAddressId());
        List<Line> lines = selected(uin);
        if (lines.isEmpty()) {
            throw new ShopServer.Refusal(RET_EMPTY, "没有选中的商品");
        }
        for (Line l : lines) {
            if (stock(CatalogueHandlers.findItem(mCatalogue, l.itemId)) == 0) {
                throw new ShopServer.Refusal(RET_SOLD_OUT, "选中的商品已售罄");
            }
        }
        Order o = new Order();
        o.id = mNextOrderId++;
        o.createTime = System.currentTimeMillis() / 1000;
        o.number = "SO" + new SimpleDateFormat("yyyyMMdd").format(new Date(o.createTime * 1000)) + o.id;
        o.state = 1;
        o.payMethod = req.getPayMethod();
        o.shippingScheme = req.getShippingScheme() == 2 ? 2 : 1;
        o.purchaseScheme = req.getPurchaseScheme();
        o.addressId = req.getAddressId();
        o.shippings.addAll(shippings(lines, o.shippingScheme));
        o.grandTotal = total(lines);
        for (CsOrder.SalesOrderShipping shipping : o.shippings) {
            o.grandTotal += shipping.getShippingFee();
        }
        for (Line l : lines) {
            o.lines.add(l.copy());
        }
        cart(uin).removeAll(lines);
        orders(uin).add(o);
        return o;
    }

    CsOrder.SalesOrderItem orderItem(Order o, Line l) throws ShopServer.Refusal {
        ParcelHandlers.Parcel x = parcel(o, l);
        JsonObject item = CatalogueHandlers.findItem(mCatalogue, l.itemId);
        StringBuilder label = new StringBuilder();
        for (CsBase.PairIntInt attr : l.attrs) {
            CsBase.ItemExtend extend = option(item, attr);
            label.append(label.length() == 0 ? "" : " ").append(extend.getAttr().getAttrName()).append(":")
                    .append(extend.getOptions(0).getOptionName());
        }
        CsOrder.SalesOrderItem.Builder b = CsOrder.SalesOrderItem.newBuilder().setOrderId(o.id).setOrderNumber(o.number)
                .setItemId(l.itemId).setTitle(item.get("name").getAsString()).setUrl(imageUrl(item))
                .setUnitPrice(price(l)).setQty(l.qty).setState(itemState(o, x)).setQtyPack(x == null ? 0 : l.qty)
                .setExtendLabel(label.toString())
                .setBuyfrom(buyfrom(mCatalogue, item)).setOrderMessage(l.note)
                .setKoreaOrder(l.koreaOrder).setMerchantMessage(l.merchantMessage);
        if (l.crowdId != 0) {
            b.setCrowd(CsCrowd.Crowd.newBuilder().setCrowdId(l.crowdId));
        }
        return b.build();
    }

    /** The parcel that holds a paid order's (4 到 6) line, or null. The caller holds the parcels' lock. */
    ParcelHandlers.Parcel parcel(Order o, Line l) {
        return o.state >= 4 && o.state <= 6 ? ParcelHandlers.of(mServer).parcelOf(l) : null;
    }

    /**
     * 订单商品的状态: 已支付订单的商品是 2, 加入包裹 x 后随包裹的状态是 5 已加入包裹, 6 待出库, 7 已发货;
     * 其他订单的商品同订单的状态.
     */
    static int itemState(Order o, ParcelHandlers.Parcel x) {
        return x != null ? 4 + x.state : o.state >= 4 && o.state <= 6 ? 2 : o.state;
    }

    String alipayInfo(Order o) {
        String info = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_PARTNER + "\"&out_trade_no=\"" + o.number
                + "\"&subject=\"订单" + o.number + "\"&body=\"" + o.lines.size() + "种商品\"&total_fee=\""
                + String.format("%.2f", o.grandTotal) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        return info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\"";
    }

    String wechatInfo(Order o) {
        String prepayId = "wx" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) + o.id;
        String nonce = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
        String info = "appid=" + WECHAT_APP_ID + "&partnerid=" + WECHAT_PARTNER_ID + "&prepayid=" + prepayId
                + "&noncestr=" + nonce + "&timestamp=" + System.currentTimeMillis() / 1000 + "&packageValue=Sign";
        return info + "&sign=" + md5(info).toUpperCase();
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 商品所在仓库的直邮方式 */
    CsBase.ShippingMethod directMethod(JsonObject item) {
        JsonObject warehouse = warehouse(mCatalogue, warehouseId(item));
        float fee = warehouse.get("fee").getAsFloat();
        return CsBase.ShippingMethod.newBuilder().setShippingMethodId(warehouse.get("warehouseId").getAsInt())
                .setTitle(warehouse.get("name").getAsString() + "直邮").setInfo(String.format("每个包裹运费 ¥%.2f", fee))
                .setFee(fee).build();
    }
}
