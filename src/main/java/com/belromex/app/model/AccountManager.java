/*
 * Holds the signed-in user's session, profile and counters in one process-wide instance that
 * network callbacks write into. A password or third-party login posts a request through NetEngine,
 * and success goes to saveSeesion. saveSeesion persists uin, tickets and session key with SPUtils,
 * then getSession reads them back, sets isLogin and starts the album, order-count, counter and
 * profile fetches. Results land in public fields and are announced through EventBus BusEvents,
 * while logout clears the fields and the persisted session. bindThirdPlatform relies on
 * loginByThirdPlatform having first stored the platform, openid and token.
 */
package com.belromex.app.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belromex.app.base.SysApplication;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.ThirdAccountBindActivity;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.CommonUtils;
import com.belromex.app.utils.MD5Util;
import com.belromex.app.utils.SPUtils;
import com.socks.library.KLog;

import de.greenrobot.event.EventBus;

import cynonor.CsBase;
import cynonor.CsLogin;
import cynonor.CsPush;
import cynonor.CsUser;

/**
 * Most state lives in mutable public fields that are read and written from request callbacks, so
 * readers see whatever the latest response left there.
 */
public class AccountManager {
    private final static String TAG = AccountManager.class.getSimpleName();

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static AccountManager ourInstance = new AccountManager();

    /**
     * Platform codes accepted by loginByThirdPlatform; the same numbers are sent to the server
     * unchanged.
     */
    public static final int THIRD_PLATFROM_WX = 1;
    public static final int THIRD_PLATFROM_QQ = 2;
    public static final int THIRD_PLATFROM_WB = 3;

    /**
     * Set from the simple-user-info response in getUserinfo; it stays null until that request
     * succeeds.
     */
    public CsBase.UserInfo userInfo;

    public String mInviteKey;

    public String mH5Ticket;
    public int mMemberGroup;
    public String emailStr = "";
    public String avater = "";
    public String nikename = "";
    public String mMobile = "";
    public int mGender;
    public String mRegion;
    public String mIntro;

    /**
     * Query-string suffix built in getSession; for example, uin 1001 and h5 ticket "abc" give
     * "&uin=1001&ticket=abc". logout resets it to empty.
     */
    public String H5head;
    public String mTicket;
    /**
     * Defaults used before another region is chosen; userNumber is sent as the account extra for
     * logins whose type is not 1.
     */
    public String userCountry = "中国大陆";
    public String userNumber = "86";
    public String mCountryCode;
    public int mRegionId;
    public int mUin;
    public String mSessionKey;
    /**
     * Account string of the last password login; saveSeesion persists it, and changePassWord
     * reloads it from preferences when it is null.
     */
    private String mAccountNumber;
    /**
     * Static flag set true only by getSession once all four persisted session values are present,
     * and cleared by logout.
     */
    public static boolean isLogin = false;

    /**
     * Filled by getUserCount from counter types 1 to 5 in the order the fields appear; logout
     * zeroes them.
     */
    public int albumCount;
    public int itemCount;
    public int likeCount;
    public int followingShopCount;
    public int followingAlbumCount;


    /**
     * Third-party credentials stored by loginByThirdPlatform when it is given an activity, so
     * bindThirdPlatform can send them later.
     */
    public String openid = "";
    public String token = "";
    public String WX_refresh_token = "";
    public String thridUserIcon = "";
    public String thridNickname = "";
    public int thirdPlatfrom = 0;

    public boolean needBind = false;

    private AccountManager() {

    }

    public static AccountManager getInstance() {
        return ourInstance;
    }

    /**
     * Binding kinds for bindThirdPlatform, mapped to server account types 2 and 1 respectively.
     */
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_EMAIL = 5;

    /**
     * Account type of the latest login; saveSeesion persists it as "user_account_type" for
     * changePassWord.
     */
    public int type;

