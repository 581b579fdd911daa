/*
 * Builds an auto-scrolling image carousel used as a list header. initView creates the
 * ConvenientBanner and calls initPages, which requests the banner list from the server while
 * mBannersList is null and, once a response has been stored, fills the carousel from the banners'
 * URLs. The network callback stores the list and posts initPages to a Handler, so the rebuild runs
 * on that Handler's thread rather than the callback's. stop and resume pause and rebuild the
 * carousel, and ItemListener maps a tapped page back to its banner to post an EventBus event.
 */
package com.belromex.app.ui.controller.holderView;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.belromex.app.R;
import com.belromex.app.net.BaseProtocol;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.RatioLayout;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cynonor.CsMainpage;

/**
 * 轮播图片listview头
 *
 */

public class HomePageBannerHead extends com.belromex.app.ui.controller.holderView.BaseHolder{
    private ConvenientBanner mConvenientBanner;
    private boolean hasAdapter;
    private RatioLayout mRootView;
    /**
     * Static and created without a Looper argument, so it is bound to the thread that first
     * initializes this class and shared by every instance.
     */
    private static Handler mHandler=new Handler();
    /**
     * URLs in the same order as mBannersList, so one page position indexes both lists.
     */
    private List<String> mNetworkImages;
    /**
     * Null until the first successful response; initPages uses null to choose between fetching and
     * building.
     */
    private List<CsMainpage.Banner> mBannersList;

    public HomePageBannerHead(Activity context) {
        super(context);

    }

    @Override
    public View initView() {
        mRootView = (RatioLayout) View.inflate(mContext, R.layout.home_banner_dead, null);
        mConvenientBanner = new ConvenientBanner(mContext);
        // AbsListView.LayoutParams because the banner sits in a list as a header; the height stays
        // WRAP_CONTENT until initPages sets a fixed one.
        LayoutParams  params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        mConvenientBanner.setLayoutParams(params);
        initData();
        return mConvenientBanner;
    }

    @Override
    public void initData() {
         initPages();
    }

    private void getBannerList() {
        //请求服务器端获取轮播图片列表
        CsMainpage.GetBannerListRequest.Builder reqBuilder = CsMainpage.GetBannerListRequest.newBuilder();
        int currentTime = (int) (new Date().getTime() / 1000);
        reqBuilder.setCversion(1);
        reqBuilder.setFlag(2);
        reqBuilder.setVersionno(222);

        INetEngineListener<CsMainpage.GetBannerListResponse> iNetEngineListener = new INetEngineListener<CsMainpage.GetBannerListResponse>() {
            @Override
            public void onSuccess(CsMainpage.GetBannerListResponse rspBody) {

                // Stored before posting so the posted initPages sees a non-null list and builds
                // pages instead of requesting again.
                mBannersList = rspBody.getBannersList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPages();
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // On failure mBannersList stays null, so the next initPages call, for example from
                // resume, sends a new request.
                Log.d("fail","fail");
            }
        };
        BaseProtocol.getInstance().loadData(reqBuilder,iNetEngineListener);
    }

    public void stop(){
         mConvenientBanner.stopTurning();
     }
    public void resume(){
        // Rebuilds the pages and restarts auto-turning, or sends a new request if no list has
        // arrived yet.
        initPages();
    }
    private void initPages() {
        mConvenientBanner.refreshDrawableState();
        if (mBannersList == null ) {
            getBannerList();
        } else {


            //计算broad图的宽高
            int screenWidth = UIUtils.getScreenWidthPixels(mContext);
            // Height follows the screen width at a fixed ratio: a screen 1080 px wide gives 1080 /
            // 2.53469 ≈ 426.09, truncated to 426 px.
            int height =(int) (screenWidth/2.53469);
            mConvenientBanner.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
            mNetworkImages = new ArrayList<>();
            for (CsMainpage.Banner mBanne:mBannersList) {
                mNetworkImages.add(mBanne.getUrl());
            }
            // An empty or single-item list turns looping off and gets no page indicator.
            if (mNetworkImages.size() <= 1) {
                mConvenientBanner.stopTurning();
                mConvenientBanner.setCanLoop(false);
            } else {
                mConvenientBanner.startTurning(5000);
                mConvenientBanner.setCanLoop(true);
                mConvenientBanner.setPageIndicator(new int[]{R.drawable.graypoint, R.drawable.redpoint});
            }
            // The creator makes a NetworkImageHolderView for each page, one per URL in
            // mNetworkImages.
            mConvenientBanner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            hasAdapter = true;
                            return new NetworkImageHolderView();
                        }

                    },
                    mNetworkImages);
             mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
              mConvenientBanner.startTurning(5000);
             mConvenientBanner.setOnItemClickListener(new ItemListener());

        }


    }


    class ItemListener implements OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            // The position is valid for mBannersList because the pages were built from it in the
            // same order.
            CsMainpage.Banner banner=mBannersList.get(position);

            //根据跳转地址不同判断是预售页面(crowd-ordering)还是广告页面(advert)
            String jump   =banner.getJump();
           if(jump.contains("crowd-ordering")){
               EventBus.getDefault().post(new BusEvent(93, null));
           }else{
               EventBus.getDefault().post(new BusEvent(70, null));
           }
            return;
        }
    }
}
