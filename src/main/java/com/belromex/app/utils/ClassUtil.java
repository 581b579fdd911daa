/*
 * Copies protocol messages from CsBase, CsNotice and CsOrder into the app's bean classes, field by
 * field. Each single-object converter builds a fresh bean. List converters loop over it into a new
 * ArrayList in input order. Map converters put each result into the caller's LongSparseArray keyed
 * by the message id, so a later duplicate id replaces an earlier one. Nested lists such as comment
 * icons and reply contents go through the same helpers. Every input list must be non-null; an
 * empty list yields an empty result or leaves the map unchanged.
 */
package com.belromex.app.utils;

import android.support.v4.util.LongSparseArray;

import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.AtCommentBean;
import com.belromex.app.bean.CommentBean;
import com.belromex.app.bean.CommentDetailBean;
import com.belromex.app.bean.CreatorInfoBean;
import com.belromex.app.bean.IconUrlsBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.bean.SalesOrderBean;
import com.belromex.app.bean.SalesOrderItemBean;
import com.belromex.app.bean.SysNoticeBean;
import com.belromex.app.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsNotice;
import cynonor.CsOrder;

/**
 * 协议对象与本地实体类之间的转换。
 * 列表转换返回新的 ArrayList，调用者可以继续往里添加；Map 转换把结果按 id 放进调用者给的 LongSparseArray。
 */
public class ClassUtil {

    /*------------------------------------ 单品 ------------------------------------*/

    public static ItemBean convertItem2ItemBean(CsBase.Item item) {
        // Delegates to the two-argument form with a new ItemBean, so both paths share one field
        // mapping.
        return convertItem2ItemBean(new ItemBean(), item);
    }

    /**
     * 用协议单品覆盖已有的 itemBean 的全部字段
     */
    public static ItemBean convertItem2ItemBean(ItemBean itemBean, CsBase.Item item) {
        // Every listed field is overwritten, so a reused bean keeps none of its previous item's
        // values for these fields; fields not assigned here keep what they had.
        itemBean.itemid = item.getItemid();
        itemBean.image_url = item.getImageUrl();
        itemBean.video_url = item.getVideoUrl();
        itemBean.name = item.getName();
        itemBean.title = item.getTitle();
        itemBean.default_price = item.getDefaultPrice();
        itemBean.default_currency = item.getDefaultCurrency();
        // 没有汇率时按 1 计算，避免价格除以 0
        itemBean.exchange_rate = item.hasExchangeRate() ? item.getExchangeRate() : 1f;
        itemBean.image_ratio = item.getImageRatio();
        itemBean.is_like = item.getIsLike();
        itemBean.like_count = item.getLikeCount();
        itemBean.album_id = item.getAlbumId();
        itemBean.alert_type = item.getAlertType();
        itemBean.cannot_buyit = item.getCannotBuyit();
        itemBean.is_crowd = item.getIsCrowd();
        itemBean.crowd_product_id = item.getCrowdProductId();
        // merchant_id is the same kind of id that the merchant map converter below uses as its
        // key.
        itemBean.merchant_id = item.getMerchantId();
        return itemBean;
    }

    public static List<ItemBean> convertItemList2ItemBean(List<CsBase.Item> items) {
        // Always a new mutable list, even for empty input, so callers can append further pages to
        // it.
        List<ItemBean> itemBeans = new ArrayList<ItemBean>();
        for (CsBase.Item item : items) {
            itemBeans.add(convertItem2ItemBean(item));
        }
        return itemBeans;
    }

    /**
     * 以 itemid 为键放入 map，已有的同 id 单品被替换
     */
    public static void convertItemList2ItemBeanMap(List<CsBase.Item> items, LongSparseArray<ItemBean> map) {
        for (CsBase.Item item : items) {
            // LongSparseArray.put replaces an existing entry, so if the list holds itemid 5 twice,
            // the later item wins.
            map.put(item.getItemid(), convertItem2ItemBean(item));
        }
    }

    /*------------------------------------ 商家 ------------------------------------*/

