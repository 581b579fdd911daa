/*
 * Keeps one registry that links each outgoing request builder type to the wire settings used to
 * send it: a message id, the response message class, and in some entries a compression and an
 * encryption method. The private constructor fills the list once, in a fixed order, when the
 * single instance is created. Callers get that instance through getInstance and pass a request
 * builder to getProtoConfig, which walks the list in that order and returns the first entry whose
 * builder class fits the request's runtime class. The list is written only while the constructor
 * runs, so every later call only reads the shared state.
 */
package com.belromex.app.net;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsAddress;
import cynonor.CsAlbum;
import cynonor.CsCard;
import cynonor.CsCart;
import cynonor.CsComment;
import cynonor.CsCrowd;
import cynonor.CsFeed;
import cynonor.CsItem;
import cynonor.CsLogin;
import cynonor.CsMainpage;
import cynonor.CsMerchant;
import cynonor.CsMsgid;
import cynonor.CsNotice;
import cynonor.CsOrder;
import cynonor.CsParcel;
import cynonor.CsPdu;
import cynonor.CsPush;
import cynonor.CsSearch;
import cynonor.CsShipping;
import cynonor.CsUser;

/**
 * 协议管理器
 */
public class ProtoConfigManager {

    /**
     * The single instance is created eagerly during class initialization. The JVM runs class
     * initialization once, so the constructor runs once and builds the registry before any caller
     * can reach it through getInstance. Because the field is private and only assigned here, every
     * caller shares the same list of entries.
     */
    private static ProtoConfigManager ourInstance = new ProtoConfigManager();
    /**
     * This instance initializer runs before the constructor body, so the list exists by the time
     * the constructor starts adding entries to it. The list keeps insertion order, and
     * getProtoConfig depends on that order because it returns the first match. No shown code adds
     * or removes entries after construction.
     */
    private List<ProtoConfig> mProtoConfigList = new ArrayList<>();
    /**
     * Returns the instance that was built during class initialization, so the registry is already
     * filled when this returns. It never creates a second instance and never returns null.
     */
    public static ProtoConfigManager getInstance() {
        return ourInstance;
    }

    /**
     * Finds the entry for an outgoing request by comparing the request's runtime class with each
     * entry's registered builder class, and returns that entry. It returns null when no entry
     * fits, so callers must check the result before reading its message id, response class or
     * codec settings. The request must be the builder object itself. In generated protobuf code a
     * message class is not a supertype of its Builder, so passing a built message such as a
     * LoginRequest instead of a LoginRequest.Builder matches nothing and returns null.
     */
    public ProtoConfig getProtoConfig(Object req) {
        // Starts as null, so the method returns null when the loop ends without a break.
        ProtoConfig protoConfig = null;
        // Walks the entries in the order the constructor added them, which makes registration
        // order decide the result. The constructor always adds entries, so the loop body runs and
        // a null req throws NullPointerException on its first pass.
        for (ProtoConfig it : mProtoConfigList) {
            // The check asks whether the registered builder class is the request's class or a
            // subtype of it; it does not ask the reverse. For example, when req is a
            // CsLogin.LoginRequest.Builder, the first entry holds LoginRequest.Builder.class, the
            // check is true, and that entry is chosen. A request whose class is a subtype of a
            // registered builder class does not match that entry, because the registered class is
            // then the wider type.
            if (req.getClass().isAssignableFrom(it.mRequestBuilderClazz)) {
                // Keeps the first entry that fits. Several builder classes are registered more
                // than once; GetAlbumListRequest.Builder, for example, appears once with explicit
                // compression and encryption and again later with only three arguments. This
                // lookup always reaches the earlier entry first, so any change to the settings for
                // such a request has to be made in the earlier entry.
                protoConfig = it;
                // Stops at the first match, so later entries with the same builder class are never
                // compared and never returned.
                break;
            }
        }
        // Returns either the first entry that fits or null. A null result means no builder class
        // in the registry is the request's class or a subtype of it.
        return protoConfig;
    }

