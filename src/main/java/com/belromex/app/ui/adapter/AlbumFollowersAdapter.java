/*
 * Binds a list of followers to rows showing avatar, nickname and region, and opens the tapped
 * follower's profile screen. The list reference is held as given, and getCount treats a null list
 * as empty. Each row reads the follower's nested user record both to fill its views and to build
 * its click intent.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.ui.activity.PersonInfoActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsBase;

/**
 * 关注者列表（图集或商家的粉丝）：头像、昵称、地区，点击进入该用户的个人页
 */
public class AlbumFollowersAdapter extends BaseAdapter {

    private Activity mContext;
    private List<CsBase.Follower> mFollowers;

    public AlbumFollowersAdapter(Activity context, List<CsBase.Follower> followers) {
        mContext = context;
        mFollowers = followers;
    }

    /**
     * Only swaps the reference; the ListView redraws only after the caller also calls
     * notifyDataSetChanged.
     */
    public void setDate(List<CsBase.Follower> followers) {
        mFollowers = followers;
    }

    @Override
    public int getCount() {
        return mFollowers == null ? 0 : mFollowers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Follower itself, while getView works from its nested user record.
        return mFollowers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
        // reuses that holder, so every view state must be set again below.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_for_album_follower, null);
            holder = new ViewHolder();
            holder.mImgIcon = (ImageView) convertView.findViewById(R.id.img_follower_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_follower_name);
            holder.mTvLocation = (TextView) convertView.findViewById(R.id.tv_follower_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CsBase.UserInfo user = mFollowers.get(position).getUser();
        holder.mTvName.setText(user.getNickname());
        String region = user.getFullRegionName();
        // Visibility is set in both branches because a recycled row may still be hidden from an
        // earlier follower who had no region.
        if (TextUtils.isEmpty(region)) {
            holder.mTvLocation.setVisibility(View.GONE);
        } else {
            holder.mTvLocation.setVisibility(View.VISIBLE);
            holder.mTvLocation.setText(region);
        }
        // A missing avatar gets the default icon explicitly; otherwise a recycled row would keep
        // showing the previous follower's picture.
        if (TextUtils.isEmpty(user.getAvatar())) {
            holder.mImgIcon.setImageResource(R.mipmap.icon_default);
        } else {
            ImageLoader.getInstance().displayImage(user.getAvatar() + "!small9", holder.mImgIcon,
                    ImageLoaderHelper.getInstance(mContext).getDisplayOptionsIcon());
        }
        // A new listener is attached on every bind, so the tap opens the user captured here rather
        // than the one a recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as the comment holder uses: the uin under "userInfoBean", state 0.
                Intent intent = new Intent(mContext, PersonInfoActivity.class);
                intent.putExtra("userInfoBean", user.getUin());
                intent.putExtra(PersonInfoActivity.STATE, PersonInfoActivity.SHOW_MY_PHOTOS);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView mImgIcon;
        TextView mTvName;
        TextView mTvLocation;
    }
}