    public static MerChantBean conventMerchant2MerChantBean(CsBase.Merchant merchant) {
        // Copies the eight merchant fields through setters, including the follow count and the
        // follow flag.
        MerChantBean merChantBean = new MerChantBean();
        merChantBean.setMerchantid(merchant.getMerchantid());
        merChantBean.setTitle(merchant.getTitle());
        merChantBean.setLogo(merchant.getLogo());
        merChantBean.setAddress(merchant.getAddress());
        merChantBean.setContact(merchant.getContact());
        merChantBean.setDesc(merchant.getDesc());
        merChantBean.setFollow_num(merchant.getFollowNum());
        merChantBean.setIs_follow(merchant.getIsFollow());
        return merChantBean;
    }

    public static List<MerChantBean> conventMerChantList2MerChantBeanList(List<CsBase.Merchant> merchants) {
        List<MerChantBean> merChantBeans = new ArrayList<MerChantBean>();
        for (CsBase.Merchant merchant : merchants) {
            merChantBeans.add(conventMerchant2MerChantBean(merchant));
        }
        return merChantBeans;
    }

    /**
     * 以商家 id 为键放入 map
     */
    public static void conventMerChantList2MerChantBeanMap(List<CsBase.Merchant> merchants, LongSparseArray<MerChantBean> map) {
        for (CsBase.Merchant merchant : merchants) {
            map.put(merchant.getMerchantid(), conventMerchant2MerChantBean(merchant));
        }
    }

    /*------------------------------------ 图集 ------------------------------------*/

    public static AlbumBean convertAlbum2AlbumBean(CsBase.Album album) {
        // Builds one AlbumBean per call with nothing cached, so converting the same album twice
        // gives two separate beans.
        AlbumBean albumBean = new AlbumBean();
        albumBean.setAlbumId(album.getAlbumId());
        albumBean.setTitle(album.getTitle());
        albumBean.setAuthor(album.getAuthor());
        albumBean.setCategory(album.getCategory());
        albumBean.setDesc(album.getDesc());
        albumBean.setTotal(album.getTotal());
        albumBean.setFlag(album.getFlag());
        albumBean.setCover(album.getCover());
        albumBean.setIsFollow(album.getIsFollow());
        albumBean.setFollowCount(album.getFollowCount());
        albumBean.setDetailImageUrl(album.getDetailImageUrl());
        albumBean.setState(album.getState());
        return albumBean;
    }

    public static List<AlbumBean> convertAlbumList2AlbumBeanList(List<CsBase.Album> albums) {
        List<AlbumBean> albumBeans = new ArrayList<AlbumBean>();
        for (CsBase.Album album : albums) {
            albumBeans.add(convertAlbum2AlbumBean(album));
        }
        return albumBeans;
    }

    /**
     * 以图集 id 为键放入 map
     */
    public static void convertAlbumList2AlbumBeanMap(List<CsBase.Album> albums, LongSparseArray<AlbumBean> map) {
        for (CsBase.Album album : albums) {
            map.put(album.getAlbumId(), convertAlbum2AlbumBean(album));
        }
    }

    /*------------------------------------ 用户 ------------------------------------*/

    public static UserInfoBean conventUser2UserInfoBean(CsBase.UserInfo userInfo) {
        UserInfoBean userInfoBean = new UserInfoBean();
        // Field-by-field copy into UserInfoBean's public fields; uin doubles as the map key in the
        // next method.
        userInfoBean.uin = userInfo.getUin();
        userInfoBean.nickname = userInfo.getNickname();
        userInfoBean.avatar = userInfo.getAvatar();
        userInfoBean.gender = userInfo.getGender();
        userInfoBean.region = userInfo.getRegion();
        userInfoBean.intro = userInfo.getIntro();
        return userInfoBean;
    }

    /**
     * 以 uin 为键放入 map
     */
    public static void conventUserInfoList2UserInfoBeanMap(List<CsBase.UserInfo> userInfos, LongSparseArray<UserInfoBean> map) {
        for (CsBase.UserInfo userInfo : userInfos) {
            map.put(userInfo.getUin(), conventUser2UserInfoBean(userInfo));
        }
    }

