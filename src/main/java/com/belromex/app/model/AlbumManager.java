/*
 * Keeps, in one process-wide instance, the signed-in user's albums as id-and-title pairs and the
 * items of the album being viewed, both filled by NetEngine requests whose answers arrive in
 * callbacks. getSimpleAlbumList fetches album pages one after another, starting each next page
 * from the previous page's success callback. It publishes the finished list at once and posts a
 * bus event. The add, edit and delete methods then patch that list locally.
 * getAlbumElementListRequest refills or extends mAlbumItemsList and reports through bus events 20
 * or 21, and logout drops the album list so the next sign-in loads its own.
 */
package com.belromex.app.model;

import android.util.Log;

import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.SimpleAlbumBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import cynonor.CsAlbum;
import cynonor.CsBase;

/**
 * 我的图集管理：保存自己的图集简表（id + 标题），供加入图集等页面使用
 */
public class AlbumManager {
    private static final String TAG = "AlbumManager";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares the same two lists.
     */
    private static AlbumManager ourInstance = new AlbumManager();

    /**
     * 我的图集简表，未加载时为 null
     */
    public List<SimpleAlbumBean> simpleAlbumBeans;

    /**
     * 当前专辑的商品
     */
    public List<ItemBean> mAlbumItemsList = new ArrayList<>();

    /**
     * 正在加载中，避免重复请求
     */
    private boolean mLoading = false;

    private AlbumManager() {
    }

    public static AlbumManager getInstance() {
        return ourInstance;
    }

    /**
     * 图集操作结果回调
     */
    public interface AlbumManagerNoteInterFace {
        void onSuccess();

        void onFail(String errMsg);
    }

    /**
     * 获取我的图集列表（作者为当前登录用户），逐页取完
     */
    public void getSimpleAlbumList() {
        // A second call while pages are still being fetched is dropped, not queued. mLoading is
        // cleared only when the last page arrives, when a page fails, or when logout runs.
        if (mLoading) {
            return;
        }
        mLoading = true;
        getSimpleAlbumPage(1, new ArrayList<SimpleAlbumBean>());
    }

    /**
     * Requests one page of the current user's albums (author is mUin) and appends it to beans, the
     * same list for the whole chain. Example: pages 1 and 2 report more and page 3 reports none,
     * so three requests run and simpleAlbumBeans is assigned once, after page 3.
     */
    private void getSimpleAlbumPage(final int pageNo, final List<SimpleAlbumBean> beans) {
        CsAlbum.GetAlbumListRequest.Builder builder = CsAlbum.GetAlbumListRequest.newBuilder();
        builder.setPageno(pageNo);
        builder.setAuthor(AccountManager.getInstance().mUin);
        NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetAlbumListResponse>() {
            @Override
            public void onSuccess(CsAlbum.GetAlbumListResponse response) {
                for (CsBase.Album album : response.getAlbumsList()) {
                    beans.add(new SimpleAlbumBean(album.getAlbumId(), album.getTitle()));
                }
                // Both conditions must hold to go on, so an empty page ends the chain even when
                // the response still sets more.
                if (response.getMore() && response.getAlbumsCount() > 0) {
                    getSimpleAlbumPage(pageNo + 1, beans);
                } else {
                    // The list becomes visible only when it is complete, so readers never see a
                    // half-filled list; until then it stays null or keeps the previous one.
                    simpleAlbumBeans = beans;
                    mLoading = false;
                    // 编辑单品的对话框在等这份列表
                    EventBus.getDefault().post(new BusEvent(59, null));
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // On failure the pages gathered so far are discarded, simpleAlbumBeans keeps its
                // old value and no event is posted.
                Log.e(TAG, "getSimpleAlbumList failed ,ret=" + ret + ",errMsg " + errMsg);
                mLoading = false;
            }
        });
    }

