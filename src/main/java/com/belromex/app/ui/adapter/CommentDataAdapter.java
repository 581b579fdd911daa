/*
 * Binds one row per commented item on the notice screen. Each row shows the item's picture, name,
 * nickname and pin name, a comment count, and a strip of reviewer avatars built at bind time. A
 * tap on the picture goes through NoticeActivity to the item detail; a tap elsewhere on the row
 * opens CommentDetailItemActivity carrying the whole CommentBean.
 */
package com.belromex.app.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.SimpleBaseAdapter;
import com.belromex.app.bean.CommentBean;
import com.belromex.app.bean.IconUrlsBean;
import com.belromex.app.ui.activity.CommentDetailItemActivity;
import com.belromex.app.ui.activity.NoticeActivity;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 通知-商品评论：每行一个被评论的商品（图片、名称、委托人、品项、评论数和评论者头像）。
 * 点商品图片进商品详情，点其它地方进评论详情（可回复）
 */
public class CommentDataAdapter extends SimpleBaseAdapter<CommentBean> {

    /**
     * 一行最多显示的评论者头像个数
     */
    private static final int MAX_ICONS = 5;

    /**
     * Held as the concrete NoticeActivity so the picture tap can call its goItemDetail and the row
     * tap can start the detail screen from it.
     */
    private NoticeActivity mActivity;

    public CommentDataAdapter(NoticeActivity activity, List<CommentBean> data) {
        super(activity, data);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContent, R.layout.item_for_notice_comment, null);
            holder = new ViewHolder();
            holder.mIvItem = (ImageView) convertView.findViewById(R.id.iv_notice_item);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_notice_item_name);
            holder.mTvNickname = (TextView) convertView.findViewById(R.id.tv_notice_nickname);
            holder.mTvPinName = (TextView) convertView.findViewById(R.id.tv_notice_pin_name);
            holder.mTvCount = (TextView) convertView.findViewById(R.id.tv_notice_count);
            holder.mLlIcons = (LinearLayout) convertView.findViewById(R.id.ll_notice_icons);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CommentBean bean = getItem(position);
        ImageLoader.getInstance().displayImage(bean.matchItemImage, holder.mIvItem,
                ImageLoaderHelper.getInstance(mContent).getDisplayOptions());
        holder.mTvName.setText(bean.matchItemName);
        holder.mTvNickname.setText(bean.nickName);
        holder.mTvPinName.setText(bean.pinName);
        // The count is shown with a fixed suffix; for example, a count of 3 becomes "3条评论".
        holder.mTvCount.setText(bean.count + "条评论");

        // Avatars are rebuilt on every bind. Clearing first keeps a recycled row from stacking its
        // old icons next to the new ones.
        holder.mLlIcons.removeAllViews();
        if (bean.iconUrls != null) {
            // 28 dp is converted to pixels once and used for both the width and the height of
            // every icon.
            int size = UIUtils.dip2px(mContent, 28);
            // The loop stops at whichever limit comes first, so 8 URLs give 5 icons and 2 URLs
            // give 2; a null list shows none.
            for (int i = 0; i < bean.iconUrls.size() && i < MAX_ICONS; i++) {
                IconUrlsBean icon = bean.iconUrls.get(i);
                ImageView iv = new ImageView(mContent);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = UIUtils.dip2px(mContent, 6);
                iv.setLayoutParams(lp);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // An empty URL falls back to the default icon instead of calling the loader.
                if (TextUtils.isEmpty(icon.iconUrl)) {
                    iv.setImageResource(R.mipmap.icon_default);
                } else {
                    ImageLoader.getInstance().displayImage(icon.iconUrl, iv,
                            ImageLoaderHelper.getInstance(mContent).getDisplayOptionsIcon());
                }
                holder.mLlIcons.addView(iv);
            }
        }

        // The picture has its own listener, so a tap on it opens the item detail and does not
        // reach the row listener below.
        holder.mIvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goItemDetail(bean.matchItemId);
            }
        });
        // The row listener is replaced on every bind, so a recycled row always opens the bean
        // captured for this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 评论详情从 Bundle 里按同一个 key 取 CommentBean
                Intent intent = new Intent(mActivity, CommentDetailItemActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(CommentDetailItemActivity.COMMENT_BEAN, bean);
                intent.putExtra(CommentDetailItemActivity.COMMENT_BEAN, bundle);
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView mIvItem;
        TextView mTvName;
        TextView mTvNickname;
        TextView mTvPinName;
        TextView mTvCount;
        LinearLayout mLlIcons;
    }
}
