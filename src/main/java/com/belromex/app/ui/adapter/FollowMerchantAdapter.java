package com.belromex.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.ui.activity.MeActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * “我”界面（旧版）关注的商家格子：店铺图标、名称、地址。点击由 MeActivity 进入商家详情
 */
public class FollowMerchantAdapter extends BaseAdapter {

    private MeActivity mActivity;
    private List<MerChantBean> mMerchants;

    public FollowMerchantAdapter(MeActivity activity, List<MerChantBean> merchants) {
        mActivity = activity;
        mMerchants = merchants;
    }

    @Override
    public int getCount() {
        return mMerchants == null ? 0 : mMerchants.size();
    }

    @Override
    public Object getItem(int position) {
        return mMerchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_for_me_merchant, null);
            holder = new ViewHolder();
            holder.mImgLogo = (ImageView) convertView.findViewById(R.id.img_me_merchant_logo);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_me_merchant_title);
            holder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_me_merchant_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MerChantBean merchant = mMerchants.get(position);
        ImageLoader.getInstance().displayImage(merchant.getLogo(), holder.mImgLogo,
                ImageLoaderHelper.getInstance(mActivity).getDisplayOptionsIcon());
        holder.mTvTitle.setText(merchant.getTitle());
        holder.mTvAddress.setText(merchant.getAddress());
        return convertView;
    }

    class ViewHolder {
        ImageView mImgLogo;
        TextView mTvTitle;
        TextView mTvAddress;
    }
}
