/*
 * Toggles like or follow state for items, albums and merchants on the server and mirrors the
 * change on the caller's bean. Each action has an Activity overload that proceeds only when
 * AccountManager reports a logged-in user. The direct overload reads the bean's current state,
 * sends opera 1 to set it or 2 to undo it, and on success flips the flag, moves the count by one,
 * calls AccountManager.getUserCount, notifies the listener and posts a BusEvent carrying the bean.
 * On failure it notifies the listener's failure method and posts an event with a null payload.
 */
package com.belromex.app.model;

import android.app.Activity;

import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.net.OperaRequestListener;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.BusEvent;
import com.socks.library.KLog;

import de.greenrobot.event.EventBus;

import cynonor.CsAlbum;
import cynonor.CsItem;
import cynonor.CsMerchant;

public class OperaRequestManager {
    
    public static final int MERCHANT_TYPE = 0;
    public static final int ALBUM_TYPE = 1;
    
    public static OperaRequestManager getInstance() {
        return ourInstance;
    }
    private static OperaRequestManager ourInstance = new OperaRequestManager();
    private OperaRequestManager() {}

    /**
     * When the user is not logged in, no request is sent and this method never calls the listener.
     */
    public static void operateLikeItem(long itemId, ItemBean itemBean, Activity activity, OperaRequestListener listener) {

        if (AccountManager.getInstance().isUserLogin(activity)) {
            operateLikeItem(itemId, itemBean, listener);
        }
    }

    /**
     * opera comes from the state before the request: liked sends 2, not liked sends 1. Example:
     * is_like false and like_count 5 sends opera 1; on success is_like becomes true and like_count
     * 6.
     */
    public static void operateLikeItem(long itemId, final ItemBean itemBean, final OperaRequestListener listener) {
        // Captured once, so the success handler sets the opposite of the state at send time rather
        // than rereading the bean.
        final boolean is_like = itemBean.is_like;

        int opera = 1;
        if (is_like) {
            opera = 2;
        }

        CsItem.LikeItemRequest.Builder builder = CsItem.LikeItemRequest.newBuilder();
        builder.setItemId(itemId);
        builder.setOpera(opera);
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.LikeItemResponse>() {
            @Override
            public void onSuccess(final CsItem.LikeItemResponse response) {
                // The bean update, listener call and event 19 run in this posted task in that
                // order, so subscribers to 19 see the updated bean.
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.getInstance().getUserCount();
                        itemBean.setIs_like(!is_like);
                        int likeCount = itemBean.getLikeCount();
                        if (is_like) {
                            itemBean.setLike_count(likeCount - 1);
                        } else {
                            itemBean.setLike_count(likeCount + 1);
                        }
                        if (listener != null) {
                            listener.onOperaSuccess();
                        }
                        EventBus.getDefault().post(new BusEvent(19, itemBean));
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onOperaFailure();
                        }
                    }
                });
                // Event 87 is posted straight from the callback and does not wait for the posted
                // listener task.
                EventBus.getDefault().post(new BusEvent(87, null));
            }
        });
    }

    public static void operateLikeAlbum(long albumId, AlbumBean albumBean, Activity activity, OperaRequestListener listener) {
        if (AccountManager.getInstance().isUserLogin(activity)) {
            operateLikeAlbum(albumId, albumBean, listener);
        }
    }

    /**
     * Follow state is an int. Only 1 counts as followed, giving opera 2, count minus one and state
     * 0. Any other value counts as not followed, giving opera 1, count plus one and state 1.
     * Example: isFollow 0 and followCount 10 end as isFollow 1 and followCount 11.
     */
    public static void operateLikeAlbum(final long albumId, final AlbumBean albumBean, final OperaRequestListener listener) {
        final int isFollow = albumBean.getIsFollow();
        int opera = 1;
        if (1 == isFollow) {
            opera = 2;
        }
        KLog.i("before count " + albumBean.getFollowCount());
        CsAlbum.FollowAlbumRequest.Builder builder = CsAlbum.FollowAlbumRequest.newBuilder();
        builder.setOpera(opera);
        builder.setAlbumId(albumId);
        NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.FollowAlbumResponse>() {
            @Override
            public void onSuccess(CsAlbum.FollowAlbumResponse response) {
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {

                        AccountManager.getInstance().getUserCount();
                        int followCount = albumBean.getFollowCount();
                        if (1 == isFollow) {
                            albumBean.setIsFollow(0);
                            albumBean.setFollowCount(followCount - 1);
                        } else {
                            albumBean.setIsFollow(1);
                            albumBean.setFollowCount(followCount + 1);
                        }
                        if (listener != null) {
                            listener.onOperaSuccess();
                        }
                        KLog.i("opera ? " + isFollow + " id = " + albumId);
                        KLog.i("after count " + albumBean.getFollowCount());
                        EventBus.getDefault().post(new BusEvent(18, albumBean));
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // On this path the failure listener runs directly in the network callback, not in
                // a posted task.
                if (listener != null) {
                    listener.onOperaFailure();
                }
                EventBus.getDefault().post(new BusEvent(88, null));
            }
        });

    }



    public static void operateLikeMerchant(long merChantId, MerChantBean merChantBean, Activity activity, OperaRequestListener listener) {

        if (AccountManager.getInstance().isUserLogin(activity)) {
            operateLikeMerchant(merChantId, merChantBean, listener);
        }
    }

    /**
     * Same toggle as for items, keyed on is_follow: followed sends 2 and lowers follow_num, not
     * followed sends 1 and raises it.
     */
    public static void operateLikeMerchant(final long merChantId, final MerChantBean merChantBean, final OperaRequestListener listener) {

        CsMerchant.FollowMerchantRequest.Builder builder = CsMerchant.FollowMerchantRequest.newBuilder();
        final boolean follow = merChantBean.is_follow();
        int opera = 1;
        if (follow) {
            opera = 2;
        }
        builder.setOpera(opera);
        builder.setMerchantId(merChantId);
        NetEngine.postRequest(builder, new INetEngineListener<CsMerchant.FollowMerchantResponse>() {
            @Override
            public void onSuccess(final CsMerchant.FollowMerchantResponse response) {

                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        int follow_num = merChantBean.getFollow_num();
                        // The bean is updated before onOperaSuccess runs, so the listener reads
                        // the new follow state and follow_num.
                        merChantBean.setIs_follow(!follow);
                        if (follow) {
                            merChantBean.setFollow_num(follow_num - 1);
                        } else {
                            merChantBean.setFollow_num(follow_num + 1);
                        }
                        if (listener != null) {
                            listener.onOperaSuccess();
                        }
                        AccountManager.getInstance().getUserCount();
                        KLog.i("like ? " + follow + " id = " + merChantId);
                        EventBus.getDefault().post(new BusEvent(17, merChantBean));
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onOperaFailure();
                        }
                    }
                });
                EventBus.getDefault().post(new BusEvent(89, null));
            }
        });
    }

}