    /**
     * 图集创建者，以 uin 为键放入 map
     */
    public static void conventCreatorInfoList2CreatorInfoBeanMap(List<CsBase.UserInfo> creators, LongSparseArray<CreatorInfoBean> map) {
        // Unlike conventUser2UserInfoBean this keeps only uin, nickname and avatar, so gender,
        // region and intro do not reach the creator map.
        for (CsBase.UserInfo userInfo : creators) {
            // A new bean per creator is needed because the map stores the reference; reusing one
            // would make every key point to the last creator.
            CreatorInfoBean creatorInfoBean = new CreatorInfoBean();
            creatorInfoBean.setUin(userInfo.getUin());
            creatorInfoBean.setNickname(userInfo.getNickname());
            creatorInfoBean.setAvatar(userInfo.getAvatar());
            map.put(userInfo.getUin(), creatorInfoBean);
        }
    }

    /*------------------------------------ 通知、评论 ------------------------------------*/

    public static List<SysNoticeBean> conventSysNotceList2SysNoticeBeanList(List<CsNotice.SysNotice> sysNotices) {
        List<SysNoticeBean> sysNoticeBeans = new ArrayList<SysNoticeBean>();
        for (CsNotice.SysNotice sysNotice : sysNotices) {
            SysNoticeBean sysNoticeBean = new SysNoticeBean();
            sysNoticeBean.title = sysNotice.getTitle();
            sysNoticeBean.coreMsgId = sysNotice.getCoreMsgId();
            // The numeric send time is turned into display text here, so the bean holds only the
            // formatted string and not the raw time.
            sysNoticeBean.sendTimeStr = TimeUtils.getDateStyle(sysNotice.getSendTime());
            sysNoticeBean.isRead = sysNotice.getIsRead();
            sysNoticeBeans.add(sysNoticeBean);
        }
        return sysNoticeBeans;
    }

    public static CommentBean conventCommentListData2CommentBean(CsNotice.CommentListData data) {
        CommentBean commentBean = new CommentBean();
        commentBean.matchItemId = data.getMatchItemId();
        commentBean.matchItemImage = data.getMatchItemImage();
        commentBean.matchItemName = data.getMatchItemName();
        commentBean.nickName = data.getNickName();
        commentBean.pinName = data.getPinName();
        // count is the message's own value, copied rather than computed from the icon list, so it
        // need not equal iconUrls.size().
        commentBean.count = data.getCount();
        // A fresh icon list for every comment keeps icons from leaking between beans; each icon
        // pairs its url with the customer id.
        commentBean.iconUrls = new ArrayList<IconUrlsBean>();
        for (CsNotice.CommentIcon icon : data.getIconsList()) {
            commentBean.iconUrls.add(new IconUrlsBean(icon.getIconUrl(), icon.getCustomerId()));
        }
        return commentBean;
    }

    public static List<CommentBean> conventCommentListData2CommentBeanList(List<CsNotice.CommentListData> datas) {
        // One CommentBean per entry, each with its own icon list built by the single-item
        // converter.
        List<CommentBean> commentBeans = new ArrayList<CommentBean>();
        for (CsNotice.CommentListData data : datas) {
            commentBeans.add(conventCommentListData2CommentBean(data));
        }
        return commentBeans;
    }

    public static AtCommentBean conventAtCommentData2AtCommentBean(CsNotice.AtCommentListData data) {
        AtCommentBean atCommentBean = new AtCommentBean();
        atCommentBean.nickname = data.getNickname();
        atCommentBean.pinName = data.getPinName();
        // count is copied from the message, not derived from iconUrls or contents.
        atCommentBean.count = data.getCount();
        // new ArrayList copies the url list, so the bean's list can be changed without touching
        // the message.
        atCommentBean.iconUrls = new ArrayList<String>(data.getIconUrlsList());
        // Replies are converted with the detail-list helper below, which formats each review time
        // the same way as notice times.
        atCommentBean.contents = conventCommentDetailDataList2CommentDetailBeanList(data.getContentsList());
        // The cast keeps only the low 32 bits, so the bean holds the same id only while it fits in
        // an int.
        atCommentBean.matchItemId = (int) data.getMatchItemId();
        atCommentBean.matchItemImage = data.getMatchItemImage();
        atCommentBean.mathItemName = data.getMatchItemName();
        return atCommentBean;
    }

    public static List<AtCommentBean> conventAtCommentListData2AtCommentBeanList(List<CsNotice.AtCommentListData> datas) {
        List<AtCommentBean> atCommentBeans = new ArrayList<AtCommentBean>();
        for (CsNotice.AtCommentListData data : datas) {
            atCommentBeans.add(conventAtCommentData2AtCommentBean(data));
        }
        return atCommentBeans;
    }