    /**
     * Fills the registry in a fixed order. Because getProtoConfig returns the first fitting entry,
     * that order decides which entry wins when a builder class is added twice. Each entry pairs a
     * message id, a request builder class and a response message class. The five-argument entries
     * also state the compression and encryption methods. All of those entries use no compression.
     * The login, third-party login and account entries choose RSA encryption, and the other
     * five-argument entries choose none. The three-argument entries leave compression and
     * encryption to ProtoConfig's own constructor. To add a request type, add one entry here, and
     * check first that its builder class is not already registered above.
     */
    private ProtoConfigManager() {
        //1.登录请求
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_LOGIN_REQUEST,
                CsLogin.LoginRequest.Builder.class,
                CsLogin.LoginResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_RSA));
        //2.获取动态列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_FEED_LIST_REQUEST,
                CsFeed.GetFeedListRequest.Builder.class,
                CsFeed.GetFeedListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //3.获取搜索导航
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SEARCH_NAV_REQUEST,
                CsSearch.GetSearchNavRequest.Builder.class,
                CsSearch.GetSearchNavResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //4.获取搜索导航下面的条件
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SEARCH_NAV_COND_REQUEST,
                CsSearch.GetSearchNavCondRequest.Builder.class,
                CsSearch.GetSearchNavCondResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //5.通过品类搜索
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SEARCH_BY_CATEGORY_REQUEST,
                CsSearch.SearchByCategoryRequest.Builder.class,
                CsSearch.SearchByCategoryResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //6.最亮眼专辑列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_HOTTEST_ALBUM_LIST_REQUEST,
                CsAlbum.GetHottestAlbumListRequest.Builder.class,
                CsAlbum.GetHottestAlbumListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //7.最新发现专辑列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_NEWEST_ALBUM_LIST_REQUEST,
                CsAlbum.GetNewestAlbumListRequest.Builder.class,
                CsAlbum.GetNewestAlbumListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //8.最火热商品列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_HOTTEST_ITEM_LIST_REQUEST,
                CsItem.GetHottestItemListRequest.Builder.class,
                CsItem.GetHottestItemListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //9.最新商品列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_NEWEST_ITEM_LIST_REQUEST,
                CsItem.GetNewestItemListRequest.Builder.class,
                CsItem.GetNewestItemListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //10.获取商品详细信息(完整版) getItemDetail
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ITEM_DETAIL_REQUEST,
                CsItem.GetItemDetailRequest.Builder.class,
                CsItem.GetItemDetailResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //11.获取商品的基础信息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ITEM_BASIC_DETAIL_REQUEST,
                CsItem.GetItemBasicDetailRequest.Builder.class,
                CsItem.GetItemBasicDetailResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //12.获取某个商家详情
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MERCHANT_DETAIL_REQUEST,
                CsMerchant.GetMerchantDetailRequest.Builder.class,
                CsMerchant.GetMerchantDetailResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //13.获取点赞人列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ITEM_LIKER_LIST_REQUEST,
                CsItem.GetItemLikerListRequest.Builder.class,
                CsItem.GetItemLikerListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //14.点赞或取消点赞
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_LIKE_ITEM_REQUEST,
                CsItem.LikeItemRequest.Builder.class,
                CsItem.LikeItemResponse.class));
        //15.获取商品评论列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_COMMENT_LIST_REQUEST,
                CsComment.GetCommentListRequest.Builder.class,
                CsComment.GetCommentListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //16.评论商品
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_POST_COMMENT_REQUEST,
                CsComment.PostCommentRequest.Builder.class,
                CsComment.PostCommentResponse.class));
        // 17.获取商品所属的专辑列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ALBUM_BY_ITEM_REQUEST,
                CsAlbum.GetAlbumByItemRequest.Builder.class,
                CsAlbum.GetAlbumByItemResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //18.获取专辑单品列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ALBUM_ELEMENT_LIST_REQUEST,
                CsAlbum.GetAlbumElementListRequest.Builder.class,
                CsAlbum.GetAlbumElementListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //19.获取专辑粉丝列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ALBUM_FOLLOWER_LIST_REQUEST,
                CsAlbum.GetAlbumFollowerListRequest.Builder.class,
                CsAlbum.GetAlbumFollowerListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //20.获取本人赞过的商品
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MY_LIKE_LIST_REQUEST,
                CsItem.GetMyLikeListRequest.Builder.class,
                CsItem.GetMyLikeListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //21.商户的关注，取消
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_FOLLOW_MERCHANT_REQUEST,
                CsMerchant.FollowMerchantRequest.Builder.class,
                CsMerchant.FollowMerchantResponse.class));
        //22.获取专辑列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ALBUM_LIST_REQUEST,
                CsAlbum.GetAlbumListRequest.Builder.class,
                CsAlbum.GetAlbumListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //23.加入到专辑
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_ADD_ALBUM_ELEMENT_REQUEST,
                CsAlbum.AddAlbumElementRequest.Builder.class,
                CsAlbum.AddAlbumElementResponse.class));
        //24.新增专辑
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_CREATE_ALBUM_REQUEST,
                CsAlbum.CreateAlbumRequest.Builder.class,
                CsAlbum.CreateAlbumResponse.class));
        //25.获取专辑粉丝列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ALBUM_FOLLOWER_LIST_REQUEST,
                CsAlbum.GetAlbumFollowerListRequest.Builder.class,
                CsAlbum.GetAlbumFollowerListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //26.关注/取消关注专辑
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_FOLLOW_ALBUM_REQUEST,
                CsAlbum.FollowAlbumRequest.Builder.class,
                CsAlbum.FollowAlbumResponse.class));
        //27.获取用户的基本信息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SIMPLE_USER_INFO_REQUEST,
                CsUser.GetSimpleUserInfoRequest.Builder.class,
                CsUser.GetSimpleUserInfoResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //28.获取搜索导航下面的条件
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SEARCH_NAV_COND_REQUEST,
                CsSearch.GetSearchNavCondResponse.Builder.class,
                CsSearch.GetSearchNavCondResponse.class));
        //29 获取计数组件
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MY_COUNTER_REQUEST,
                CsUser.GetMyCounterRequest.Builder.class,
                CsUser.GetMyCounterResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        // 30 获取商品购买详情
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ITEM_PURCHASE_DETAIL_REQUEST,
                CsItem.GetItemPurchaseDetailRequest.Builder.class,
                CsItem.GetItemPurchaseDetailResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //31.获取可以批量关注的商户，种类
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_HOT_MERCHANT_COND_REQUEST,
                CsMerchant.GetHotMerchantCondRequest.Builder.class,
                CsMerchant.GetHotMerchantCondResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        // 32.获取可以批量关注的商户列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_HOT_MERCHANT_LIST2_REQUEST,
                CsMerchant.GetHotMerchantList2Request.Builder.class,
                CsMerchant.GetHotMerchantList2Response.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        // 33 获取专辑列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ALBUM_LIST_REQUEST,
                CsAlbum.GetAlbumListRequest.Builder.class,
                CsAlbum.GetAlbumListResponse.class));
        //34.获取关注的专辑列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_FOLLOW_ALBUM_LIST_REQUEST,
                CsAlbum.GetFollowAlbumListRequest.Builder.class,
                CsAlbum.GetFollowAlbumListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //35.获取可以批量关注的商户，种类
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_HOT_MERCHANT_COND_REQUEST,
                CsMerchant.GetHotMerchantCondRequest.Builder.class,
                CsMerchant.GetHotMerchantCondResponse.class));
        // 36.获取可以批量关注的商户列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_HOT_MERCHANT_LIST2_REQUEST,
                CsMerchant.GetHotMerchantList2Request.Builder.class,
                CsMerchant.GetHotMerchantList2Response.class));
        // 37.获取专辑简化信息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ALBUM_INFO_REQUEST,
                CsAlbum.GetAlbumInfoRequest.Builder.class,
                CsAlbum.GetAlbumInfoResponse.class));
        // 38.获取本人分享过的所有商品
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MY_ITEM_LIST_REQUEST,
                CsItem.GetMyItemListRequest.Builder.class,
                CsItem.GetMyItemListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        // 39 获取我点赞过的所有商品
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MY_LIKE_LIST_REQUEST,
                CsItem.GetMyLikeListRequest.Builder.class,
                CsItem.GetMyLikeListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //40.获取关注的商户列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_FOLLOW_MERCHANT_LIST_REQUEST,
                CsMerchant.GetFollowMerchantListRequest.Builder.class,
                CsMerchant.GetFollowMerchantListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //41.获取商户的商品列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MERCHANT_ITEM_LIST_REQUEST,
                CsMerchant.GetMerchantItemListRequest.Builder.class,
                CsMerchant.GetMerchantItemListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //42.关注/取消关注专辑
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_FOLLOW_ALBUM_REQUEST,
                CsAlbum.FollowAlbumRequest.Builder.class,
                CsAlbum.FollowAlbumResponse.class));
        //43.根据网站获取商品列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ITEM_LIST_BY_WEBSITE_REQUEST,
                CsItem.GetItemListByWebsiteRequest.Builder.class,
                CsItem.GetItemListByWebsiteResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //44.根据地理位置
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ITEM_LIST_BY_PLACE_REQUEST,
                CsItem.GetItemListByPlaceRequest.Builder.class,
                CsItem.GetItemListByPlaceResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //45.删除专辑
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_DELETE_ALBUM_REQUEST,
                CsAlbum.DeleteAlbumRequest.Builder.class,
                CsAlbum.DeleteAlbumResponse.class));
        //46.获取商户的关注者列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MERCHANT_FOLLOWER_LIST_REQUEST,
                CsMerchant.GetMerchantFollowerListRequest.Builder.class,
                CsMerchant.GetMerchantFollowerListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //47.获取商户的关注者简化列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SIMPLE_MERCHANT_FOLLOWER_LIST_REQUEST,
                CsMerchant.GetSimpleMerchantFollowerListRequest.Builder.class,
                CsMerchant.GetSimpleMerchantFollowerListResponse.class));
        //48.获取商家详情
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MERCHANT_DETAIL_REQUEST,
                CsMerchant.GetMerchantDetailRequest.Builder.class,
                CsMerchant.GetMerchantDetailResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //49.第三方登录
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_THIRD_LOGIN_REQUEST,
                CsLogin.ThirdLoginRequest.Builder.class,
                CsLogin.ThirdLoginResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_RSA));
        //50.获取bannerlist列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_BANNER_LIST_REQUEST,
                CsMainpage.GetBannerListRequest.Builder.class,
                CsMainpage.GetBannerListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //51.图片广告（主页）
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_INDEX_AD_IMAGE_REQUEST,
                CsMainpage.IndexAdImageRequest.Builder.class,
                CsMainpage.IndexAdImageResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //52.获取合单详细(CrowdDetail)
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_CROWD_DETAIL_REQUEST,
                CsCrowd.GetCrowdDetailRequest.Builder.class,
                CsCrowd.GetCrowdDetailResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //53.合单列表(CrowdList)
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_CROWD_LIST_REQUEST,
                CsCrowd.GetCrowdListRequest.Builder.class,
                CsCrowd.GetCrowdListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //54.获取合单标签列表(CrowdTag)
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_CROWDTAG_ID_NAME_REQUEST,
                CsCrowd.GetCrowdTagRequest.Builder.class,
                CsCrowd.GetCrowdTagResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //55.修改专辑
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_EDIT_ALBUM_REQUEST,
                CsAlbum.EditAlbumRequest.Builder.class,
                CsAlbum.EditAlbumResponse.class));
        //56.账户请求
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_ACCOUNT_REQUEST,
                CsLogin.AccountRequest.Builder.class,
                CsLogin.AccountResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_RSA));
        //57.获取合单细节（基于商品）
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_ITEM_CROWD_DETAIL_REQUEST,
                CsItem.GetItemCrowdDetailRequest.Builder.class,
                CsItem.GetItemCrowdDetailResponse.class));
        //58.初始化合单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_INITIATE_CROWD_REQUEST,
                CsCrowd.InitiateCrowdRequest.Builder.class,
                CsCrowd.InitiateCrowdResponse.class));
        //59.搜索
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SEARCH_BY_KEYWORD_REQUEST,
                CsSearch.SearchByKeywordRequest.Builder.class,
                CsSearch.SearchByKeywordResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //60.获取项目标签列表(MatchTag)
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MATCHTAG_ID_NAME_REQUEST,
                CsItem.GetMatchTagListRequest.Builder.class,
                CsItem.GetMatchTagListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //61.获取销售购物车列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SALES_CART_LIST_REQUEST,
                CsCart.GetSalesCartListRequest.Builder.class,
                CsCart.GetSalesCartListResponse.class));
        //62.在购物车删除某商品列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_REMOVE_SALES_CART_REQUEST,
                CsCart.RemoveSalesCartRequest.Builder.class,
                CsCart.RemoveSalesCartResponse.class));
        //63.选中或取消选中购物车上的商品
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SELECTED_SALES_CART_REQUEST,
                CsCart.SelectedSalesCartRequest.Builder.class,
                CsCart.SelectedSalesCartResponse.class));
        //64.将商品添加至购物车
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_APPEND_SALES_CART_REQUEST,
                CsCart.AppendSalesCartRequest.Builder.class,
                CsCart.AppendSalesCartResponse.class));
        //65.对优惠券进行操作
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_APPLY_COUPON_REQUEST,
                CsCart.ApplyCouponRequest.Builder.class,
                CsCart.ApplyCouponResponse.class));
        //66.修改购物车信息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_MODIFY_SALES_CART_REQUEST,
                CsCart.ModifySalesCartRequest.Builder.class,
                CsCart.ModifySalesCartResponse.class));
        //67.批量移除销售购物车中的商品
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_REMOVE_BATCH_SALES_CART_REQUEST,
                CsCart.RemoveBatchSalesCartRequest.Builder.class,
                CsCart.RemoveBatchSalesCartResponse.class));
        //68.获取用户收货地址列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_CUSTOMER_ADDRESS_LIST_REQUEST,
                CsAddress.GetCustomerAddressListRequest.Builder.class,
                CsAddress.GetCustomerAddressListResponse.class));
        //69.获取货运方式列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SHIPPING_LIST_REQUEST,
                CsShipping.GetShippingListRequest.Builder.class,
                CsShipping.GetShippingListResponse.class));
        //70.获取礼品卡余额
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_GIFT_CARD_BALANCE_REQUEST,
                CsCard.GetGiftCardBalanceRequest.Builder.class,
                CsCard.GetGiftCardBalanceResponse.class));
        //71.绑定礼品卡
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_BIND_GIFT_CARD_REQUEST,
                CsCard.BindGiftCardRequest.Builder.class,
                CsCard.BindGiftCardResponse.class));
        //72.购物车提交订单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SUBMIT_SALES_ORDER_REQUEST,
                CsOrder.SubmitSalesOrderRequest.Builder.class,
                CsOrder.SubmitSalesOrderResponse.class));
        //73.申请销售订单支付
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_APPLY_FOR_SALES_ORDER_PAY_REQUEST,
                CsOrder.ApplyForSalesOrderPayRequest.Builder.class,
                CsOrder.ApplyForSalesOrderPayResponse.class));
        //74.合单提交订单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SUBMIT_CROWD_ORDER_REQUEST,
                CsOrder.SubmitCrowdOrderRequest.Builder.class,
                CsOrder.SubmitCrowdOrderResponse.class));
        //75.新增客户地址
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_ADD_CUSTOMER_ADDRESS_REQUEST,
                CsAddress.AddCustomerAddressRequest.Builder.class,
                CsAddress.AddCustomerAddressResponse.class));
        //76.编辑客户地址
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_EDIT_CUSTOMER_ADDRESS_REQUEST,
                CsAddress.EditCustomerAddressRequest.Builder.class,
                CsAddress.EditCustomerAddressResponse.class));
        //77.初始化礼品卡页面
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_INIT_GIFT_CARD_REQUEST,
                CsCard.InitGiftCardRequest.Builder.class,
                CsCard.InitGiftCardReponse.class));
        //78.添加到礼品卡购物车
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_ADD_TO_GIFT_CARD_CART_REQUEST,
                CsCart.AddToGiftCardCartRequest.Builder.class,
                CsCart.AddToGiftCardCartResponse.class));
        // 79.获取购物车信息数量
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_CART_INFO_NUM_REQUEST,
                CsCart.GetCartInfoNumRequset.Builder.class,
                CsCart.GetCartInfoNumResponse.class));
        // 80.获取礼品卡购物车
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_GIFT_CARD_ALONG_CART_REQUEST,
                CsCard.GetGiftCardAlongCartRequest.Builder.class,
                CsCard.GetGiftCardAlongCartResponse.class));
        // 81.修改礼品卡数量
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_MODIFY_GIFT_CARD_CART_NUMBER_REQUEST,
                CsCard.ModifyGiftCardCartNumberRequest.Builder.class,
                CsCard.ModifyGiftCardCartNumberResponse.class));
        // 82.礼品卡线上支付
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_GIFT_CARD_ALONG_CART_PLAY_REQUEST,
                CsCard.GiftCardAlongCartPlayRequest.Builder.class,
                CsCard.GiftCardAlongCartPlayResponse.class));
        // 83.修改礼品卡支付方式
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_EDIT_GIFT_CARD_ORDER_PAY_METHOD_REQUEST,
                CsCard.EditGiftCardOrderPayMethodRequest.Builder.class,
                CsCard.EditGiftCardOrderPayMethodResponse.class));
        // 84.在购物车中删除指定的礼品卡
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_DELETE_GIFT_CARD_CART_NUMBER_REQUEST,
                CsCard.DeleteGiftCardCartNumberRequest.Builder.class,
                CsCard.DeleteGiftCardCartNumberResponse.class));
        // 85.创建礼品卡订单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_PLACE_GIFT_CARD_ORDER_REQUEST,
                CsCard.PlaceGiftCardOrderRequest.Builder.class,
                CsCard.PlacetGiftCardOrderResponse.class));
        // 86.支付礼品卡订单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_PAY_GIFT_CARD_ORDER_REQUEST,
                CsCard.PayGiftCardOrderRequest.Builder.class,
                CsCard.PayGiftCardOrderResponse.class));
        // 87.获取礼品卡订单的详细信息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_GIFT_CARD_ORDER_DETAIL_REQUEST,
                CsCard.GetGiftCardOrderDetailRequest.Builder.class,
                CsCard.GetGiftCardOrderDetialResponse.class));
        // 88.取消礼品卡订单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_CANCEL_GIFT_CARD_ORDER_REQUEST,
                CsCard.CancelGiftCardOrderRequest.Builder.class,
                CsCard.CancelGiftCardOrderResponse.class));
        // 89.获取礼品卡订单充值详情
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_RECHARGE_ORDER_DETAIL_REQUEST,
                CsCard.GetRechargeOrderDetailRequest.Builder.class,
                CsCard.GetRechargeOrderDetialResponse.class));
        // 90.获取合单过程中可以选择的所有货运方式
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_CROWD_SHIPPING_METHOD_LIST_REQUEST,
                CsShipping.GetCrowdShippingMethodListRequest.Builder.class,
                CsShipping.GetCrowdShippingMethodListResponse.class));
        // 91.删除专辑单品
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_DEL_ALBUM_ELEMENT_REQUEST,
                CsAlbum.DelAlbumElementRequest.Builder.class,
                CsAlbum.DelAlbumElementResponse.class));
        //92.获取我的主页专用小红点
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MY_RED_POINT_REQUEST,
                CsUser.GetMyRedPointRequest.Builder.class,
                CsUser.GetMyRedPointResponse.class));
        //93.获取指定名称的用户配置
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_USER_INFO_FIELD_REQUEST,
                CsUser.GetUserInfoFieldRequest.Builder.class,
                CsUser.GetUserInfoFieldResponse.class));
        /** 94.获取销售订单列表 */
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SALES_ORDER_LIST_REQUEST,
                CsOrder.GetSalesOrderListRequest.Builder.class,
                CsOrder.GetSalesOrderListResponse.class));
        //95.获取销售订单详情
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_NEW_SALES_ORDER_DETAIL_REQUEST,
                CsOrder.NewSalesOrderDetailRequest.Builder.class,
                CsOrder.NewSalesOrderDetailResponse.class));
        // 96.设置指定名称的用户配置
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SET_USER_INFO_FIELD_REQUEST,
                CsUser.SetUserInfoFieldRequest.Builder.class,
                CsUser.SetUserInfoFieldResponse.class));
        //97.取消销售订单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_CANCEL_SALES_ORDER_REQUEST,
                CsOrder.CancelSalesOrderRequest.Builder.class,
                CsOrder.CancelSalesOrderResponse.class));
        //98.系统消息主接口
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_MSG_REQUEST,
                CsNotice.GetSysNoticeMsgRequest.Builder.class,
                CsNotice.GetSysNoticeMsgResponse.class));
        //99.获取系统消息详情
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_MSG_DETAILS_RESPONSE,
                CsNotice.GetSysNoticeMsgDetailsRequest.Builder.class,
                CsNotice.GetSysNoticeMsgDetailsResponse.class));
        //100.系统评论通知消息列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_COMMENT_LIST_REQUEST,
                CsNotice.GetSysNoticeCommentListRequest.Builder.class,
                CsNotice.GetSysNoticeCommentListResponse.class));
        //101 系统评论消息艾特我列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_COMMENT_LIST_AT_ME_REQUEST,
                CsNotice.GetSysNoticeCommentListatmeRequest.Builder.class,
                CsNotice.GetSysNoticeCommentListatmeResponse.class));
        // 102 系统评论通知详情
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_COMMENT_DETAILS_REQUEST,
                CsNotice.GetSysNoticeCommentdetailsRequest.Builder.class,
                CsNotice.GetSysNoticeCommentdetailsResponse.class));
        //103 获取销售订单的详细信息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SALES_ORDER_DETAIL_REQUEST,
                CsOrder.GetSalesOrderDetailRequest.Builder.class,
                CsOrder.GetSalesOrderDetailResponse.class));
        //104 删除评论通知消息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_DELETE_SYS_NOTICE_COMMENT_REVIEW_REQUEST,
                CsNotice.DeleSysNoticeCommentReviewRequest.Builder.class,
                CsNotice.DeleSysNoticeCommentReviewResponse.class));
        //105 获取评论通知消息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_SYS_NOTICE_COMMENT_REVIEW_REQUEST,
                CsNotice.GetSysNoticeCommentReviewRequest.Builder.class,
                CsNotice.GetSysNoticeCommentReviewResponse.class));
        // 106.获取包裹列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_PARCEL_LIST_REQUEST,
                CsParcel.GetParcelListRequest.Builder.class,
                CsParcel.GetParcelListResponse.class));
        // 107.获取包裹的更为详细的信息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_PARCEL_DETAIL_REQUEST,
                CsParcel.GetParcelDetailRequest.Builder.class,
                CsParcel.GetParcelDetailResponse.class));
        // 108.获取可以选择的所有货运方式
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_PARCEL_SHIPPING_METHOD_LIST_REQUEST,
                CsParcel.GetParcelShippingMethodListRequest.Builder.class,
                CsParcel.GetParcelShippingMethodListResponse.class));
        // 109.获取包裹内的item列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_PARCEL_ITEM_LIST_REQUEST,
                CsParcel.GetParcelItemListRequest.Builder.class,
                CsParcel.GetParcelItemListResponse.class));
        // 110.提交包裹
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SUBMIT_PARCEL_NOTICE_REQUEST,
                CsParcel.SubmitParcelNoticeRequest.Builder.class,
                CsParcel.SubmitParcelNoticeResponse.class));
        // 111.初始化重新组装包裹的页面
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_INIT_REPARCEL_REQUEST,
                CsParcel.InitReparcelRequest.Builder.class,
                CsParcel.InitReparcelResponse.class));
        // 112.保险申报界面基本数据
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_INIT_INSURANCE_DECLARATION_REQUEST,
                CsOrder.InitInsuranceDeclarationRequest.Builder.class,
                CsOrder.InitInsuranceDeclarationResponse.class));
        // 113.包裹合单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SAVE_REPARCEL_REQUEST,
                CsParcel.SaveReparcelRequest.Builder.class,
                CsParcel.SaveReparcelResponse.class));
        // 114.保险申报
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SAVE_INSURANCE_DECLARATION_REQUEST,
                CsOrder.SaveInsuranceDeclarationRequest.Builder.class,
                CsOrder.SaveInsuranceDeclarationResponse.class));
        //115.获取用户使用记录
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GIFT_CARD_BALANCE_LIST_REQUEST,
                CsCard.GiftCardBalanceListRequest.Builder.class,
                CsCard.GiftCardBalanceListReponse.class));
        //116.仅对直邮的进行卡支付
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_REPARCEL_DO_DIRECT_GIFT_CARD_REQUSET,
                CsParcel.ReparcelDoDirectGiftCardRequest.Builder.class,
                CsParcel.ReparcelDoDirectGiftCardResponse.class));
        //117.获取用户使用记录
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GIFT_CARD_BALANCE_LIST_AJAX_REQUEST,
                CsCard.GiftCardBalanceListAjaxRequest.Builder.class,
                CsCard.GiftCardBalanceListAjaxReponse.class));
        //118.获取礼品卡余额
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_GIFT_CARD_BALANCE_REQUEST,
                CsCard.GetGiftCardBalanceRequest.Builder.class,
                CsCard.GetGiftCardBalanceResponse.class));
        //119.获取可以充值礼品卡的storesite列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_GIFT_CARD_STORESITE_REQUEST,
                CsCard.GetGiftCardStoresiteRequest.Builder.class,
                CsCard.GetGiftCardStoresiteResponse.class));
        //120.绑定礼品卡
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_BIND_GIFT_CARD_REQUEST,
                CsCard.BindGiftCardRequest.Builder.class,
                CsCard.BindGiftCardResponse.class));
        //121.获取礼品卡订单列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_GIFT_CARD_ORDER_LIST_REQUEST,
                CsCard.GetGiftCardOrderListRequest.Builder.class,
                CsCard.GetGiftCardOrderListReponse.class));
        //122.新建我的相关订单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SUBMIT_DIRECT_GIFT_CARD_ORDER_REQUEST,
                CsCard.SubmitDirectGiftCardOrderRequest.Builder.class,
                CsCard.SubmitDirectGiftCardOrderResponse.class));
        //123.申请我的相关订单支付
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_APPLY_FOR_DIRECT_GIFT_CARD_ORDER_PAY_REQUEST,
                CsCard.ApplyForDirectGiftCardOrderPayRequest.Builder.class,
                CsCard.ApplyForDirectGiftCardOrderPayResponse.class));
        //124.设置推送信息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_SET_PUSH_INFO_REQUEST,
                CsPush.SetPushInfoRequest.Builder.class,
                CsPush.SetPushInfoResponse.class));
        //125.批量翻译
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_BATCH_TRANSLATE_REQUEST,
                CsOrder.BatchTranslateRequest.Builder.class,
                CsOrder.BatchTranslateResponse.class));
        //126.获取上一次存储的国家和地区
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_UPDATE_COUNTRY_AND_REGION_REQUEST,
                CsUser.GetUpdateCountryAndRegionRequest.Builder.class,
                CsUser.GetUpdateCountryAndRegionResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        //127.我的礼券列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_MYSHIPPING_COUPONLIST_REQUEST,
                CsUser.MyShippingCouponListRequest.Builder.class,
                CsUser.MyShippingCouponListResponse.class));
        //128.可用礼券列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_USEABLE_COUPONLIST_REQUEST,
                CsUser.UseableCouponListRequest.Builder.class,
                CsUser.UseableCouponListResponse.class));
        //129.礼券兑换
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_EXCHANGE_SHIPPING_COUPON_REQUEST,
                CsUser.ExchangeShippingCouponRequest.Builder.class,
                CsUser.ExchangeShippingCouponResponse.class));
        //130.版本更新接口
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_VERSION_INFO_REQUEST,
                CsFeed.GetVersionInfoRequest.Builder.class,
                CsFeed.GetVersionInfoResponse.class));
        //131.获取专辑上传和删除专辑单品控制状态
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_CHANGE_ABLUM_STATE_REQUEST,
                CsAlbum.GetChangeAlbumStateRequest.Builder.class,
                CsAlbum.GetChangeAlbumStateResponse.class));
        //132.获取用户收货地址列表扩展
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_CUSTOMER_ADDRESS_LIST_EX_REQUEST,
                CsAddress.GetCustomerAddressListExRequest.Builder.class,
                CsAddress.GetCustomerAddressListExResponse.class));
        // 获取国家
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_COUNTRY_LIST_REQUEST,
                CsAddress.GetCountryListRequest.Builder.class,
                CsAddress.GetCountryListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        // 获取省或市
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_REGION_LIST_REQUEST,
                CsAddress.GetRegionListRequest.Builder.class,
                CsAddress.GetRegionListResponse.class));
        // 获取区
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_REGION_LIST_BY_REGION_REQUEST,
                CsAddress.GetRegionListByRegionRequest.Builder.class,
                CsAddress.GetRegionListByRegionResponse.class));
        // 删除地址
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_DEL_CUSTOMER_ADDRESS_REQUEST,
                CsAddress.DelCustomerAddressRequest.Builder.class,
                CsAddress.DelCustomerAddressResponse.class));
        // 获取匹配货运列表
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MATCH_SHIPPING_LIST_REQUEST,
                CsItem.GetMatchShippingListRequest.Builder.class,
                CsItem.GetMatchShippingListResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        // 获取匹配货运详细信息
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_GET_MATCH_SHIPPING_INFO_REQUEST,
                CsItem.GetMatchShippingInfoRequest.Builder.class,
                CsItem.GetMatchShippingInfoResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        // 添加合单到购物车中
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_ADD_CROWD_TO_CART_REQUEST,
                CsCrowd.AddCrowdToCartRequest.Builder.class,
                CsCrowd.AddCrowdToCartResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        // 重复上一笔订单
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_PLACE_ORDER_AGAIN_REQUEST,
                CsCart.PlaceOrderAgainRequest.Builder.class,
                CsCart.PlaceOrderAgainResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
        // 身份证审核
        mProtoConfigList.add(new ProtoConfig(CsMsgid.YssCSProtoMsgId.MSGID_IDCERTIFICATE_REQUEST,
                CsUser.IdCertificateRequest.Builder.class,
                CsUser.IdCertificateResponse.class,
                CsPdu.CSPDUCompressMethod.COMPRESS_METHOD_NONE,
                CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_NONE));
    }
}
