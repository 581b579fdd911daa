/*
 * Binds the options of the share panel on top of SimpleBaseAdapter, which holds the context
 * (mContent) and the data list and supplies getItem. Each cell shows the ShareItemBean's icon
 * resource and title. Child views are cached in a ViewHolder kept as the tag.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.SimpleBaseAdapter;
import com.belromex.app.bean.ShareItemBean;

import java.util.List;

/**
 * 分享面板的选项：图标和名称
 */
public class ShareListAdapter extends SimpleBaseAdapter<ShareItemBean> {

    public ShareListAdapter(Context context, List<ShareItemBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // mContent is the context field that SimpleBaseAdapter inherits from the constructor.
            convertView = View.inflate(mContent, R.layout.item_for_share, null);
            holder = new ViewHolder();
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_share_icon);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_share_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Typed by SimpleBaseAdapter's generic parameter, so no cast is needed.
        ShareItemBean bean = getItem(position);
        // iconResId 是图标的资源id
        holder.mIvIcon.setImageResource(bean.iconResId);
        holder.mTvTitle.setText(bean.titleStr);
        return convertView;
    }

    class ViewHolder {
        ImageView mIvIcon;
        TextView mTvTitle;
    }
}