    /**
     * 新建图集后加到简表最前面
     */
    public void addSimpleAlbumBean(long albumId, String title) {
        // Before the list has loaded, a new album starts a one-entry list; a later
        // getSimpleAlbumList replaces it wholesale.
        if (simpleAlbumBeans == null) {
            simpleAlbumBeans = new ArrayList<SimpleAlbumBean>();
        }
        // Index 0 keeps the newest album first, ahead of the order the server returned.
        simpleAlbumBeans.add(0, new SimpleAlbumBean(albumId, title));
    }

    /**
     * 图集改名
     */
    public void editSimpleAlbumBean(long albumId, String title) {
        if (simpleAlbumBeans == null) {
            return;
        }
        // Only the first entry with a matching id is renamed; an unknown id or an unloaded list
        // changes nothing.
        for (SimpleAlbumBean bean : simpleAlbumBeans) {
            if (bean.getAlbum_id() == albumId) {
                bean.setTitle(title);
                break;
            }
        }
    }

    /**
     * 删除图集
     */
    public void deleteSimpleAlbumBean(long albumId) {
        if (simpleAlbumBeans == null) {
            return;
        }
        for (SimpleAlbumBean bean : simpleAlbumBeans) {
            if (bean.getAlbum_id() == albumId) {
                // Removing inside the for-each is tolerated only because the loop breaks at once;
                // continuing to iterate after the removal would throw
                // ConcurrentModificationException.
                simpleAlbumBeans.remove(bean);
                break;
            }
        }
    }

    /**
     * 停用/恢复图集，服务器切换图集状态
     */
    public void stopOrRecoverAlbum(int albumId, final AlbumManagerNoteInterFace listener) {
        CsAlbum.GetChangeAlbumStateRequest.Builder builder = CsAlbum.GetChangeAlbumStateRequest.newBuilder();
        builder.setAlbumId(albumId);
        NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetChangeAlbumStateResponse>() {
            @Override
            public void onSuccess(CsAlbum.GetChangeAlbumStateResponse response) {
                // The listener is optional; with null the state change still goes to the server
                // and only the result is unreported.
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.e(TAG, "stopOrRecoverAlbum failed ,ret=" + ret + ",errMsg " + errMsg);
                if (listener != null) {
                    listener.onFail(errMsg);
                }
            }
        });
    }

    /**
     * 获取专辑的商品, status = 0 刷新(事件20), status = 1 加载更多(事件21), 事件带是否还有更多;
     * 失败时也发出该事件, 不再有更多, 刷新失败时列表清空
     */
    public void getAlbumElementListRequest(long albumId, int page, final int status) {
        CsAlbum.GetAlbumElementListRequest.Builder builder = CsAlbum.GetAlbumElementListRequest.newBuilder();
        builder.setAlbumId(albumId).setPageno(page);
        NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetAlbumElementListResponse>() {
            @Override
            public void onSuccess(CsAlbum.GetAlbumElementListResponse response) {
                // Status 0 is a refresh and replaces the list; any other value appends the page to
                // what is shown.
                if (status == 0) {
                    mAlbumItemsList.clear();
                }
                mAlbumItemsList.addAll(ClassUtil.convertItemList2ItemBean(response.getItemsList()));
                EventBus.getDefault().post(new BusEvent(status == 0 ? 20 : 21, response.getMore()));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.e(TAG, "getAlbumElementListRequest " + ret + " " + errMsg);
                // A failed refresh empties the list while a failed load-more keeps it, and either
                // way the event carries false so the list screen gets no signal that more exists.
                if (status == 0) {
                    mAlbumItemsList.clear();
                }
                EventBus.getDefault().post(new BusEvent(status == 0 ? 20 : 21, false));
            }
        });
    }

    /**
     * 退出登录时清空我的图集
     */
    public void logout() {
        // Back to null marks the list as not loaded: addSimpleAlbumBean then starts a fresh list,
        // and edit and delete do nothing until it is fetched again.
        simpleAlbumBeans = null;
        mLoading = false;
    }
}
