/*
 * Shows the details of one comment notice. It reads a serialized CommentBean from the launching
 * intent, fills in the item image, name, author and channel, then fetches the item's comment list
 * over the network into a ListView through CommentDetailAdapter. Network callbacks hand their UI
 * work back through UIUtils.postTaskSafely. The fetch sets commentDetailBeans, and deleteMyComment
 * later removes entries from it, so a delete depends on that list having been loaded first. Two
 * bottom popups share mPopWindow and dim the window until they are dismissed.
 */
package com.belromex.app.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.CommentBean;
import com.belromex.app.bean.CommentDetailBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.CommentDetailAdapter;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.socks.library.KLog;

import java.util.Iterator;
import java.util.List;

import cynonor.CsNotice;

/**
 * 原始评论详情
 */
public class ItemCommentDetailActivity extends BaseActivity {



    private ImageView leftIv, rightIv;
    private TextView leftTv, centerTv, rigthTv;

    private DisplayImageOptions options;

    /**
     * Used as the key for both the bundle extra and the Serializable inside it, so the caller must
     * put a Bundle under this key that holds the CommentBean under the same key.
     */
    public static final String FLAG_ITEM_COMMENT_DETAIL = "comment_bean";

    public CommentBean commentBean;


    public ImageView itemIv;
    public TextView itemNameTv;
    public TextView autherTv;
    public TextView channelTv;

    public ListView mListView;
    public List<CommentDetailBean> commentDetailBeans;
    public CommentDetailAdapter commentDetailAdapter;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_item_comment_detail, null);
        // getBundleExtra returns null when the extra is absent, so starting this screen without
        // that bundle fails here.
        commentBean = (CommentBean) getIntent().getBundleExtra(FLAG_ITEM_COMMENT_DETAIL).getSerializable(FLAG_ITEM_COMMENT_DETAIL);


        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rigthTv = (TextView) view.findViewById(R.id.tv_right);

        rightIv.setVisibility(View.GONE);
        leftTv.setVisibility(View.GONE);

        leftIv.setOnClickListener(onClickListener);

        // INVISIBLE rather than GONE keeps the space the right-hand text occupies in the title
        // layout.
        rigthTv.setVisibility(View.INVISIBLE);

        centerTv.setText("通知");

        itemIv = (ImageView) view.findViewById(R.id.itemIv);
        itemNameTv = (TextView) view.findViewById(R.id.itemNameTv);
        autherTv = (TextView) view.findViewById(R.id.itemAuthorTv);
        channelTv = (TextView) view.findViewById(R.id.pinNameTv);
        mListView = (ListView) view.findViewById(R.id.mListView);

        // Clears the view before each load, fades the image in over 100 ms and caches it in memory
        // and on disk.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).displayer(
                new FadeInBitmapDisplayer(100)).cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader loader = ImageLoader.getInstance();

        // A null or empty image URL skips loading, leaving the ImageView as the layout defines it.
        if (!TextUtils.isEmpty(commentBean.matchItemImage)) {
            loader.displayImage(commentBean.matchItemImage, itemIv, options);
        }


        itemNameTv.setText(commentBean.matchItemName);
        autherTv.setText(commentBean.nickName);
        channelTv.setText(commentBean.pinName);


        // 网络获取评论列表 赋值给该变量

        getCommentDetailList(commentBean.matchItemId);


        // The view is returned before the comment list arrives; the ListView is filled later from
        // the network callback.
        return view;

    }


    /**
     * Posts a request carrying the item id. On success it converts the response's comment details
     * into beans, then sets the adapter on the UI thread. A failure leaves the list empty.
     */
    public void getCommentDetailList(long id) {
        CsNotice.GetSysNoticeCommentdetailsRequest.Builder request = CsNotice.GetSysNoticeCommentdetailsRequest.newBuilder();
        request.setMatchItemId(id);
        NetEngine.postRequest(request, new INetEngineListener<CsNotice.GetSysNoticeCommentdetailsResponse>() {
            @Override
            public void onSuccess(CsNotice.GetSysNoticeCommentdetailsResponse response) {
                KLog.i(response.toString());

                // Assigned on the callback thread before the UI post, replacing the list reference
                // on each successful response.
                commentDetailBeans = ClassUtil.conventCommentDetailDataList2CommentDetailBeanList(response.getCommentdetailsList());

                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built only on the first response; later responses reuse
                        // that same instance and set it on the ListView again.
                        if (commentDetailAdapter == null) {
                            commentDetailAdapter = new CommentDetailAdapter(ItemCommentDetailActivity.this, commentDetailBeans,0L);
                        }
                        mListView.setAdapter(commentDetailAdapter);
                    }
                });

            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }


    /**
     * Shared by both popups, so each new popup replaces the reference and the dismiss calls act on
     * the most recently shown one.
     */
    private PopupWindow mPopWindow;

    /**
     * On delete, the popup closes and deleteMyComment is sent for the given review id; cancel only
     * closes it. Either way the dismiss listener restores full window opacity.
     */
    public void showDeleteDialog(final long id) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.deleteBtn:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }

                        deleteMyComment(id);

                        break;
                    case R.id.cancelBtn:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;
                }
            }
        };
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confim, null);
        Button deleteBtn = (Button) contentView.findViewById(R.id.deleteBtn);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
        deleteBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_item_comment_detail, null);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

        // Dims the whole activity window to half opacity while the popup is visible; the dismiss
        // listener sets it back to 1.
        backgroundAlpha(0.5f);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Changes the alpha of the entire activity window through its layout attributes: 0.5f dims it
     * and 1f makes it fully opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Asks the server to delete the review with this id. On success it drops each local entry with
     * that matchReviewId and refreshes the adapter on the UI thread.
     */
    public void deleteMyComment(final long id) {
        CsNotice.DeleSysNoticeCommentReviewRequest.Builder request = CsNotice.DeleSysNoticeCommentReviewRequest.newBuilder();
        request.setMatchReviewId(id);
        NetEngine.postRequest(request, new INetEngineListener<CsNotice.DeleSysNoticeCommentReviewResponse>() {
            @Override
            public void onSuccess(CsNotice.DeleSysNoticeCommentReviewResponse response) {
                KLog.i(response.toString());

                // Removing through Iterator.remove allows deleting during the walk without a
                // ConcurrentModificationException, and it removes every entry with a matching id,
                // not just the first.
                Iterator<CommentDetailBean> iterator = commentDetailBeans.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().matchReviewId == id) {
                        iterator.remove();
                    }

                }
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh is posted to the UI thread because the list was changed in
                        // the network callback.
                        commentDetailAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // Logs the message mapped from the code together with the server's text and code;
                // the local list and adapter stay unchanged.
                KLog.e(CommonUtils.getErrMsg(ret)+" err = "+errMsg+" ret = "+ret);

            }
        });
    }


    public void showAtUserDialog(final long id, final String nickname) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.deleteBtn:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;
                    case R.id.cancelBtn:
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;
                }
            }
        };
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confim, null);
        Button deleteBtn = (Button) contentView.findViewById(R.id.deleteBtn);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
        deleteBtn.setText("@"+nickname);
        deleteBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_item_comment_detail, null);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

        backgroundAlpha(0.5f);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }



    /**
     * Title-bar handler; the back arrow and the left text both act as the back action.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
            }
        }
    };



}
