package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import cynonor.CsAddress;
import cynonor.CsMsgid.YssCSProtoMsgId;

/**
 * The shop-server stand-in's delivery addresses and region directory: the user's addresses (list,
 * paged search, add, edit with the default switch, delete), the countries of catalogue.json
 * "countries" and China's regions. The regions are read from the app's own asset
 * src/main/assets/address_type.txt ("code,parentCode,name", parent "0" at the top), so region ids
 * and codes are the ones the app resolves through AssetFileManager.
 */
public class AddressHandlers {
    static final int RET_INVALID = AccountHandlers.RET_INVALID;
    static final int RET_NO_ADDRESS = -61;
    static final int RET_NO_REGION = -62;
    /** countries and regions per page when the request names no size */
    static final int REGION_PAGE_SIZE = 20;
    static final String REGION_FILE = "src/main/assets/address_type.txt";
    /** the country whose regions the asset holds */
    static final String REGION_COUNTRY = "CN";
    static final String ROOT = "0";

    private static final Map<ShopServer, AddressHandlers> INSTANCES = Collections.synchronizedMap(new WeakHashMap<ShopServer, AddressHandlers>());

    /** 地区: 编码, 上级编码, 名称 */
    static class Region {
        String code;
        String parent;
        String name;
    }

    private final JsonObject mCatalogue;
    /** by code, in file order */
    private final Map<String, Region> mRegions;
    /** by uin, oldest first */
    private final Map<Integer, List<CsAddress.CustomerAddress>> mAddresses = new HashMap<>();
    private int mNextAddressId = 1;

    private AddressHandlers(JsonObject catalogue, Map<String, Region> regions) {
        mCatalogue = catalogue;
        mRegions = regions;
    }

    /** The address state of a server, for tests. */
    public static AddressHandlers of(ShopServer server) {
        return INSTANCES.get(server);
    }

    /** The user's address with this id; refused when the user has none such. */
    static CsAddress.CustomerAddress check(ShopServer server, int uin, int addressId) throws ShopServer.Refusal {
        AddressHandlers a = of(server);
        synchronized (a) {
            return a.address(uin, addressId);
        }
    }

    /** The user's default address, or null. */
    static CsAddress.CustomerAddress defaultAddress(ShopServer server, int uin) {
        AddressHandlers a = of(server);
        synchronized (a) {
            for (CsAddress.CustomerAddress address : a.addresses(uin)) {
                if (address.getIsDefault()) {
                    return address;
                }
            }
            return null;
        }
    }

