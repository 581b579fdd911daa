/*
 * Binds a profile's album list, where one inflated layout holds two alternative parts: an album
 * row and a "create album" row. getView picks a part by showing one and hiding the other, since a
 * recycled view may come from either kind. An album row shows the title, the count, a cover
 * collage split from a comma string and, on the user's own profile, an edit button. Tapping the
 * album goes through goAlbumDetail, which reads the same static PersonInfoActivity.isMyself flag
 * to pick the editable or the plain detail screen. The create and edit actions call back into the
 * host only when it is a PersonInfoActivity.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.ui.activity.AlbumDetailActivity;
import com.belromex.app.ui.activity.EditAlbumDetailActivity;
import com.belromex.app.ui.activity.PersonInfoActivity;
import com.belromex.app.ui.view.CollIcon;

import java.util.List;

/**
 * 个人页的图集列表，一行一个图集。本人的列表最后一项（total 为 Integer.MIN_VALUE）是"创建图集"。
 * 本人的图集进入可编辑的详情页，别人的图集进入普通详情页。
 */
public class MyAlbumAdapter extends BaseAdapter {

    private Activity mContext;
    private List<AlbumBean> mAlbums;

    public MyAlbumAdapter(Activity context, List<AlbumBean> albums) {
        mContext = context;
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
            convertView = View.inflate(mContext, R.layout.item_for_my_album, null);
            holder = new ViewHolder();
            holder.mAlbumRoot = convertView.findViewById(R.id.rl_my_album);
            holder.mCreateRoot = convertView.findViewById(R.id.rl_my_album_create);
            holder.mIcon = (CollIcon) convertView.findViewById(R.id.coll_icon_my_album);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_my_album_title);
            holder.mTvCount = (TextView) convertView.findViewById(R.id.tv_my_album_count);
            holder.mTvEdit = (TextView) convertView.findViewById(R.id.tv_my_album_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AlbumBean album = mAlbums.get(position);
        // The trailing entry that PersonInfoActivity appends on the user's own profile.
        if (album.getTotal() == Integer.MIN_VALUE) {
            // Both parts are switched on every bind because a recycled view may come from an album
            // row. The early return leaves the hidden album fields stale, which is harmless while
            // they stay GONE.
            holder.mAlbumRoot.setVisibility(View.GONE);
            holder.mCreateRoot.setVisibility(View.VISIBLE);
            holder.mCreateRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The create action runs only when the host is a PersonInfoActivity. Under any
                    // other activity the tap does nothing.
                    if (mContext instanceof PersonInfoActivity) {
                        ((PersonInfoActivity) mContext).createAlbum();
                    }
                }
            });
            return convertView;
        }
        holder.mAlbumRoot.setVisibility(View.VISIBLE);
        holder.mCreateRoot.setVisibility(View.GONE);
        holder.mTvTitle.setText(album.getTitle());
        // The count is the album's total, passed through a resource format string.
        holder.mTvCount.setText(String.format(mContext.getString(R.string.String_album_item_count), album.getTotal()));
        // The cover holds image urls joined by commas; a new album has none.
        String cover = album.getCover();
        // Example: the cover "a.jpg,b.jpg" gives two URLs. A null or empty cover gives a
        // one-element array holding an empty string, so CollIcon always receives at least one
        // entry.
        holder.mIcon.setIcon(TextUtils.isEmpty(cover) ? new String[]{""} : cover.split(","));
        // isMyself is a static flag, read when the row is bound. It must be set before the list is
        // drawn, and it applies to every instance.
        if (PersonInfoActivity.isMyself) {
            holder.mTvEdit.setVisibility(View.VISIBLE);
            holder.mTvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof PersonInfoActivity) {
                        ((PersonInfoActivity) mContext).editMyAlbumNames(album);
                    }
                }
            });
        } else {
            // Hidden explicitly so that a recycled row does not keep an edit button it showed
            // earlier.
            holder.mTvEdit.setVisibility(View.GONE);
        }
        // Set again on every bind so that the listener captures this row's album, not the album of
        // the recycled row.
        holder.mAlbumRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAlbumDetail(album);
            }
        });
        return convertView;
    }

    /**
     * Wraps the album in a Bundle under the target screen's ALBUM key, then puts that Bundle as an
     * extra under the same key. The receiver unwraps it in two steps.
     */
    private void goAlbumDetail(AlbumBean album) {
        Intent intent;
        Bundle bundle = new Bundle();
        // The flag is read at click time, so it decides the target screen even if it changed after
        // the row was bound.
        if (PersonInfoActivity.isMyself) {
            intent = new Intent(mContext, EditAlbumDetailActivity.class);
            bundle.putSerializable(EditAlbumDetailActivity.ALBUM, album);
            intent.putExtra(EditAlbumDetailActivity.ALBUM, bundle);
        } else {
            intent = new Intent(mContext, AlbumDetailActivity.class);
            bundle.putSerializable(AlbumDetailActivity.ALBUM, album);
            intent.putExtra(AlbumDetailActivity.ALBUM, bundle);
        }
        mContext.startActivity(intent);
    }

    class ViewHolder {
        View mAlbumRoot;
        View mCreateRoot;
        CollIcon mIcon;
        TextView mTvTitle;
        TextView mTvCount;
        TextView mTvEdit;
    }
}
