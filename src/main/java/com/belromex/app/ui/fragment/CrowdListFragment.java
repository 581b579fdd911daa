package com.belromex.app.ui.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.CrowdListActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.adapter.CrowdAdapter;
import com.belromex.app.ui.adapter.CrowdGrideAdapter;
import com.belromex.app.ui.adapter.CrowdListAdapter;
import com.belromex.app.ui.view.RefreshListView;
import com.belromex.app.ui.view.SwitcherHotAndNew;
import com.belromex.app.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsCrowd;

/**
 * 拼单页（主界面第4个tab），与 CrowdListActivity 显示同一个列表：
 * 热门(请求类型1)和已结束(类型2)两个tab共用一个RefreshListView和一个Adapter，
 * 各自保存列表、页码和有无更多；右上角按钮在列表和网格两种样式间切换，样式存在 SPUtils 里。
 * 每次重新显示本页时 MainActivity 调用 refresh() 重新加载当前tab。
 */
public class CrowdListFragment extends BaseFragment<MainActivity>
        implements SwitcherHotAndNew.OnSwitchListener, RefreshListView.OnRefreshListener {
    private RefreshListView mBody;
    private SwitcherHotAndNew mSwitcherHotAndNew;
    private ImageView mRight;//右键，切换列表/网格
    /**
     * 页码从1开始；页码为1时返回的数据替换该tab的列表，否则追加
     */
    private int mHotIndex = 1;//热门分页计数
    private int mFinishingIndex = 1;//已结束分页计数
    private int mState;//状态
    private int mListState;//刷新或加载更多
    private boolean mHotMore = true;//有无更多数据
    private boolean mFinishMore = true;//有无更多数据
    private boolean mShowList;//显示列表?或者Gride

    private List<CsCrowd.Crowd> mNewHot;
    private List<CsCrowd.Crowd> mfinishing;

    private static final int SHOW_HOT_NEW = 1;//热门
    private static final int SHOW_FINISHING = 2;//结束
    private static final int REFRESH = 3;//刷新
    private static final int LOADE_MORE = 4;//加载更多

    private static Handler mhandler = new Handler();
    private CrowdAdapter mAdapter;

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.activity_crowd_list, null);
        mBody = (RefreshListView) view.findViewById(R.id.lv_crowd_body);
        mSwitcherHotAndNew = (SwitcherHotAndNew) view.findViewById(R.id.sw_hot_new);
        mSwitcherHotAndNew.setLeftTextAndCount(getString(R.string.String_hot_crowd), null);
        mSwitcherHotAndNew.setRightTextCount(getString(R.string.String_finish_crowd), null);
        mSwitcherHotAndNew.setOnSwitchListener(this);
        mBody.setOnRefreshListener(this);
        return view;
    }

    @Override
    protected void initTitleBar() {
        RelativeLayout commonTitle = mTitleBarView.getCommonTitle();
        // 作为主界面的tab没有返回键
        commonTitle.findViewById(R.id.img_title_left).setVisibility(View.GONE);
        mRight = (ImageView) commonTitle.findViewById(R.id.img_title_right);
        mRight.setOnClickListener(this);
        mRight.setVisibility(View.VISIBLE);
        TextView title = (TextView) commonTitle.findViewById(R.id.tv_title);
        title.setText(getString(R.string.String_crowd_title));
        // 与 CrowdListActivity 共用同一个样式设置，默认列表样式
        mShowList = (Boolean) SPUtils.get(mContext, CrowdListActivity.SHOWLIST, true);
        showStateButton();
    }

    @Override
    public void initData() {
        mNewHot = new ArrayList<>();
        mfinishing = new ArrayList<>();
        mState = SHOW_HOT_NEW;
        getHotNewList();
    }

    /**
     * 重新加载当前tab的第一页
     */
    public void refresh() {
        if (mBody == null) {
            return;
        }
        onRefresh(mBody);
    }

    /**
     * 显示状态色按钮：列表样式时显示网格图标，网格样式时显示列表图标
     */
    private void showStateButton() {
        SPUtils.put(mContext, CrowdListActivity.SHOWLIST, mShowList);
        if (mShowList) {
            mRight.setImageResource(R.mipmap.crowd_colletcions_gride);
        } else {
            mRight.setImageResource(R.mipmap.crowd_colletcions_list);
        }
    }

    /**
     * 获取热门
     */
    private void getHotNewList() {
        if (mHotIndex == 1) {
            mListState = REFRESH;
        }
        CsCrowd.GetCrowdListRequest.Builder builder = CsCrowd.GetCrowdListRequest.newBuilder();
        builder.setType(1);
        builder.setPageno(mHotIndex);
        NetEngine.postRequest(builder, new INetEngineListener<CsCrowd.GetCrowdListResponse>() {
            @Override
            public void onSuccess(CsCrowd.GetCrowdListResponse response) {
                if (mHotIndex == 1) {
                    mNewHot.clear();
                } else {
                    mListState = LOADE_MORE;
                }
                mNewHot.addAll(response.getCrowdsList());
                // 还有更多时页码才前进
                mHotMore = response.getMore();
                if (mHotMore) {
                    mHotIndex++;
                }
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == SHOW_HOT_NEW) {
                            showList(mNewHot, mHotMore);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopListState();
                    }
                });
            }
        });
    }

    /**
     * 获取已结束
     */
    private void getFinishingList() {
        if (mFinishingIndex == 1) {
            mListState = REFRESH;
        }
        CsCrowd.GetCrowdListRequest.Builder builder = CsCrowd.GetCrowdListRequest.newBuilder();
        builder.setType(2);
        builder.setPageno(mFinishingIndex);
        NetEngine.postRequest(builder, new INetEngineListener<CsCrowd.GetCrowdListResponse>() {
            @Override
            public void onSuccess(CsCrowd.GetCrowdListResponse response) {
                if (mFinishingIndex == 1) {
                    mfinishing.clear();
                } else {
                    mListState = LOADE_MORE;
                }
                mfinishing.addAll(response.getCrowdsList());
                mFinishMore = response.getMore();
                if (mFinishMore) {
                    mFinishingIndex++;
                }
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == SHOW_FINISHING) {
                            showList(mfinishing, mFinishMore);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopListState();
                    }
                });
            }
        });
    }

    /**
     * 把当前tab的数据交给Adapter，第一次时按样式创建Adapter
     */
    private void showList(List<CsCrowd.Crowd> datas, boolean hasMore) {
        if (mAdapter == null) {
            newAdapter(datas);
            mBody.setAdapter(mAdapter);
        } else {
            mAdapter.setData(datas);
            mAdapter.notiRefresh();
        }
        stopListState();
        mBody.setHasLoadMore(hasMore);
    }

    /**
     * 按请求种类收起刷新头或加载更多
     */
    private void stopListState() {
        if (mListState == REFRESH) {
            mBody.stopRefresh();
        } else {
            mBody.stopLoadMore(true);
        }
    }

    /**
     * 根据状态实例化Adapter
     */
    private void newAdapter(List<CsCrowd.Crowd> datas) {
        if (mShowList) {
            mAdapter = new CrowdListAdapter(getActivity(), datas);
        } else {
            mAdapter = new CrowdGrideAdapter(getActivity(), datas);
        }
    }

    @Override
    public void switchLeft(SwitcherHotAndNew view) {
        mState = SHOW_HOT_NEW;
        // 该tab还没有数据时才请求，否则直接显示已有数据
        if (mNewHot.size() == 0) {
            getHotNewList();
        } else if (mAdapter != null) {
            mAdapter.setData(mNewHot);
            mAdapter.notiRefresh();
            mBody.setHasLoadMore(mHotMore);
        }
    }

    @Override
    public void switchRight(SwitcherHotAndNew view) {
        mState = SHOW_FINISHING;
        if (mfinishing.size() == 0) {
            getFinishingList();
        } else if (mAdapter != null) {
            mAdapter.setData(mfinishing);
            mAdapter.notiRefresh();
            mBody.setHasLoadMore(mFinishMore);
        }
    }

    @Override
    public void onRefresh(RefreshListView refreshListView) {
        switch (mState) {
            case SHOW_HOT_NEW:
                mHotIndex = 1;
                getHotNewList();
                break;
            case SHOW_FINISHING:
                mFinishingIndex = 1;
                getFinishingList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore(RefreshListView refreshListView) {
        switch (mState) {
            case SHOW_HOT_NEW:
                if (mHotMore) {
                    getHotNewList();
                } else {
                    mBody.stopLoadMore(true);
                }
                break;
            case SHOW_FINISHING:
                if (mFinishMore) {
                    getFinishingList();
                } else {
                    mBody.stopLoadMore(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换列表/网格样式，保留当前数据
     */
    public void switchAdapter() {
        if (mAdapter == null) {
            return;
        }
        if (mAdapter instanceof CrowdListAdapter) {
            mAdapter = new CrowdGrideAdapter(getActivity(), mAdapter.getData());
        } else {
            mAdapter = new CrowdListAdapter(getActivity(), mAdapter.getData());
        }
        mBody.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_right:
                switchAdapter();
                mShowList = !mShowList;
                showStateButton();
                break;
            default:
                break;
        }
    }
}