    /** Puts a certified ID card on the user's addresses whose receiver has this name. */
    static void certify(ShopServer server, int uin, String name, String idCard, String front, String back) {
        AddressHandlers a = of(server);
        synchronized (a) {
            List<CsAddress.CustomerAddress> list = a.addresses(uin);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().equals(name)) {
                    list.set(i, list.get(i).toBuilder().setIdCard(idCard).setIdcardfrontimage(front)
                            .setIdcardbackimage(back).build());
                }
            }
        }
    }

    /** 18 位 (最后一位可为 X) 或 15 位 */
    static boolean isIdCard(String number) {
        return number.matches("\\d{17}[\\dX]|\\d{15}");
    }

    static void register(final ShopServer server) throws IOException {
        final AddressHandlers a = new AddressHandlers(server.store.catalogue, readRegions(regionFile()));
        INSTANCES.put(server, a);
        server.on(YssCSProtoMsgId.MSGID_GET_CUSTOMER_ADDRESS_LIST_REQUEST_VALUE, CsAddress.GetCustomerAddressListRequest::parseFrom, CartHandlers.locked(a, (req, s) ->
                CsAddress.GetCustomerAddressListResponse.newBuilder().addAllAddresses(a.sorted(s.requireLogin(), "")).build()));
        server.on(YssCSProtoMsgId.MSGID_GET_CUSTOMER_ADDRESS_LIST_EX_REQUEST_VALUE, CsAddress.GetCustomerAddressListExRequest::parseFrom, CartHandlers.locked(a, (req, s) -> {
            List<CsAddress.CustomerAddress> addresses = a.sorted(s.requireLogin(), req.getKey().trim());
            int page = Math.max(1, req.getPageNum());
            return CsAddress.GetCustomerAddressListExResponse.newBuilder().addAllAddresses(CatalogueHandlers.page(addresses, page))
                    .setMore(addresses.size() > page * CatalogueHandlers.PAGE_SIZE).setCount(addresses.size()).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_ADD_CUSTOMER_ADDRESS_REQUEST_VALUE, CsAddress.AddCustomerAddressRequest::parseFrom, CartHandlers.locked(a, (req, s) -> {
            List<CsAddress.CustomerAddress> list = a.addresses(s.requireLogin());
            CsAddress.CustomerAddress.Builder address = a.normalized(req.getAddress()).setAddressId(a.mNextAddressId++);
            // 第一个地址是默认地址
            address.setIsDefault(list.isEmpty() || address.getIsDefault());
            if (address.getIsDefault()) {
                clearDefault(list);
            }
            list.add(address.build());
            return CsAddress.AddCustomerAddressResponse.newBuilder().setAddressId(address.getAddressId()).build();
        }));
        server.on(YssCSProtoMsgId.MSGID_EDIT_CUSTOMER_ADDRESS_REQUEST_VALUE, CsAddress.EditCustomerAddressRequest::parseFrom, CartHandlers.locked(a, (req, s) -> {
            int uin = s.requireLogin();
            int index = a.addresses(uin).indexOf(a.address(uin, req.getAddress().getAddressId()));
            CsAddress.CustomerAddress address = a.normalized(req.getAddress()).build();
            if (address.getIsDefault()) {
                clearDefault(a.addresses(uin));
            }
            a.addresses(uin).set(index, address);
            return CsAddress.EditCustomerAddressResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_DEL_CUSTOMER_ADDRESS_REQUEST_VALUE, CsAddress.DelCustomerAddressRequest::parseFrom, CartHandlers.locked(a, (req, s) -> {
            int uin = s.requireLogin();
            List<CsAddress.CustomerAddress> list = a.addresses(uin);
            CsAddress.CustomerAddress address = a.address(uin, req.getAddressId());
            list.remove(address);
            if (address.getIsDefault() && !list.isEmpty()) {
                list.set(0, list.get(0).toBuilder().setIsDefault(true).build());
            }
            return CsAddress.DelCustomerAddressResponse.getDefaultInstance();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_COUNTRY_LIST_REQUEST_VALUE, CsAddress.GetCountryListRequest::parseFrom, CartHandlers.locked(a, (req, s) -> {
            List<CsAddress.DirectoryCountryInfo> countries = new ArrayList<>();
            for (JsonElement e : a.mCatalogue.getAsJsonArray("countries")) {
                countries.add(CatalogueHandlers.merge(e, CsAddress.DirectoryCountryInfo.newBuilder()).build());
            }
            CsAddress.GetCountryListResponse.Builder response = CsAddress.GetCountryListResponse.newBuilder()
                    .addAllCountryInfoList(page(countries, req.getPage(), req.getNum()))
                    .setDrop(more(countries, req.getPage(), req.getNum()) ? "more" : "");
            CsAddress.DirectoryCountryInfo current = a.country(req.getCountryCode());
            if (current != null) {
                response.setCurrentCountryCode(current.getCountryCode()).setCurrentCountryName(current.getCountryName());
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_REGION_LIST_REQUEST_VALUE, CsAddress.GetRegionListRequest::parseFrom, CartHandlers.locked(a, (req, s) -> {
            if (a.country(req.getCountryCode()) == null) {
                throw new ShopServer.Refusal(RET_NO_REGION, "国家不存在");
            }
            List<CsAddress.DirectoryRegionInfo> regions = REGION_COUNTRY.equals(req.getCountryCode())
                    ? a.children(ROOT) : new ArrayList<CsAddress.DirectoryRegionInfo>();
            CsAddress.GetRegionListResponse.Builder response = CsAddress.GetRegionListResponse.newBuilder()
                    .addAllRegionInfoList(page(regions, req.getPage(), req.getNum()))
                    .setDrop(more(regions, req.getPage(), req.getNum()) ? "more" : "");
            Region current = a.mRegions.get(req.getRegionId());
            if (current != null) {
                response.setCurrentRegionId(current.code).setCurrentRegionName(current.name);
            }
            return response.build();
        }));
        server.on(YssCSProtoMsgId.MSGID_GET_REGION_LIST_BY_REGION_REQUEST_VALUE, CsAddress.GetRegionListByRegionRequest::parseFrom, CartHandlers.locked(a, (req, s) -> {
            if (!a.mRegions.containsKey(req.getParentId())) {
                throw new ShopServer.Refusal(RET_NO_REGION, "地区不存在");
            }
            List<CsAddress.DirectoryRegionInfo> regions = a.children(req.getParentId());
            CsAddress.GetRegionListByRegionResponse.Builder response = CsAddress.GetRegionListByRegionResponse.newBuilder()
                    .addAllRegionInfoList(page(regions, req.getPage(), req.getNum()))
                    .setDrop(more(regions, req.getPage(), req.getNum()) ? "more" : "");
            Region current = a.mRegions.get(req.getRegionId());
            if (current != null) {
                response.setCurrentRegionId(current.code).setCurrentRegionName(current.name);
            }
            return response.build();
        }));
    }

    List<CsAddress.CustomerAddress> addresses(int uin) {
        List<CsAddress.CustomerAddress> list = mAddresses.get(uin);
        if (list == null) {
            list = new ArrayList<>();
            mAddresses.put(uin, list);
        }
        return list;
    }

    CsAddress.CustomerAddress address(int uin, int addressId) throws ShopServer.Refusal {
        for (CsAddress.CustomerAddress address : addresses(uin)) {
            if (address.getAddressId() == addressId) {
                return address;
            }
        }
        throw new ShopServer.Refusal(RET_NO_ADDRESS, "收货地址不存在");
    }

    /** The default address first, then oldest first; key, when given, must be in the name, phone or address. */
    List<CsAddress.CustomerAddress> sorted(int uin, String key) {
        List<CsAddress.CustomerAddress> sorted = new ArrayList<>();
        for (CsAddress.CustomerAddress address : addresses(uin)) {
            if (key.isEmpty() || address.getName().contains(key) || address.getPhone().contains(key)
                    || address.getStreet().contains(key) || address.getFullRegionName().contains(key)) {
                sorted.add(address.getIsDefault() ? 0 : sorted.size(), address);
            }
        }
        return sorted;
    }

    static void clearDefault(List<CsAddress.CustomerAddress> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsDefault()) {
                list.set(i, list.get(i).toBuilder().setIsDefault(false).build());
            }
        }
    }

    /** The address as the app sent it, checked, with its country and region filled in from the directory. */
    CsAddress.CustomerAddress.Builder normalized(CsAddress.CustomerAddress in) throws ShopServer.Refusal {
        CsAddress.CustomerAddress.Builder b = in.toBuilder().setName(in.getName().trim()).setPhone(in.getPhone().trim())
                .setStreet(in.getStreet().trim()).setIdCard(in.getIdCard().trim().toUpperCase());
        if (b.getName().isEmpty()) {
            throw new ShopServer.Refusal(RET_INVALID, "收货人姓名不能为空");
        }
        if (b.getPhone().isEmpty()) {
            throw new ShopServer.Refusal(RET_INVALID, "联系电话不能为空");
        }
        if (b.getStreet().isEmpty()) {
            throw new ShopServer.Refusal(RET_INVALID, "详细地址不能为空");
        }
        if (!b.getIdCard().isEmpty() && !isIdCard(b.getIdCard())) {
            throw new ShopServer.Refusal(RET_INVALID, "身份证号码格式不正确");
        }
        if (b.getCountryCode().isEmpty()) {
            b.setCountryCode(REGION_COUNTRY);
        }
        if (country(b.getCountryCode()) == null) {
            throw new ShopServer.Refusal(RET_NO_REGION, "国家不存在");
        }
        if (!b.getRegion().isEmpty()) {
            Region region = mRegions.get(b.getRegion());
            if (region == null || !REGION_COUNTRY.equals(b.getCountryCode())) {
                throw new ShopServer.Refusal(RET_NO_REGION, "地区不存在");
            }
            b.setRegionId(Integer.parseInt(region.code)).setFullRegionName(fullName(region));
        }
        return b;
    }

    CsAddress.DirectoryCountryInfo country(String code) {
        JsonObject country = country(mCatalogue, "countryCode", code);
        return country == null ? null : CatalogueHandlers.merge(country, CsAddress.DirectoryCountryInfo.newBuilder()).build();
    }

    /** The catalogue.json country whose field (countryCode, dialCode) has the value, or null. */
    static JsonObject country(JsonObject catalogue, String field, String value) {
        for (JsonElement e : catalogue.getAsJsonArray("countries")) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 从顶级开始的完整地区名, 如 "广东省深圳市南山区" */
    String fullName(Region region) {
        StringBuilder name = new StringBuilder();
        for (Region r = region; r != null; r = mRegions.get(r.parent)) {
            name.insert(0, r.name);
        }
        return name.toString();
    }

    List<CsAddress.DirectoryRegionInfo> children(String parent) {
        List<CsAddress.DirectoryRegionInfo> children = new ArrayList<>();
        for (Region r : mRegions.values()) {
            if (r.parent.equals(parent)) {
                children.add(CsAddress.DirectoryRegionInfo.newBuilder().setRegionId(r.code).setRegionCode(r.code)
                        .setRegionName(r.name).setParentId(r.parent).build());
            }
        }
        return children;
    }

    /** Page page (from 1) of num entries, REGION_PAGE_SIZE when num is not given. */
    static <T> List<T> page(List<T> list, int page, int num) {
        int size = num > 0 ? num : REGION_PAGE_SIZE;
        int from = Math.min(list.size(), (Math.max(1, page) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    static boolean more(List<?> list, int page, int num) {
        return list.size() > Math.max(1, page) * (num > 0 ? num : REGION_PAGE_SIZE);
    }

    /** The app's region asset: relative to the working directory, else above where catalogue.json was loaded from. */
    static Path regionFile() throws IOException {
        Path file = Paths.get(REGION_FILE);
        URL catalogue = ShopServer.class.getResource("catalogue.json");
        if (Files.exists(file) || catalogue == null || !"file".equals(catalogue.getProtocol())) {
            return file;
        }
        try {
            for (Path dir = Paths.get(catalogue.toURI()).getParent(); dir != null; dir = dir.getParent()) {
                if (Files.exists(dir.resolve(REGION_FILE))) {
                    return dir.resolve(REGION_FILE);
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return file;
    }

    /** "code,parentCode,name" lines; blank lines and lines starting with # are skipped. */
    static Map<String, Region> readRegions(Path file) throws IOException {
        Map<String, Region> regions = new LinkedHashMap<>();
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                if (line.trim().isEmpty() || line.trim().startsWith("#") || parts.length < 3) {
                    continue;
                }
                Region region = new Region();
                region.code = parts[0].trim();
                region.parent = parts[1].trim();
                region.name = parts[2].trim();
                regions.put(region.code, region);
            }
        }
        return regions;
    }
}
