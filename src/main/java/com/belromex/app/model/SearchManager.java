/*
 * Holds search state in one shared instance: the filter conditions for a navigation entry, and a
 * paged list of keyword results with their total. Each request is posted with NetEngine. When the
 * response arrives, the public fields are updated and an EventBus BusEvent tells listeners to read
 * them. Event 29 follows new filter conditions. For keyword searches, event 31 follows a request
 * of type 1 and event 30 follows any other type, with the more-pages flag as payload. mItemBeans
 * is created once and then cleared and refilled in place, so readers can keep the same list
 * object.
 */
package com.belromex.app.model;

import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.SearchFilterBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.ClassUtil;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsSearch;

public class SearchManager {

    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static SearchManager ourInstance = new SearchManager();
    /**
     * Accumulates converted results across pages; cleared in place for a fresh search, never
     * replaced.
     */
    public List<ItemBean> mItemBeans;
    /**
     * Total reported by the last successful search; set to 0 when a first page fails.
     */
    public int mTotal;
    /**
     * Options of the first attribute group only; a new filter response replaces all three filter
     * fields.
     */
    public List<SearchFilterBean.AttrsEntity.OptionsEntity> mOptions;
    public SearchFilterBean mSearchFilterBean;
    public SearchFilterBean.AttrsEntity mAttrsEntity;

    public static SearchManager getInstance() {
        return ourInstance;
    }

    private SearchManager() {

    }

    /**
     * Only the first attribute group of the parsed JSON is kept, so the JSON must have at least
     * one, because get(0) on an empty attrs list throws.
     */
    public void getSearchNavRequest(int navId) {
        CsSearch.GetSearchNavCondRequest.Builder builder = CsSearch.GetSearchNavCondRequest.newBuilder();
        builder.setNavId(navId);
        NetEngine.postRequest(builder, new INetEngineListener<CsSearch.GetSearchNavCondResponse>() {
            @Override
            public void onSuccess(CsSearch.GetSearchNavCondResponse response) {
                String json = response.getJson();
                Gson gson = new Gson();
                mSearchFilterBean = gson.fromJson(json, SearchFilterBean.class);
                mAttrsEntity = mSearchFilterBean.attrs.get(0);
                mOptions = mAttrsEntity.options;
                // Posted after all three filter fields are set, so listeners of event 29 read a
                // complete state.
                EventBus.getDefault().post(new BusEvent(29, null));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
            }
        });
    }

    /**
     * A type of 0 starts a fresh result list, and any other type appends to it (next page). The
     * list changes when the response arrives, on the main thread, where event 30 or 31 shows it
     * at once.
     */
    public void SearchByKeywordRequest(String query, int pageno, CsBase.PairIntInt.Builder cond, final int type) {

        CsSearch.SearchByKeywordRequest.Builder builder = CsSearch.SearchByKeywordRequest.newBuilder();
        builder.setPageno(pageno);
        // A null cond sends the query with no filter condition.
        if(cond!=null) builder.addConds(cond);
        builder.setQuery(query);

        // Created before the request is sent, so both callbacks can clear or append without a null
        // check.
        if(mItemBeans == null){
            mItemBeans = new ArrayList<>();
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsSearch.SearchByKeywordResponse>() {
            @Override
            public void onSuccess(final CsSearch.SearchByKeywordResponse response) {
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        // Overwritten on every success, appended pages included.
                        mTotal = response.getTotal();
                        boolean bMore = response.getMore();
                        List<CsBase.Item> items = response.getItemsList();
                        if (type == 0) {
                            // Removing the list's own elements empties it but keeps the same
                            // object, so any holder of mItemBeans sees the cleared contents.
                            mItemBeans.removeAll(mItemBeans);
                        }
                        // New items go after the existing ones; for type 0 the list now holds only
                        // this page.
                        mItemBeans.addAll(ClassUtil.convertItemList2ItemBean(items));

                        if(type ==1){
                            EventBus.getDefault().post(new BusEvent(31, bMore));
                        } else {
                            EventBus.getDefault().post(new BusEvent(30, bMore));
                        }
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        // A failure also ends the refresh or load-more, with no more pages; a failed
                        // first page leaves no results.
                        if (type == 0) {
                            // A failed append keeps the total and the items already loaded.
                            mTotal = 0;
                            mItemBeans.removeAll(mItemBeans);
                        }
                        EventBus.getDefault().post(new BusEvent(type == 1 ? 31 : 30, false));
                    }
                });
            }
        });
    }
}
