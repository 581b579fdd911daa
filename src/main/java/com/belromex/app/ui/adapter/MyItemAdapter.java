/*
 * Shows one ItemBean per cell with its image, name, formatted price and a like button, which
 * becomes an edit button when the static MeActivity.isMyself flag is set. The layout is picked by
 * position parity only when a view is inflated; recycled views keep whichever layout they were
 * built with. A like tap in someone else's view calls OperaRequestManager.operateLikeItem and
 * redraws the button from the bean once the request succeeds. An edit tap opens
 * EditItemDialogFragment through fm. The list is held by reference, so after addItem or setDate
 * callers must call notifyReflash to redraw.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.net.OperaRequestListener;
import com.belromex.app.ui.activity.MeActivity;
import com.belromex.app.ui.fragment.EditItemDialogFragment;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.LikeButton;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.socks.library.KLog;

import java.util.List;

import cynonor.CsItem;

public class MyItemAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. It stays null under the one-argument constructor, so addItem
     * needs the three-argument constructor or a setDate call first.
     */
    private List<ItemBean> mDates;
    private Context mContext;
    /**
     * Null under the one-argument constructor, in which case editItem does nothing.
     */
    private FragmentManager fm;
    /**
     * Built only by the three-argument constructor. It resets the view before loading so a
     * recycled cell does not keep the old picture, fades the new one in over 100 ms, and caches in
     * memory and on disk.
     */
    private DisplayImageOptions options;

    private int defItem;
    private static final String TAG = "MyItemAdapter";

    public MyItemAdapter(Context context, FragmentManager fm, List<ItemBean> mDates) {
        super();
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).displayer(
                new FadeInBitmapDisplayer(100)).cacheInMemory(true).cacheOnDisk(true).build();
        this.mDates = mDates;
        mContext = context;
        this.fm = fm;
    }

    /**
     * Leaves mDates, fm and options null, so the adapter reports zero items until setDate supplies
     * a list.
     */
    public MyItemAdapter(Context context) {
        super();
        mContext = context;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, which also keeps getView from being asked for a cell.
        return mDates != null ? mDates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDates != null ? mDates.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemBean item = (ItemBean) getItem(position);
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {
            // Even positions get item_for_gv and odd positions get item_for_gv_right.
            if (position % 2 == 0) {
                view = View.inflate(mContext, R.layout.item_for_gv, null);
            } else {
                view = View.inflate(mContext, R.layout.item_for_gv_right, null);
            }
            holder = new ViewHolder();
            holder.mAddCart = (ImageView) view.findViewById(R.id.img_add_cart);
            holder.mImg = (SelectableRoundedImageView) view.findViewById(R.id.img_item_product);
            holder.mLikeButton = (LikeButton) view.findViewById(R.id.btn_like);

            holder.tvName = (TextView) view.findViewById(R.id.tv_prduct_name);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);

            if (MeActivity.isMyself) {
                holder.mLikeButton.setmImgEdit(mContext);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The suffix is appended to every image URL before it is handed to the loader.
        ImageLoader.getInstance().displayImage(item.getImageUrl() + "!dptall", holder.mImg, options);

        holder.tvName.setText(item.getName());

        // String_price is used as a format pattern, with the default price as its only argument.
        String string = mContext.getResources().getString(R.string.String_price);
        final String price = String.format(string, item.getDefaultPrice());
        holder.tvPrice.setText(price);
        // This count is shown in both modes, but the own-items branch below overwrites it with a
        // single space.
        holder.mLikeButton.setNumber(item.getLikeCount() + " ");

        // Own-items mode takes precedence, so is_like is never shown there.
        if (MeActivity.isMyself) {
            holder.mLikeButton.setmText("编辑");
            holder.mLikeButton.setNumber(" ");
            holder.mLikeButton.setmImgEdit(mContext);
        } else if (item.is_like) {
            holder.mLikeButton.switchState(LikeButton.STATE_LIKED);
            holder.mLikeButton.setmText("取消喜欢");
        } else {
            holder.mLikeButton.switchState(LikeButton.STATE_UNLIKED);
            holder.mLikeButton.setmText("喜欢");
        }


        // Listeners are set again on every bind so they capture the item now at this position.
        holder.mAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof Activity) {
                    MeActivity activity = (MeActivity) mContext;
                    activity.goItemDetail(item, true);
                }
            }
        });

        // The callbacks below write into this holder's views after the request returns.
        final ViewHolder finalHolder = holder;
        holder.mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MeActivity.isMyself) {
                    editItem(item);
                } else {
                    // Interim label while the request is pending. Failure leaves it in place until
                    // the cell is bound again.
                    finalHolder.mLikeButton.setmText("改变状态ing");
                    // On success the new state is read back from item rather than flipped here, so
                    // the bean passed to operateLikeItem is the source of the redrawn state and
                    // count.
                    OperaRequestManager.operateLikeItem(item.itemid, item, null, new OperaRequestListener() {
                        @Override
                        public void onOperaSuccess() {
                            KLog.a("操作成功");
                            // View changes from the network callback are handed to
                            // UIUtils.postTaskSafely instead of being run directly.
                            UIUtils.postTaskSafely(new Runnable() {
                                @Override
                                public void run() {
                                    if (item.is_like) {
                                        finalHolder.mLikeButton.switchState(LikeButton.STATE_LIKED);
                                        finalHolder.mLikeButton.setmText("取消喜欢");
                                        finalHolder.mLikeButton.setNumber(item.getLikeCount() + " ");
                                    } else {
                                        finalHolder.mLikeButton.switchState(LikeButton.STATE_UNLIKED);
                                        finalHolder.mLikeButton.setmText("喜欢");
                                        finalHolder.mLikeButton.setNumber(item.getLikeCount() + " ");
                                    }
                                }
                            });

                        }

                        @Override
                        public void onOperaFailure() {
                            UIUtils.postTaskSafely(new Runnable() {
                                @Override
                                public void run() {

                                    KLog.a("操作失败");
                                }
                            });

                        }
                    });

                }

            }
        });

        return view;
    }

    /**
     * Neither addItem overload redraws anything; call notifyReflash afterwards.
     */
    public void addItem(ItemBean item) {
        mDates.add(item);
    }

    public void addItem(List<ItemBean> items) {
        mDates.addAll(items);
    }

    public void setDate(List<ItemBean> mDates) {
        this.mDates = mDates;
    }

    public void notifyReflash() {
        notifyDataSetChanged();
    }

    /**
     * Caches the cell's child views in the view tag so recycled views skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView mAddCart;
        LikeButton mLikeButton;
        SelectableRoundedImageView mImg;
        TextView tvName;
        TextView tvPrice;
    }


    /**
     * Does nothing when fm is null. Otherwise the dialog gets the bean through its field before
     * show.
     */
    private void editItem(final ItemBean item) {
        if (fm != null) {
            Log.i(TAG, "item.id = " + item.getAlbumId());
            EditItemDialogFragment editDialog = new EditItemDialogFragment();
            editDialog.item = item;
            editDialog.show(fm, "EditNameDialog");
        }
    }

    /**
     * opera 2 is sent when the item is already liked and 1 otherwise, and isLike is the state
     * being requested. On success the bean and button flip and the count moves by one: a liked
     * item with 5 likes sends 2 and ends unliked with 4. Failure only logs, leaving the interim
     * label.
     */
    private void changeLikeState(final ItemBean item, final LikeButton mLikeButton) {

        final int opera;
        if (item.is_like) {
            opera = 2;
            mLikeButton.setmText("取消喜欢ing");
        } else {
            opera = 1;
            mLikeButton.setmText("喜欢ing");
        }
        final boolean isLike = opera == 1;

        final CsItem.LikeItemRequest.Builder builder = CsItem.LikeItemRequest.newBuilder();
        builder.setItemId(item.getItemid());
        builder.setOpera(opera);
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.LikeItemResponse>() {

            @Override
            public void onSuccess(CsItem.LikeItemResponse response) {
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("follow", "isLike = " + isLike);

                        item.setIs_like(isLike);
                        if (isLike) {
                            mLikeButton.switchState(LikeButton.STATE_LIKED);
                            mLikeButton.setmText("取消喜欢");
                            item.setLike_count(item.getLikeCount() + 1);
                        } else {
                            mLikeButton.switchState(LikeButton.STATE_UNLIKED);
                            mLikeButton.setmText("喜欢");
                            item.setLike_count(item.getLikeCount() - 1);
                        }
                        mLikeButton.setNumber(item.getLikeCount() + " ");

                    }
                });


            }

            @Override
            public void onFailure(int ret, String msg) {
                LogUtils.d("follow", "failure");
            }
        });
    }
}
