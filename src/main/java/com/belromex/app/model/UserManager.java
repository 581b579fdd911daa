/*
 * Holds the signed-in user's profile fields and counters in one shared instance, and keeps them in
 * step with the server through CsUser requests sent by NetEngine. Each request method builds a
 * request and posts it. On reply it writes the public fields of the shared instance, then
 * announces the outcome on the default EventBus as a BusEvent with a numeric code.
 * getUserSimpleInfo also starts the counter request and derives the region strings.
 * getUserDetailInfo fills the contact fields through setUserDetailInfo. Callers read the fields
 * directly once the matching event arrives.
 */
package com.belromex.app.model;

import android.util.Log;

import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.net.RequestNetListener;
import com.belromex.app.ui.activity.address_new.AddressBundleBean;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.BusEvent;
import com.socks.library.KLog;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import cynonor.CsUser;

public class UserManager {
    private static final String TAG = "AccountManager";

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares
     * these fields.
     */
    private static UserManager ourInstance = new UserManager();


    /**
     * 帐号类型
     */
    public int type;
    /**
     * 会员用户
     */
    public String mMemberEnd;

    /**
     * 账号id
     */
    public int mUin;
    public String avater = "";
    public String nikename = "";
    /**
     * 邮箱
     */
    public String mEmail;
    /**
     * 用户手机号
     */
    public String mMobile;
    /**
     * 生日
     */
    public String mBrithday;
    public String mIntro;
    /**
     * 个人网址
     */
    public String mHomePage;
    public String mCountryCode;
    /**
     * 当前用户 国家string
     */
    public String mCurrentCountryStr;
    /**
     * 当前用户的 地区String
     */
    public String mCurrentRegionStr;
    public String mRegionID;
    public String mRegionCode;

    /**
     * 个人相册作品数量
     */
    public int albumCount;
    /**
     * 单品数
     */
    public int itemCount;
    /**
     * 获取赞（喜欢）数量
     */
    public int likeCount;
    /**
     * 获取关注店铺数量
     */
    public int followingShopCount;
    /**
     * 获取关注的我的作品集
     */
    public int followingAlbumCount;

    /**
     * Combined region and country text. It stays null until a getUserSimpleInfo reply is handled.
     */
    private String mFullRegionName;


    private UserManager() {
    }

    public static UserManager getInstance() {
        return ourInstance;
    }



