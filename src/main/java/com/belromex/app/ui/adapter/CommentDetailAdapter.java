/*
 * Shows a comment thread, one row per CommentDetailBean, with avatar, reviewer name, time and text
 * prefixed by any @ names. Ownership is decided per row by comparing the reviewer id with
 * AccountManager's mUin. Taps are dispatched by checking which activity hosts the adapter,
 * CommentDetailItemActivity or ItemCommentDetailActivity. Each host receives the review id for
 * deletion or for an @ reply, and mMatchItemId decides whether the first host may offer the reply.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.CommentDetailBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.ui.activity.CommentDetailItemActivity;
import com.belromex.app.ui.activity.ItemCommentDetailActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品评论详情的列表：头像、昵称、时间、内容。点昵称可以@对方，自己的评论可以删除
 */
public class CommentDetailAdapter extends BaseAdapter {

    private Activity mContext;
    private List<CommentDetailBean> mCommentDetailBeans;
    /**
     * The item the thread belongs to. The reply screen passes the real id; the older notice
     * screen passes 0 and has no reply box, so a tap there only offers the mention or the delete.
     */
    private long mMatchItemId;

    public CommentDetailAdapter(Activity context, List<CommentDetailBean> commentDetailBeans, long matchItemId) {
        mContext = context;
        mCommentDetailBeans = commentDetailBeans;
        mMatchItemId = matchItemId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows nothing instead of failing.
        return mCommentDetailBeans == null ? 0 : mCommentDetailBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentDetailBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_for_comment_detail, null);
            holder = new ViewHolder();
            holder.mImgIcon = (ImageView) convertView.findViewById(R.id.img_comment_detail_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_comment_detail_name);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_comment_detail_time);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_comment_detail_content);
            holder.mTvDelete = (TextView) convertView.findViewById(R.id.tv_comment_detail_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CommentDetailBean bean = mCommentDetailBeans.get(position);
        holder.mTvName.setText(bean.reviewer);
        holder.mTvTime.setText(bean.reviewTime);
        // A reply keeps the names it was aimed at, e.g. ["Ann"] with "hi" shows "@Ann hi".
        StringBuilder content = new StringBuilder();
        if (bean.atNickNames != null) {
            for (String name : bean.atNickNames) {
                if (!TextUtils.isEmpty(name)) {
                    content.append("@").append(name).append(" ");
                }
            }
        }
        // A null body leaves only the mentions; empty or null names are skipped so that no lone
        // "@" is added.
        if (bean.reverContent != null) {
            content.append(bean.reverContent);
        }
        holder.mTvContent.setText(content.toString());
        if (TextUtils.isEmpty(bean.reviewerIconUrl)) {
            holder.mImgIcon.setImageResource(R.mipmap.icon_default);
        } else {
            ImageLoader.getInstance().displayImage(bean.reviewerIconUrl, holder.mImgIcon,
                    ImageLoaderHelper.getInstance(mContext).getDisplayOptionsIcon());
        }

        // isMine is final so that both listeners below test the ownership of this bean, not of an
        // earlier row.
        final boolean isMine = bean.reviewerId == AccountManager.getInstance().mUin;
        // The delete button needs both conditions: another user's comment stays hidden even with
        // deleteCommentFlag set, and an own comment stays hidden without that flag.
        holder.mTvDelete.setVisibility(isMine && bean.deleteCommentFlag ? View.VISIBLE : View.GONE);
        holder.mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host is neither activity, a tap on delete does nothing.
                if (mContext instanceof CommentDetailItemActivity) {
                    ((CommentDetailItemActivity) mContext).showDeleteDialog(bean.matchReviewId);
                } else if (mContext instanceof ItemCommentDetailActivity) {
                    ((ItemCommentDetailActivity) mContext).showDeleteDialog(bean.matchReviewId);
                }
            }
        });
        holder.mTvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping one's own name never opens the @ dialog.
                if (isMine) {
                    return;
                }
                // CommentDetailItemActivity gets the review id, the reviewer id as a String, and
                // the name, but only when mMatchItemId is non-zero. Otherwise the tap falls
                // through to the ItemCommentDetailActivity check, which passes only the review id
                // and the name.
                if (mMatchItemId != 0 && mContext instanceof CommentDetailItemActivity) {
                    ((CommentDetailItemActivity) mContext).showAtUserDialog(bean.matchReviewId,
                            String.valueOf(bean.reviewerId), bean.reviewer);
                } else if (mContext instanceof ItemCommentDetailActivity) {
                    ((ItemCommentDetailActivity) mContext).showAtUserDialog(bean.matchReviewId, bean.reviewer);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView mImgIcon;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvContent;
        TextView mTvDelete;
    }
}
