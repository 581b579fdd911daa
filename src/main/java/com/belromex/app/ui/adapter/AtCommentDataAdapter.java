/*
 * Shows the mentions list on the notice screen. Each row is one item with its image, name,
 * nickname and pin name, followed by a vertical stack of comment views built fresh from the bean's
 * contents. Every tap is forwarded to the owning NoticeActivity, which opens the item detail,
 * confirms deletion of the user's own comment, or starts an @ reply to someone else's comment.
 */
package com.belromex.app.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.SimpleBaseAdapter;
import com.belromex.app.bean.AtCommentBean;
import com.belromex.app.bean.CommentDetailBean;
import com.belromex.app.ui.activity.NoticeActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 通知-@我的：每行一个商品和它下面@我的评论。
 * 点别人的评论可以@回复，自己的评论可以删除，点商品图片进商品详情
 */
public class AtCommentDataAdapter extends SimpleBaseAdapter<AtCommentBean> {

    /**
     * Kept as the concrete NoticeActivity type because the click handlers call its goItemDetail,
     * showDeleteDialog and showAtUserDialog.
     */
    private NoticeActivity mActivity;

    public AtCommentDataAdapter(NoticeActivity activity, List<AtCommentBean> data) {
        super(activity, data);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContent, R.layout.item_for_notice_atme, null);
            holder = new ViewHolder();
            holder.mIvItem = (ImageView) convertView.findViewById(R.id.iv_notice_item);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_notice_item_name);
            holder.mTvNickname = (TextView) convertView.findViewById(R.id.tv_notice_nickname);
            holder.mTvPinName = (TextView) convertView.findViewById(R.id.tv_notice_pin_name);
            holder.mLlContents = (LinearLayout) convertView.findViewById(R.id.ll_notice_contents);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The bean is final so that the image and comment listeners created during this bind keep
        // pointing at this row's item.
        final AtCommentBean bean = getItem(position);
        ImageLoader.getInstance().displayImage(bean.matchItemImage, holder.mIvItem,
                ImageLoaderHelper.getInstance(mContent).getDisplayOptions());
        holder.mTvName.setText(bean.mathItemName);
        holder.mTvNickname.setText(bean.nickname);
        holder.mTvPinName.setText(bean.pinName);
        holder.mIvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goItemDetail(bean.matchItemId);
            }
        });

        // 评论每次重新添加，新回复在 contents 的最前面
        holder.mLlContents.removeAllViews();
        // A null contents list leaves the stack empty instead of failing; each entry becomes one
        // inflated comment view, added in list order.
        if (bean.contents != null) {
            for (final CommentDetailBean detail : bean.contents) {
                holder.mLlContents.addView(createCommentView(bean, detail));
            }
        }
        return convertView;
    }

    /**
     * Inflates a new view on every call, so no listener or visibility from another row can leak
     * into it. The bean supplies the item id for replies, and the detail supplies the reviewer and
     * the review id.
     */
    private View createCommentView(final AtCommentBean bean, final CommentDetailBean detail) {
        View view = View.inflate(mContent, R.layout.item_for_notice_atme_comment, null);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_comment_icon);
        TextView tvReviewer = (TextView) view.findViewById(R.id.tv_comment_reviewer);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_comment_time);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_comment_content);
        TextView tvDelete = (TextView) view.findViewById(R.id.tv_comment_delete);

        // An empty icon URL shows the default icon instead of asking the loader to load nothing.
        if (TextUtils.isEmpty(detail.reviewerIconUrl)) {
            ivIcon.setImageResource(R.mipmap.icon_default);
        } else {
            ImageLoader.getInstance().displayImage(detail.reviewerIconUrl, ivIcon,
                    ImageLoaderHelper.getInstance(mContent).getDisplayOptionsIcon());
        }
        tvReviewer.setText(detail.reviewer);
        tvTime.setText(detail.reviewTime);
        // 被@的人放在内容前面，例如 ["Ann"] 和 "hi" 显示为 "@Ann hi"
        StringBuilder content = new StringBuilder();
        // Null or empty names are skipped so that no bare "@" appears; a null body leaves only the
        // mentions, and when both are null the text is empty.
        if (detail.atNickNames != null) {
            for (String name : detail.atNickNames) {
                if (!TextUtils.isEmpty(name)) {
                    content.append("@").append(name).append(" ");
                }
            }
        }
        if (detail.reverContent != null) {
            content.append(detail.reverContent);
        }
        tvContent.setText(content.toString());

        // The flag alone decides the branch, so a comment gets either the delete button or the
        // whole-view @ reply listener, never both.
        if (detail.deleteCommentFlag) {
            // 自己的评论：可以删除，不能@自己
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showDeleteDialog(detail.matchReviewId);
                }
            });
        } else {
            tvDelete.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item id, the reviewer id and the nickname, so the dialog can aim
                    // the reply at this reviewer on this item.
                    mActivity.showAtUserDialog(bean.matchItemId, detail.reviewerId, detail.reviewer);
                }
            });
        }
        return view;
    }

    class ViewHolder {
        ImageView mIvItem;
        TextView mTvName;
        TextView mTvNickname;
        TextView mTvPinName;
        LinearLayout mLlContents;
    }
}