    /**
     * Stores uin in mUin before sending, asks for counter types 1 through 5 for that author, and
     * copies each returned value into the matching count field.
     */
    public void getUserCount(int uin) {
        mUin = uin;
        Log.i(TAG, "获取我的关注图集，单品等数");
        CsUser.GetMyCounterRequest.Builder builder = CsUser.GetMyCounterRequest.newBuilder();
        builder.setAuthor(uin);
        builder.addTypes(1);
        builder.addTypes(2);
        builder.addTypes(3);
        builder.addTypes(4);
        builder.addTypes(5);

        NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetMyCounterResponse>() {

            @Override
            public void onSuccess(CsUser.GetMyCounterResponse ret) {
                Log.i(TAG + " kevin", ret.toString());
                List<CsUser.Counter> countersList = ret.getCountersList();
                // Counter types outside 1 to 5 are skipped. Types missing from the reply keep
                // their previous values.
                for (CsUser.Counter counter : countersList) {
                    switch (counter.getCounterType()) {
                        case 1:
                            UserManager.getInstance().albumCount = counter.getCounterValue();
                            break;
                        case 2:
                            UserManager.getInstance().itemCount = counter.getCounterValue();
                            break;
                        case 3:
                            UserManager.getInstance().likeCount = counter.getCounterValue();
                            break;
                        case 4:
                            UserManager.getInstance().followingShopCount = counter.getCounterValue();
                            break;
                        case 5:
                            UserManager.getInstance().followingAlbumCount = counter.getCounterValue();
                            break;
                    }
                }
                // Posted after the loop even when the list is empty, so listeners should read the
                // count fields only after this event.
                EventBus.getDefault().post(new BusEvent(15, null));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // Failure is only logged: no event is posted and the counts stay as they were.
                Log.e("kevin onFailure", "failed ,ret=" + ret + ",errMsg" + errMsg);
            }
        });
    }

    /**
     * Sends a single field update. Only types 1 and 3 trigger follow-ups. Type 1 posts event 55
     * with the new value and then reloads the account through AccountManager. Type 3 posts event
     * 90 with true or false.
     */
    public void setUserInfo(final int whatSetFiled, final String value) {
        CsUser.SetUserInfoFieldRequest.Builder builder = CsUser.SetUserInfoFieldRequest.newBuilder();
        CsUser.UserInfoField.Builder builderFiled = CsUser.UserInfoField.newBuilder();
        builderFiled.setFieldType(whatSetFiled);
        builderFiled.setFieldValue(value);
        builder.addFields(builderFiled);
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.SetUserInfoFieldResponse>() {

            @Override
            public void onSuccess(CsUser.SetUserInfoFieldResponse ret) {
                String response = ret.toString();
                LogUtils.e("我是设置用户信息的方法成功:" + response);
                if (1 == whatSetFiled) {
                    EventBus.getDefault().post(new BusEvent(55, value));
                    AccountManager.getInstance().getUserinfo();
                } else if (3 == whatSetFiled) {
                    EventBus.getDefault().post(new BusEvent(90, true));
                }

            }

            @Override
            public void onFailure(int ret, String errMsg) {
                LogUtils.e("我是设置用户信息的方法失败:" + ret + " " + errMsg);
                if (3 == whatSetFiled) {
                    EventBus.getDefault().post(new BusEvent(90, false));
                }
            }
        });
    }

    /**
     * set用户信息
     *
     * @param paramMap
     */
    public void setUserInfo(Map<Integer, String> paramMap) {
        // Adds one field per map entry, in the map's iteration order. An empty map still sends a
        // request with no fields. Either outcome posts event 85 with true or false.
        CsUser.SetUserInfoFieldRequest.Builder builder = CsUser.SetUserInfoFieldRequest.newBuilder();
        for (Map.Entry<Integer, String> entry : paramMap.entrySet()) {
            CsUser.UserInfoField.Builder builderFiled = CsUser.UserInfoField.newBuilder();
            builderFiled.setFieldType(entry.getKey());
            builderFiled.setFieldValue(entry.getValue());
            builder.addFields(builderFiled);
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.SetUserInfoFieldResponse>() {

            @Override
            public void onSuccess(CsUser.SetUserInfoFieldResponse ret) {
                String response = ret.toString();
                LogUtils.e("我是设置用户信息的方法成功:" + response);
                EventBus.getDefault().post(new BusEvent(85, true));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                LogUtils.e("我是设置用户信息的方法失败:" + ret + " " + errMsg);
                EventBus.getDefault().post(new BusEvent(85, false));
            }
        });
    }


    /**
     * 获取用户详情信息
     */
    public void getUserDetailInfo() {


        // Asks for eight field types in one request. setUserDetailInfo maps each returned type to
        // its field.
        CsUser.GetUserInfoFieldRequest.Builder builder = CsUser.GetUserInfoFieldRequest.newBuilder();
        builder.addFields(3);
        builder.addFields(17);
        builder.addFields(6);
        builder.addFields(8);
        builder.addFields(16);
        builder.addFields(7);
        builder.addFields(20);
        builder.addFields(19);


        NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetUserInfoFieldResponse>() {

            @Override
            public void onSuccess(CsUser.GetUserInfoFieldResponse ret) {
                List<CsUser.UserInfoField> fieldsList = ret.getFieldsList();
                setUserDetailInfo(fieldsList);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // Event 57 with false is also posted by getUserDetailInfoByHeadIcon, so a listener
                // cannot tell the two failures apart.
                EventBus.getDefault().post(new BusEvent(57, false));
            }
        });
    }

    /**
     * 请求头像字段，成功时不做处理
     */
    public void getUserDetailInfoByHeadIcon() {
        CsUser.GetUserInfoFieldRequest.Builder builder = CsUser.GetUserInfoFieldRequest.newBuilder();
        // Only field type 1 is requested, and the reply is discarded, so no field of this class
        // changes.
        builder.addFields(1);
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetUserInfoFieldResponse>() {
            @Override
            public void onSuccess(CsUser.GetUserInfoFieldResponse ret) {
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                EventBus.getDefault().post(new BusEvent(57, false));
            }
        });
    }

    /**
     * 服务器获取用户填写过的详情信息
     * 设置
     *
     * @param fieldsList
     */
    private void setUserDetailInfo(List<CsUser.UserInfoField> fieldsList) {
        // Each type fills one field; for example, type 20 with value "86" sets mCountryCode to
        // "86". Unlisted types are ignored, and a repeated type keeps its last value. Types absent
        // from the reply leave earlier values untouched.
        for (int x = 0; x < fieldsList.size(); x++) {
            CsUser.UserInfoField userInfoField = fieldsList.get(x);

            int fieldType = userInfoField.getFieldType();
            if (3 == fieldType) {
                mEmail = userInfoField.getFieldValue();
            } else if (6 == fieldType) {
                mBrithday = userInfoField.getFieldValue();
            } else if (17 == fieldType) {
                mHomePage = userInfoField.getFieldValue();
            } else if (16 == fieldType) {
                mMemberEnd = userInfoField.getFieldValue();
            } else if (8 == fieldType) {
                mMobile = userInfoField.getFieldValue();

            } else if (7 == fieldType) {
                mRegionCode = userInfoField.getFieldValue();
            } else if (20 == fieldType) {
                mCountryCode = userInfoField.getFieldValue();
            } else if (19 == fieldType) {
                mRegionID = userInfoField.getFieldValue();

            }
        }
        // Posted once, after all fields are copied.
        EventBus.getDefault().post(new BusEvent(57, true));


    }

    /**
     * 获取简洁用户信息
     *
     * @param uin
     */
    public void getUserSimpleInfo(int uin, final RequestNetListener listener) {
        // 获取用户计数
        getUserCount(uin);
        // getUserCount has already set mUin and sent its own request. The two requests are
        // independent, and each handles its own reply. The locale code below is fixed.
        CsUser.GetSimpleUserInfoRequest.Builder builder = CsUser.GetSimpleUserInfoRequest.newBuilder();
        builder.setAuthor(uin);
        builder.setLocalecode("zh_CN");
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetSimpleUserInfoResponse>() {

            @Override
            public void onSuccess(final CsUser.GetSimpleUserInfoResponse ret) {
                KLog.i(TAG + " kevin", ret.toString());

                // 地区格式: 城市~省份|编号
                mCurrentCountryStr = ret.getCountryname();
                String regionStr = ret.getRegionname();
                // Trace for "A~B|12": the pipe split gives "A~B" and "12", so the province id is
                // "12". The tilde split then gives city "A" and province "B", and the selected
                // string becomes "A B". String.split drops trailing empty parts, so "A~B|" yields
                // one part and goes to the else branch.
                String[] split = regionStr.split("\\|");
                AddressBundleBean selectedBackInfo = new AddressBundleBean();
                if (split.length >= 2) {
                    String cityCode = split[1];
                    selectedBackInfo.setDefaultProvinceId(cityCode);
                    String cityCNProvinceCN = split[0];
                    String[] single = cityCNProvinceCN.split("~");
                    // Without a tilde in the first part, the city, province and selected strings
                    // are not set here.
                    if (single.length >= 2) {
                        String cityCN = single[0];
                        String cityProvinceCN = single[1];
                        selectedBackInfo.setCityString(cityCN);
                        selectedBackInfo.setProvinceString(cityProvinceCN);
                        selectedBackInfo.setSelectedString(cityCN + " " + cityProvinceCN);
                    }
                } else {
                    // With no pipe, the whole region text serves as both the province and the
                    // selected string.
                    selectedBackInfo.setProvinceString(regionStr);
                    selectedBackInfo.setSelectedString(regionStr);

                }
                // With country name C, the trace above gives "A B,C".
                mFullRegionName = selectedBackInfo.getSelectedString() + "," + ret.getCountryname();
                mCurrentRegionStr = selectedBackInfo.getSelectedString();
                // Event 102 carries the parsed AddressBundleBean and is posted before the listener
                // is called.
                EventBus.getDefault().post(new BusEvent(102, true, selectedBackInfo));
                if (listener != null) {
                    // The listener is called only on success, and runs through
                    // UIUtils.postTaskSafely rather than directly.
                    UIUtils.postTaskSafely(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(ret);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // Only logged: neither the listener nor the bus is told, and the region fields
                // keep their old values.
                Log.e("kevin onFailure", "failed ,ret=" + ret + ",errMsg" + errMsg);
            }
        });
    }
    
    
    public String getFullRegionName() {
        return mFullRegionName;
    }

}
