/*
 * Fills a grid of followed albums with a cover collage, title and image count. It uses the album
 * layout shared with the user's own albums, but hides that layout's edit and create controls. The
 * adapter only binds views and sets no listeners.
 */
package com.belromex.app.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.ui.activity.MeActivity;
import com.belromex.app.ui.view.CollIcon;

import java.util.List;

/**
 * “我”界面（旧版）关注的图集格子：封面、标题、张数。点击由 MeActivity 进入图集详情
 */
public class FollowAlbumAdapter extends BaseAdapter {

    private MeActivity mActivity;
    private List<AlbumBean> mAlbums;

    public FollowAlbumAdapter(MeActivity activity, List<AlbumBean> albums) {
        mActivity = activity;
        mAlbums = albums;
    }

    @Override
    public int getCount() {
        return mAlbums == null ? 0 : mAlbums.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_for_me_album, null);
            holder = new ViewHolder();
            holder.mIcon = (CollIcon) convertView.findViewById(R.id.coll_icon_me_album);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_me_album_title);
            holder.mTvCount = (TextView) convertView.findViewById(R.id.tv_me_album_count);
            // 关注的图集不能编辑，也没有“创建图集”
            convertView.findViewById(R.id.tv_me_album_edit).setVisibility(View.GONE);
            // Done once at inflate time, which is enough because getView never makes either view
            // visible again on a reused row.
            convertView.findViewById(R.id.tv_me_album_create).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumBean album = mAlbums.get(position);
        holder.mTvTitle.setText(album.getTitle());
        // The count string resource is a format string filled with the album total.
        holder.mTvCount.setText(String.format(mActivity.getString(R.string.other_me_album_count), album.getTotal()));
        String cover = album.getCover();
        // The cover holds comma-separated image URLs, split into the collage's images; "a,b" gives
        // two images, while an empty or null cover becomes a one-element array holding an empty
        // string, so setIcon always receives at least one entry.
        holder.mIcon.setIcon(TextUtils.isEmpty(cover) ? new String[]{""} : cover.split(","));
        return convertView;
    }

    class ViewHolder {
        CollIcon mIcon;
        TextView mTvTitle;
        TextView mTvCount;
    }
}
