/*
 * Fills MeActivity's album grid from a list of AlbumBean. Each cell shows a cover built from
 * comma-separated image addresses, the title and the picture count, and on the user's own page an
 * edit link that calls MeActivity.editMyAlbumNames. The adapter reads MeActivity.isMyself and the
 * activity's isMyAlbumHasMore at bind time, and holds the list by reference, so changes the
 * activity makes show up on the next notify. The last position is drawn as the create cell only
 * when both flags say the user's own list is complete.
 */
package com.belromex.app.ui.adapter;

import android.app.FragmentManager;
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
 * “我”界面（旧版）的图集格子：封面、标题、张数。自己的图集有“编辑”；
 * 图集取完以后，自己的列表最后一格是“创建图集”（MeActivity 补在最后的那一项）
 */
public class MyAlbumListAdapter extends BaseAdapter {

    private MeActivity mActivity;
    private FragmentManager fm;
    private List<AlbumBean> mAlbums;

    public MyAlbumListAdapter(MeActivity activity, FragmentManager fm, List<AlbumBean> albums) {
        mActivity = activity;
        this.fm = fm;
        mAlbums = albums;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of throwing.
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

    /**
     * 和 MeActivity 的点击判断一致：取完全部以后的最后一格是“创建图集”
     */
    private boolean isCreateCell(int position) {
        // Depends on MeActivity having appended an extra entry at the end. While isMyAlbumHasMore
        // is still true, the last entry is a real album and is drawn as one; e.g. with 5 entries
        // and no more, position 4 is the create cell.
        return MeActivity.isMyself && !mActivity.isMyAlbumHasMore && position == mAlbums.size() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_for_me_album, null);
            holder = new ViewHolder();
            holder.mAlbumRoot = convertView.findViewById(R.id.ll_me_album);
            holder.mCreateTv = (TextView) convertView.findViewById(R.id.tv_me_album_create);
            holder.mIcon = (CollIcon) convertView.findViewById(R.id.coll_icon_me_album);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_me_album_title);
            holder.mTvCount = (TextView) convertView.findViewById(R.id.tv_me_album_count);
            holder.mTvEdit = (TextView) convertView.findViewById(R.id.tv_me_album_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may have been either kind of cell, so both branches set both
        // visibilities explicitly.
        if (isCreateCell(position)) {
            // 点击由 MeActivity 的 onItemClick 处理（createAlbum）
            holder.mAlbumRoot.setVisibility(View.GONE);
            holder.mCreateTv.setVisibility(View.VISIBLE);
            return convertView;
        }
        holder.mAlbumRoot.setVisibility(View.VISIBLE);
        holder.mCreateTv.setVisibility(View.GONE);

        final AlbumBean album = mAlbums.get(position);
        holder.mTvTitle.setText(album.getTitle());
        holder.mTvCount.setText(String.format(mActivity.getString(R.string.other_me_album_count), album.getTotal()));
        // 封面是逗号隔开的图片地址
        String cover = album.getCover();
        // A null or empty cover still passes one empty address, so CollIcon always gets at least
        // one entry; "a.jpg,b.jpg" gives two.
        holder.mIcon.setIcon(TextUtils.isEmpty(cover) ? new String[]{""} : cover.split(","));
        if (MeActivity.isMyself) {
            holder.mTvEdit.setVisibility(View.VISIBLE);
            // A new listener on every bind captures this position's album, so a recycled view
            // never edits the album it showed before.
            holder.mTvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.editMyAlbumNames(album);
                }
            });
        } else {
            holder.mTvEdit.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        View mAlbumRoot;
        TextView mCreateTv;
        CollIcon mIcon;
        TextView mTvTitle;
        TextView mTvCount;
        TextView mTvEdit;
    }
}
