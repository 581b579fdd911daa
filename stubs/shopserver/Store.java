package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shop-server stand-in's memory: what the app sent (accounts, sessions, user fields, ...) and
 * the seeded catalogue read from catalogue.json beside this file.
 */
public class Store {

    public static class Account {
        public int uin;
        public int type;
        public String account;
        public String extra;
        /** md5 of the password, lower case, as the app sends it */
        public String password;
        /** 昵称; the user fields hold no nickname (field 1 is the avatar) */
        public String nickname;
        public final Map<Integer, String> fields = new HashMap<>();
    }

    private final SecureRandom mRandom = new SecureRandom();
    private int mNextUin = 10001;

    /** by account type and account name */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Account> accountsByUin = new HashMap<>();
    public final Map<Integer, String> sessions = new HashMap<>();
    /** the last verification code sent to an account */
    public final Map<String, String> verifyCodes = new HashMap<>();
    /** the seeded catalogue */
    public JsonObject catalogue;

    static Store seeded() throws IOException {
        Store store = new Store();
        try (Reader reader = new InputStreamReader(ShopServer.class.getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8)) {
            store.catalogue = new Gson().fromJson(reader, JsonObject.class);
        }
        return store;
    }

    static String key(int type, String account) {
        return type + ":" + account;
    }

    public synchronized Account find(int type, String account) {
        return accounts.get(key(type, account));
    }

    public synchronized Account addAccount(int type, String account, String extra, String password) {
        Account a = new Account();
        a.uin = mNextUin++;
        a.type = type;
        a.account = account;
        a.extra = extra;
        a.password = password;
        a.nickname = account;
        a.fields.put(12, Integer.toString(a.uin, 36).toUpperCase()); // 邀请码
        accounts.put(key(type, account), a);
        accountsByUin.put(a.uin, a);
        return a;
    }

    public synchronized String newSession(int uin) {
        String key = Long.toHexString(mRandom.nextLong());
        sessions.put(uin, key);
        return key;
    }

    /** The uin whose session this is, or 0. */
    public synchronized int sessionOwner(int uin, String sessionKey) {
        return uin != 0 && sessionKey.equals(sessions.get(uin)) ? uin : 0;
    }

    public synchronized String newVerifyCode(String account) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        verifyCodes.put(account, code);
        return code;
    }
}
