/*
 * Shows one crowd per row with its logo, name and HTML description, reading positions straight
 * from the shared crowd list. getView binds a recycled row through its holder. It sets a fresh
 * click listener on every bind, so the row always opens, via goCrowdDetail in the base class, the
 * detail of the crowd it now shows.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsCrowd;

/**
 * 拼单列表样式：每行一个拼单，大图、名称和说明
 */
public class CrowdListAdapter extends CrowdAdapter {

    public CrowdListAdapter(Activity context, List<CsCrowd.Crowd> datas) {
        super(context, datas);
    }

    @Override
    public int getCount() {
        // One row per crowd, unlike the grid, which pairs them; a null list gives an empty list
        // view.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public CsCrowd.Crowd getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_for_crowd_list, null);
            holder = new ViewHolder();
            holder.mIvLogo = (ImageView) convertView.findViewById(R.id.iv_crowd_list_logo);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_crowd_list_name);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_crowd_list_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CsCrowd.Crowd crowd = getItem(position);
        // The "!moblist" suffix is appended to the logo URL, as in the grid and item adapters.
        ImageLoader.getInstance().displayImage(crowd.getLogo() + "!moblist", holder.mIvLogo,
                ImageLoaderHelper.getInstance(mContext).getDisplayOptions());
        holder.mTvName.setText(crowd.getName());
        // 说明是html
        holder.mTvTitle.setText(Html.fromHtml(crowd.getTitle()));
        // Replaced on each bind; a listener kept from an earlier bind would open the wrong crowd
        // after the row is reused.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCrowdDetail(crowd);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView mIvLogo;
        TextView mTvName;
        TextView mTvTitle;
    }
}
