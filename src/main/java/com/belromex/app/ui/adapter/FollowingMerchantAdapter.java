/*
 * Binds the followed merchants of a profile page, each row with a name, an optional address, a
 * follower count and a follow toggle. The toggle calls OperaRequestManager, and the adapter does
 * not change the row itself afterwards. Labels therefore change only once the caller updates the
 * merchant data and refreshes. Tapping elsewhere on the row opens the merchant detail screen with
 * the merchant id.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.ui.activity.MerChantDetailActivity02;

import java.util.List;

/**
 * 个人页里关注的商家列表：店名、地址、粉丝数和关注按钮，点击进入商家详情
 */
public class FollowingMerchantAdapter extends BaseAdapter {

    private Activity mContext;
    private List<MerChantBean> mMerchants;

    public FollowingMerchantAdapter(Activity context, List<MerChantBean> merchants) {
        mContext = context;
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
            convertView = View.inflate(mContext, R.layout.item_for_following_merchant, null);
            holder = new ViewHolder();
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_following_merchant_name);
            holder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_following_merchant_address);
            holder.mTvFollowCount = (TextView) convertView.findViewById(R.id.tv_following_merchant_follow_count);
            holder.mTvFollow = (TextView) convertView.findViewById(R.id.tv_following_merchant_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the two listeners created below act on the merchant of this bind; both are
        // replaced on every bind, so a reused row never acts on an earlier merchant.
        final MerChantBean merchant = mMerchants.get(position);
        holder.mTvName.setText(merchant.getTitle());
        // An empty or null address hides the line; both branches set visibility because rows are
        // reused.
        if (TextUtils.isEmpty(merchant.getAddress())) {
            holder.mTvAddress.setVisibility(View.GONE);
        } else {
            holder.mTvAddress.setVisibility(View.VISIBLE);
            holder.mTvAddress.setText(merchant.getAddress());
        }
        holder.mTvFollowCount.setText(String.format(mContext.getString(R.string.String_merchant_follow_count), merchant.getFollow_num()));
        // The label reflects is_follow at bind time only.
        holder.mTvFollow.setText(mContext.getString(merchant.is_follow()
                ? R.string.merchant_detail_followed : R.string.merchant_detail_followed_not));
        // The result comes back as event 17, which PersonInfoActivity applies to its list.
        holder.mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperaRequestManager.operateLikeMerchant(merchant.getMerchantid(), merchant, mContext, null);
            }
        });
        // The follow view has its own listener, so a tap on it is handled there and does not also
        // open the detail screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MerChantDetailActivity02.class);
                // The detail screen receives only the id, under the literal key "merchantId", not
                // the bean.
                intent.putExtra("merchantId", merchant.getMerchantid());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView mTvName;
        TextView mTvAddress;
        TextView mTvFollowCount;
        TextView mTvFollow;
    }
}