    /**
     * Converts each reply in input order; the reply text goes into reverContent.
     */
    public static List<CommentDetailBean> conventCommentDetailDataList2CommentDetailBeanList(List<CsNotice.CommentDetailData> datas) {
        List<CommentDetailBean> commentDetailBeans = new ArrayList<CommentDetailBean>();
        for (CsNotice.CommentDetailData data : datas) {
            CommentDetailBean commentDetailBean = new CommentDetailBean();
            commentDetailBean.reviewer = data.getReviewer();
            commentDetailBean.reviewerIconUrl = data.getReviewerIconUrl();
            commentDetailBean.matchReviewId = data.getMatchReviewId();
            // The review time becomes display text through TimeUtils.getDateStyle, matching the
            // notice send time above.
            commentDetailBean.reviewTime = TimeUtils.getDateStyle(data.getReviewTime());
            commentDetailBean.reverContent = data.getContent();
            commentDetailBean.deleteCommentFlag = data.getDeleteCommentFlag();
            commentDetailBean.reviewerId = data.getReviewerId();
            // Each reply gets its own copy of the at-name list.
            commentDetailBean.atNickNames = new ArrayList<String>(data.getAtNickNamesList());
            commentDetailBeans.add(commentDetailBean);
        }
        return commentDetailBeans;
    }

    /*------------------------------------ 订单 ------------------------------------*/

    public static SalesOrderBean conventSalesOrder2OrderBean(CsOrder.SalesOrder salesOrder) {
        // Copies eight order fields into public fields of SalesOrderBean; create_time keeps the
        // raw value with no formatting, unlike notice and review times.
        SalesOrderBean salesOrderBean = new SalesOrderBean();
        salesOrderBean.order_id = salesOrder.getOrderId();
        salesOrderBean.order_number = salesOrder.getOrderNumber();
        salesOrderBean.grand_total = salesOrder.getGrandTotal();
        salesOrderBean.pay_method = salesOrder.getPayMethod();
        salesOrderBean.state = salesOrder.getState();
        salesOrderBean.create_time = salesOrder.getCreateTime();
        salesOrderBean.shipping_scheme = salesOrder.getShippingScheme();
        salesOrderBean.is_crowd = salesOrder.getIsCrowd();
        return salesOrderBean;
    }

    public static List<SalesOrderBean> conventSalesOrderList2OrderBeanList(List<CsOrder.SalesOrder> salesOrders) {
        List<SalesOrderBean> salesOrderBeans = new ArrayList<SalesOrderBean>();
        for (CsOrder.SalesOrder salesOrder : salesOrders) {
            salesOrderBeans.add(conventSalesOrder2OrderBean(salesOrder));
        }
        return salesOrderBeans;
    }

    public static SalesOrderItemBean conventSalsOrderItem2Bean(CsOrder.SalesOrderItem item) {
        // Copies the item's price, quantities, state and message fields as they are; no amount is
        // recalculated here.
        SalesOrderItemBean bean = new SalesOrderItemBean();
        bean.order_id = item.getOrderId();
        bean.order_number = item.getOrderNumber();
        bean.item_id = item.getItemId();
        bean.title = item.getTitle();
        bean.url = item.getUrl();
        bean.unit_price = item.getUnitPrice();
        bean.qty = item.getQty();
        bean.qty_pack = item.getQtyPack();
        bean.state = item.getState();
        bean.prompt = item.getPrompt();
        bean.extend_label = item.getExtendLabel();
        bean.buyfrom = item.getBuyfrom();
        bean.korea_color = item.getKoreaColor();
        bean.korea_order = item.getKoreaOrder();
        bean.merchant_message = item.getMerchantMessage();
        bean.order_message = item.getOrderMessage();
        // 拼单商品才带合单信息
        bean.isCrowd = item.hasCrowd();
        // isCrowd mirrors hasCrowd, so callers should test it rather than crowd, which keeps the
        // bean's default when the message has none.
        if (item.hasCrowd()) {
            bean.crowd = item.getCrowd();
        }
        return bean;
    }
}
