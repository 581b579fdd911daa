/*
 * Lists the titles of SimpleAlbumBean items, one text row each; a null list gives zero rows and
 * makes getItem return null.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.SimpleAlbumBean;

import java.util.List;

public class AlbumNameAdapter extends BaseAdapter{
    public int defItem;
    private List<SimpleAlbumBean> mDates;
    private Context mContext;
    private long id;
    public AlbumNameAdapter(Context context, List<SimpleAlbumBean> datas, long id) {
        mDates = datas;
        this.mContext = context;
        this.id = id;
    }
    @Override
    public int getCount() {
        return mDates != null? mDates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDates != null?mDates.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing carries over
        // from recycled rows, at the cost of one inflation per bind.
        View mindView = View.inflate(mContext, R.layout.item_for_album_name, null);
        TextView supNumber = (TextView) mindView.findViewById(R.id.nameText);
        SimpleAlbumBean simpleAlbumBean = (SimpleAlbumBean) getItem(position);
        supNumber.setText(simpleAlbumBean.title);
        return mindView;
    }
}