    /**
     * Records the login type and builds a request carrying the lower-case MD5 of the password and
     * the shared random key. On success it hands uin, session key and tickets to saveSeesion, then
     * asks FeedManager for feed page 0. On failure it only posts BusEvent 13.
     */
    public void login(CsLogin.AccountType accountType, final String account, final String password, final String accountExtra, final Context context) {
        SPUtils.put(context, "login_type", accountType.getNumber());
        type = accountType.getNumber();
        CsLogin.LoginRequest.Builder builder = CsLogin.LoginRequest.newBuilder();
        // Type 1 logins keep the account as emailStr and store it in the "accountShare"
        // preferences; other types send userNumber as the account extra instead.
        if (type == 1) {
            emailStr = account;
            SharedPreferences split = context.getSharedPreferences("accountShare",
                    Context.MODE_PRIVATE);
            // commit writes synchronously, so the email is stored before the request is posted.
            split.edit().putString("emailStr", emailStr).commit();
        } else {
            if (null != AccountManager.getInstance().userNumber) {
                builder.setAccountExtra(AccountManager.getInstance().userNumber);
            }
        }
        builder.setAccountType(accountType.getNumber());
        mAccountNumber = account;
        builder.setAccount(account);
        // If hashing throws, the trace is printed and the request is still posted without a
        // password.
        try {
            builder.setPassword(MD5Util.getMD5(password).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared while the new login is in flight; saveSeesion followed by getSession sets it
        // again from the stored value.
        mSessionKey = null;
        builder.setRandomKey(NetEngine.sRandomKey);
        NetEngine.postRequest(builder, new INetEngineListener<CsLogin.LoginResponse>() {
            @Override
            public void onSuccess(CsLogin.LoginResponse response) {
                // The plain password is passed on so that saveSeesion can store a salted hash of
                // it.
                saveSeesion(response.getUin(), response.getSessionKey(), response.getTicket(), response.getH5Ticket(),
                        password, accountExtra, context);
                FeedManager.getInstance().getFeedList(0);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                EventBus.getDefault().post(new BusEvent(13, null));
            }
        });
    }


    /**
     * Requests counter types 1 to 5 for the current uin. Counters missing from the response keep
     * their previous values, and BusEvent 12 is posted after the loop even when the list is empty.
     * Failures are ignored.
     */
    public void getUserCount() {
        CsUser.GetMyCounterRequest.Builder builder = CsUser.GetMyCounterRequest.newBuilder();
        builder.setAuthor(AccountManager.getInstance().mUin);
        builder.addTypes(1);
        builder.addTypes(2);
        builder.addTypes(3);
        builder.addTypes(4);
        builder.addTypes(5);
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetMyCounterResponse>() {
            @Override
            public void onSuccess(CsUser.GetMyCounterResponse response) {
                for (CsUser.Counter count : response.getCountersList()) {
                    switch (count.getCounterType()) {
                        case 1:
                            AccountManager.getInstance().albumCount = count.getCounterValue();
                            break;
                        case 2:
                            AccountManager.getInstance().itemCount = count.getCounterValue();
                            break;
                        case 3:
                            AccountManager.getInstance().likeCount = count.getCounterValue();
                            break;
                        case 4:
                            AccountManager.getInstance().followingShopCount = count.getCounterValue();
                            break;
                        case 5:
                            AccountManager.getInstance().followingAlbumCount = count.getCounterValue();
                            break;

                    }
                }
                EventBus.getDefault().post(new BusEvent(12, null));
            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }

    /**
     * 获取自己的个人信息
     */
    public void getUserinfo() {
        // Posts two independent requests, the simple profile and the field-12 value, and then
        // calls getExtraInfo. Their completion order is not fixed, and only the profile callback
        // posts BusEvent 10, so mInviteKey may still be unset when that event arrives.
        CsUser.GetSimpleUserInfoRequest.Builder builder = CsUser.GetSimpleUserInfoRequest.newBuilder();
        builder.setAuthor(AccountManager.getInstance().mUin).setType(1);
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetSimpleUserInfoResponse>() {
            @Override
            public void onSuccess(CsUser.GetSimpleUserInfoResponse response) {
                avater = response.getUser().getAvatar();
                nikename = response.getUser().getNickname();
                mGender = response.getUser().getGender();
                mRegion = response.getUser().getRegion();
                mMemberGroup = response.getUser().getMemberGroup();
                mIntro = response.getUser().getIntro();
                // The whole user object is kept as well, so userInfo and the separate fields above
                // come from the same response.
                AccountManager.getInstance().userInfo =  response.getUser();
                mRegionId = response.getRegionId();
                mCountryCode = response.getCountryCode();
                EventBus.getDefault().post(new BusEvent(10, null));
            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
        CsUser.GetUserInfoFieldRequest.Builder buider = CsUser.GetUserInfoFieldRequest.newBuilder();
        buider.addFields(12);
        NetEngine.postRequest(buider, new INetEngineListener<CsUser.GetUserInfoFieldResponse>() {
            @Override
            public void onSuccess(CsUser.GetUserInfoFieldResponse response) {
                // Only the first returned field is read, and it is stored only when its type is
                // 12.
                CsUser.UserInfoField fields = response.getFields(0);
                int fieldType = fields.getFieldType();
                if (12 == fieldType) {
                    mInviteKey = fields.getFieldValue();
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
        // Runs right after both requests are posted, not after their responses arrive.
        getExtraInfo();
    }


    /**
     * Asks for fields 3, 8 and 18. Each returned field of type 3 overwrites emailStr and each of
     * type 18 overwrites mMobile, while any other type is skipped. Nothing is posted on success or
     * failure.
     */
    public void getExtraInfo() {
        CsUser.GetUserInfoFieldRequest.Builder builder = CsUser.GetUserInfoFieldRequest.newBuilder();
        builder.addFields(3);
        builder.addFields(8);
        builder.addFields(18);
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetUserInfoFieldResponse>() {
            @Override
            public void onSuccess(CsUser.GetUserInfoFieldResponse response) {
                KLog.i("response" + response.toString());
                for (CsUser.UserInfoField count : response.getFieldsList()) {
                    switch (count.getFieldType()) {
                        case 3:
                            emailStr = count.getFieldValue();
                            break;
                        case 18:
                            mMobile = count.getFieldValue();
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }

    /**
     * 判断用户是否登陆，如果没有登陆则跳转到登陆Activity
     */
    public boolean isUserLogin(Context mContext) {
        // Returns true only when a context is given and isLogin is set. With a context and no
        // login it opens LoginActivity in a new task and returns false. With a null context it
        // returns false without navigating.
        if (mContext != null) {
            if (!AccountManager.isLogin) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the in-memory session, counter and profile fields, resets AlbumManager and
     * RedPointCountManager, wipes the persisted session and posts BusEvent 11. emailStr, mMobile
     * and the third-party fields are left unchanged.
     */
    public void logout(Context context) {
        isLogin = false;
        mUin = 0;
        mTicket = "";
        mH5Ticket = "";
        mSessionKey = null;
        albumCount = 0;
        itemCount = 0;
        likeCount = 0;
        followingShopCount = 0;
        followingAlbumCount = 0;
        avater = "";
        nikename = "";
        mIntro = "";
        H5head = "";
        AlbumManager.getInstance().logout();
        RedPointCountManager.Logout();
        // The context is cast to Activity, so callers must pass an Activity here or a
        // ClassCastException is thrown.
        cleanCache((Activity) context);
        EventBus.getDefault().post(new BusEvent(11, null));
    }

    /**
     * 第三方平台登录
     *
     * @param platfrom (1-微信,2- QQ, 3-微博)
     */
    public void loginByThirdPlatform(final int platfrom, String token, String openid, final Activity activity) {
        // Codes outside 1 to 3 return before any state changes or any request is sent.
        if (platfrom > 3 || platfrom < 1) {
            return;
        }
        // Credentials are stored only when an activity is given; the retry from bindThirdPlatform
        // passes null, so the stored values are kept as they are.
        if (activity != null) {
            getInstance().thirdPlatfrom = platfrom;
            getInstance().openid = openid;
            getInstance().token = token;
        }
        CsLogin.ThirdLoginRequest.Builder builder = CsLogin.ThirdLoginRequest.newBuilder();
        // Each case sends the same number it matched; for example, code 2 sends platform 2.
        switch (platfrom) {
            case THIRD_PLATFROM_WX: {
                builder.setPlatform(1);
            }
            break;
            case THIRD_PLATFROM_QQ: {
                builder.setPlatform(2);
            }
            break;
            case THIRD_PLATFROM_WB: {
                builder.setPlatform(3);
            }
            break;
        }
        builder.setOpenid(openid);
        builder.setToken(token);
        builder.setRandomKey(NetEngine.sRandomKey);
        NetEngine.postRequest(builder, new INetEngineListener<CsLogin.ThirdLoginResponse>() {
            @Override
            public void onSuccess(CsLogin.ThirdLoginResponse response) {
                Log.i(TAG, response.toString());
                // A null password and extra mean saveSeesion stores no password hash or account
                // extra, and a null activity makes it fall back to the application context.
                saveSeesion(response.getUin(), response.getSessionKey(), response.getTicket(),
                        response.getH5Ticket(), null, null, activity);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // A failure is handled as an unbound account. For platform 3 the profile is
                // fetched with the token and openid, and then, if an activity was given, the bind
                // screen opens.
                if (platfrom == THIRD_PLATFROM_WB) {
                    String url = "https://api.weibo.com/2/users/show.json?access_token=" +
                            token + "&uid=" + openid;
                    WeiBoUserManager.getWeiboUserInfo(url);
                }
                if (activity != null) {
                    Intent intent = new Intent(activity, ThirdAccountBindActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * 绑定手机或者邮箱地址
     *
     * @param type    邮箱或者手机
     * @param account 邮箱地址或者手机号
     * @param pwd     密码
     */
    public void bindThirdPlatform(int type, final String account, final String pwd) {
        // Types other than phone or email are ignored. Sends operation code 5 with the account,
        // the hashed password and the third-party credentials stored earlier, so
        // loginByThirdPlatform must already have run with a non-null activity.
        if (type == TYPE_PHONE || type == TYPE_EMAIL) {
            CsLogin.AccountRequest.Builder builder = CsLogin.AccountRequest.newBuilder();
            builder.setOperacode(5);
            switch (type) {
                case TYPE_PHONE:
                    builder.setAccountType(2);
                    break;
                case TYPE_EMAIL:
                    builder.setAccountType(1);
                    break;
            }
            builder.setAccount(account);
            builder.setPassword(MD5Util.getMD5(pwd).toLowerCase());
            builder.setRandomKey(NetEngine.sRandomKey);
            CsLogin.ThirdAccount.Builder third = CsLogin.ThirdAccount.newBuilder();
            // The switch maps codes 1 to 3 to themselves only; any other stored value, such as the
            // initial 0, is sent unchanged.
            int platfrom = getInstance().thirdPlatfrom;
            switch (getInstance().thirdPlatfrom) {
                case THIRD_PLATFROM_WX:
                    platfrom = 1;
                    break;
                case THIRD_PLATFROM_QQ:
                    platfrom = 2;
                    break;
                case THIRD_PLATFROM_WB:
                    platfrom = 3;
                    break;
            }
            third.setPlatform(platfrom);
            third.setOpenid(getInstance().openid);
            third.setToken(getInstance().token);
            builder.setThird(third);
            NetEngine.postRequest(builder, new INetEngineListener<CsLogin.AccountResponse>() {
                @Override
                public void onSuccess(CsLogin.AccountResponse response) {
                    // After a successful bind, the third-party login is retried with the stored
                    // credentials and no activity, so a second failure opens no bind screen.
                    AccountManager.getInstance().loginByThirdPlatform(AccountManager.getInstance().thirdPlatfrom, AccountManager.getInstance().token,
                            AccountManager.getInstance().openid, null);
                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    KLog.e(TAG, "failed ,ret=" + ret + ",errMsg " + CommonUtils.getErrMsg(ret));
                }
            });
        }
    }

    /**
     * Loads uin, tickets and session key from preferences into the fields. If uin is 0 or any
     * string is empty it returns false and leaves isLogin unchanged. Otherwise it marks the user
     * logged in, builds H5head and starts the album, order-count, counter and profile fetches.
     */
    public boolean getSession(Context context) {
        mUin = (int) SPUtils.get(context, "user_muin", 0);
        mTicket = (String) SPUtils.get(context, "user_ticket", "");
        mH5Ticket = (String) SPUtils.get(context, "user_h5ticket", "");
        mSessionKey = (String) SPUtils.get(context, "user_sessionkey", "");
        if (mUin == 0 || TextUtils.isEmpty(mTicket) || TextUtils.isEmpty(mH5Ticket) || TextUtils.isEmpty(mSessionKey)) {
            return false;
        } else {
            AccountManager.isLogin = true;
            // The album list is fetched only when none is cached yet.
            if (AlbumManager.getInstance().simpleAlbumBeans == null) {
                AlbumManager.getInstance().getSimpleAlbumList();
            }
            H5head = "&uin=" + mUin + "&ticket=" + mH5Ticket;
            RedPointCountManager.getOrderCount();
            getUserCount();
            getUserinfo();
            return true;
        }
    }

    /**
     * Persists the session values and then calls getSession to load them back, so every successful
     * login triggers the same refresh. An empty ticket or session key from the server makes
     * getSession return false.
     */
    public void saveSeesion(int uin, String session, String ticket, String h5ticket, String pw, String accountEx, Context context) {
        if (context == null) {
            context = SysApplication.getContext();
        }
        SPUtils.put(context, "user_ticket", ticket);
        SPUtils.put(context, "user_muin", uin);
        SPUtils.put(context, "user_h5ticket", h5ticket);
        SPUtils.put(context, "user_sessionkey", session);
        if (mAccountNumber != null)
            SPUtils.put(context, "user_account", mAccountNumber);
        if (pw != null) {
            // A salted hash of the plain password is stored, rather than the MD5 that is sent to
            // the server.
            SPUtils.put(context, "user_pwd", MD5Util.getSaltedHash(pw));
        }
        SPUtils.put(context, "user_account_type", type);
        if (accountEx != null)
            SPUtils.put(context, "account_extra", accountEx);
        getSession(context);
    }

    /**
     * Sends operation code 4, with the old password's MD5 as the password and the new one's MD5 as
     * the reserve. Account type and extra come from the preferences saveSeesion wrote: type 1
     * sends no extra, type 2 sends the stored extra, and any other type sets neither.
     */
    public void changePassWord(final String oldPW, final String passWord) {
        CsLogin.AccountRequest.Builder builder = CsLogin.AccountRequest.newBuilder();
        builder.setOperacode(4);
        builder.setPassword(MD5Util.getMD5(oldPW).toLowerCase());
        int type = (int) SPUtils.get(SysApplication.getContext(), "user_account_type", 0);
        String accountExtra = (String) SPUtils.get(SysApplication.getContext(), "account_extra", "");
        if (1 == type) {
            builder.setAccountType(1);
        } else if (2 == type) {
            builder.setAccountType(2);
            builder.setAccountExtra(accountExtra);
        }

        builder.setReserve(MD5Util.getMD5(passWord).toLowerCase());
        if (mAccountNumber == null) {
            mAccountNumber = (String) SPUtils.get(SysApplication.getContext(), "user_account", "");
        }
        builder.setAccount(mAccountNumber);
        builder.setRandomKey(NetEngine.sRandomKey);
        NetEngine.postRequest(builder, new INetEngineListener<CsLogin.AccountResponse>() {
            @Override
            public void onSuccess(CsLogin.AccountResponse response) {
                // Logs in again with the new password so fresh session values are saved. For
                // stored types other than 1 or 2 no login happens, but BusEvent 56 still carries
                // true.
                if (1 == type) {
                    login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, mAccountNumber, passWord, null, SysApplication.getContext());
                } else if (2 == type) {
                    login(CsLogin.AccountType.ACCOUNT_TYPE_PHONE, mAccountNumber, passWord, accountExtra, SysApplication.getContext());
                }
                EventBus.getDefault().post(new BusEvent(56, true));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                EventBus.getDefault().post(new BusEvent(56, false));
            }
        });
    }

    /**
     * Writes empty strings and uin 0 over the four session keys, which getSession treats as not
     * logged in. The account, password hash and type keys are kept.
     */
    public void cleanCache(Activity context) {
        SPUtils.put(context, "user_ticket", "");
        SPUtils.put(context, "user_muin", 0);
        SPUtils.put(context, "user_h5ticket", "");
        SPUtils.put(context, "user_sessionkey", "");
    }


    /**
     * Registers the device token with the server; success and failure are only logged.
     */
    public void setPushInfo(Context context, String deviceToken) {
        CsPush.SetPushInfoRequest.Builder builder = CsPush.SetPushInfoRequest.newBuilder();
        KLog.i("mDeviceToken" + deviceToken);
        builder.setToken(deviceToken);
        NetEngine.postRequest(builder, new INetEngineListener<CsPush.SetPushInfoResponse>() {
            @Override
            public void onSuccess(CsPush.SetPushInfoResponse response) {
                KLog.i(response.toString());
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                KLog.i("error " + CommonUtils.getErrMsg(ret));
            }
        });

    }
}
