package shopserver;

import com.google.gson.JsonObject;
import cynonor.CsBase;
import cynonor.CsLogin;
import cynonor.CsMsgid.YssCSProtoMsgId;
import cynonor.CsUser;

/**
 * The shop-server stand-in's accounts: login, third-party login, the account operations
 * (1 send a code, 2 register, 3 mail a password reset, 4 change password, 5 bind a third-party
 * account, 6 bind a phone, 9 reset a password by code) and the user's own fields.
 */
class AccountHandlers {
    static final int RET_INVALID = -2;
    static final int RET_REGISTERED = -21;
    static final int RET_NO_ACCOUNT = -22;
    static final int RET_WRONG_PASSWORD = -23;
    static final int RET_BAD_CODE = -28;

    static void register(final ShopServer server) {
        final Store store = server.store;
        server.on(YssCSProtoMsgId.MSGID_LOGIN_REQUEST_VALUE, CsLogin.LoginRequest::parseFrom, (req, s) -> {
            Store.Account a = existing(store, req.getAccountType(), req.getAccount());
            if (!a.password.equals(req.getPassword())) {
                throw new ShopServer.Refusal(RET_WRONG_PASSWORD, "密码错误");
            }
            return CsLogin.LoginResponse.newBuilder().setUin(a.uin).setSessionKey(store.newSession(a.uin))
                    .setTicket(Long.toHexString(a.uin * 31L)).setH5Ticket(Long.toHexString(a.uin * 37L)).build();
        });
        server.on(YssCSProtoMsgId.MSGID_THIRD_LOGIN_REQUEST_VALUE, CsLogin.ThirdLoginRequest::parseFrom, (req, s) -> {
            Store.Account a = store.find(100 + req.getPlatform(), req.getOpenid());
            if (a == null) {
                throw new ShopServer.Refusal(RET_NO_ACCOUNT, "第三方账号未绑定");
            }
            return CsLogin.ThirdLoginResponse.newBuilder().setUin(a.uin).setSessionKey(store.newSession(a.uin))
                    .setTicket(Long.toHexString(a.uin * 31L)).setH5Ticket(Long.toHexString(a.uin * 37L)).build();
        });
        server.on(YssCSProtoMsgId.MSGID_ACCOUNT_REQUEST_VALUE, CsLogin.AccountRequest::parseFrom, (req, s) -> {
            if (req.getAccount().isEmpty()) {
                throw new ShopServer.Refusal(RET_INVALID, "无效参数");
            }
            Store.Account a = store.find(req.getAccountType(), req.getAccount());
            switch (req.getOperacode()) {
                case 1: // reserve 1: for registering, 2: for a password reset, 3: for binding a phone
                    if (("1".equals(req.getReserve()) || "3".equals(req.getReserve())) && a != null) {
                        throw new ShopServer.Refusal(RET_REGISTERED, "账号已经被注册");
                    }
                    store.newVerifyCode(req.getAccount());
                    break;
                case 2:
                    if (a != null) {
                        throw new ShopServer.Refusal(RET_REGISTERED, "账号已经被注册");
                    }
                    if (req.getPassword().isEmpty()) {
                        throw new ShopServer.Refusal(RET_INVALID, "无效参数");
                    }
                    if (req.getAccountType() == CsLogin.AccountType.ACCOUNT_TYPE_PHONE_VALUE) {
                        checkCode(store, req);
                    }
                    store.addAccount(req.getAccountType(), req.getAccount(), req.getAccountExtra(), req.getPassword());
                    break;
                case 3:
                    existing(store, req.getAccountType(), req.getAccount());
                    break;
                case 4:
                    a = existing(store, req.getAccountType(), req.getAccount());
                    if (!a.password.equals(req.getPassword())) {
                        throw new ShopServer.Refusal(RET_WRONG_PASSWORD, "密码错误");
                    }
                    a.password = req.getReserve();
                    break;
                case 5:
                    a = existing(store, req.getAccountType(), req.getAccount());
                    if (!a.password.equals(req.getPassword())) {
                        throw new ShopServer.Refusal(RET_WRONG_PASSWORD, "密码错误");
                    }
                    synchronized (store) {
                        store.accounts.put(Store.key(100 + req.getThird().getPlatform(), req.getThird().getOpenid()), a);
                    }
                    break;
                case 6: // bind a phone to the logged-in account
                    Store.Account me = store.accountsByUin.get(s.requireLogin());
                    if (a != null) {
                        throw new ShopServer.Refusal(RET_REGISTERED, "账号已经被注册");
                    }
                    checkCode(store, req);
                    me.fields.put(8, req.getAccount());
                    me.fields.put(18, req.getAccount());
                    break;
                case 9:
                    a = existing(store, req.getAccountType(), req.getAccount());
                    checkCode(store, req);
                    a.password = req.getPassword();
                    break;
                default:
                    throw new ShopServer.Refusal(RET_INVALID, "无效参数");
            }
            return CsLogin.AccountResponse.getDefaultInstance();
        });
        server.on(YssCSProtoMsgId.MSGID_GET_SIMPLE_USER_INFO_REQUEST_VALUE, CsUser.GetSimpleUserInfoRequest::parseFrom, (req, s) -> {
            Store.Account a = store.accountsByUin.get(req.getAuthor());
            if (a == null) {
                throw new ShopServer.Refusal(RET_NO_ACCOUNT, "用户不存在");
            }
            CsBase.UserInfo.Builder user = CsBase.UserInfo.newBuilder().setUin(a.uin)
                    .setNickname(a.nickname).setAvatar(a.fields.getOrDefault(1, ""));
            // A phone account's extra is its dialing code; the app wants the country's code.
            JsonObject country = AddressHandlers.country(store.catalogue, "dialCode", a.extra == null ? "" : a.extra);
            return CsUser.GetSimpleUserInfoResponse.newBuilder().setUser(user)
                    .setCountryCode(country == null ? "" : country.get("countryCode").getAsString())
                    .setCountryname(country == null ? "" : country.get("countryName").getAsString()).build();
        });
        server.on(YssCSProtoMsgId.MSGID_GET_USER_INFO_FIELD_REQUEST_VALUE, CsUser.GetUserInfoFieldRequest::parseFrom, (req, s) -> {
            Store.Account a = store.accountsByUin.get(s.requireLogin());
            CsUser.GetUserInfoFieldResponse.Builder response = CsUser.GetUserInfoFieldResponse.newBuilder();
            for (int field : req.getFieldsList()) { // 没设过的字段答空值
                response.addFields(CsUser.UserInfoField.newBuilder().setFieldType(field).setFieldValue(a.fields.getOrDefault(field, "")));
            }
            return response.build();
        });
        server.on(YssCSProtoMsgId.MSGID_SET_USER_INFO_FIELD_REQUEST_VALUE, CsUser.SetUserInfoFieldRequest::parseFrom, (req, s) -> {
            Store.Account a = store.accountsByUin.get(s.requireLogin());
            for (CsUser.UserInfoField field : req.getFieldsList()) {
                a.fields.put(field.getFieldType(), field.getFieldValue());
            }
            return CsUser.SetUserInfoFieldResponse.getDefaultInstance();
        });
    }

    private static Store.Account existing(Store store, int type, String account) throws ShopServer.Refusal {
        Store.Account a = store.find(type, account);
        if (a == null) {
            throw new ShopServer.Refusal(RET_NO_ACCOUNT, "账号不存在");
        }
        return a;
    }

    private static void checkCode(Store store, CsLogin.AccountRequest req) throws ShopServer.Refusal {
        String code = store.verifyCodes.get(req.getAccount());
        if (code == null || !code.equals(req.getVerifyCode())) {
            throw new ShopServer.Refusal(RET_BAD_CODE, "验证码无效");
        }
        store.verifyCodes.remove(req.getAccount());
    }
}
