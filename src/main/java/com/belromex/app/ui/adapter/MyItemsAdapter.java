/*
 * Lays ItemBeans out two to a row, presenting the flat list as pairs and filling a left and a
 * right half-cell for each row. A like tap goes through likeItem, which allows one request at a
 * time. It records the tapped cell's views in the mC* fields and its flat index in mCurrentItem,
 * then calls OperaRequestManager.operateLikeItem without a listener. The result arrives as an
 * EventBus event in onEventMainThread, which clears the pending flag and redraws either the
 * remembered views or the whole list. Only the three-argument constructor registers with EventBus.
 * Cell, cart and crowd taps open ProductDetailActivity.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.ui.activity.PersonInfoActivity;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.ui.fragment.EditItemDialogFragment;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ImageLoaderHelper;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyItemsAdapter extends BaseAdapter {
    /**
     * Flat list in which row r covers indices 2r and 2r+1.
     */
    private List<ItemBean> mDates;
    /**
     * An Activity is required because goDetail starts activities from it and isTop compares its
     * class name.
     */
    private Activity mContext;
    private DisplayImageOptions mOptions;
    private FragmentManager fm;

    /**
     * Cell, cart and crowd taps also set this index, so an event arriving after a detail screen is
     * applied to the item that was opened.
     */
    private int mCurrentItem;

    public MyItemsAdapter(Activity activity, FragmentManager fm, List<ItemBean> mDates) {
        super();
        this.mDates = mDates;
        mContext = activity;
        mOptions = ImageLoaderHelper.getInstance(mContext).getDisplayOptions();
        this.fm = fm;
        EventBus.getDefault().register(this);
        // The registration ends when the activity is destroyed.
        UIUtils.unregisterOnDestroy(activity, this);
    }


    /**
     * Skips the EventBus registration and leaves mDates, mOptions and fm null, so the adapter
     * shows no rows until setDate is called.
     */
    public MyItemsAdapter(Activity context) {
        super();
        mContext = context;
    }


    // Each row shows two items
    @Override
    public int getCount() {
        int count = (mDates != null ? mDates.size() : 0);
        // Rounds up so that an odd tail gets its own row: 5 items give (5+1)/2 = 3 rows, the last
        // holding one bean.
        return (count + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list. getCount is then 0, so getView never receives it.
        List<ItemBean> result = null;
        if (mDates != null) {
            result = new ArrayList<ItemBean>();
            result.add(mDates.get(position * 2));
            // Adds the right-hand bean only if it exists. For size 5 and position 2, index 4 is
            // added and 5 <= 4 fails, so the row has one bean.
            if ((position * 2 + 1) <= (mDates.size() - 1)) {
                result.add(mDates.get(position * 2 + 1));
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item2_for_category, null);
            // Both halves are taken as the inflated root's first two children by index, so
            // item2_for_category must keep them as children 0 and 1.
            for (int i = 0; i < 2; i++) {
                Holder.Holderitem item = holder.mHolderitems[i];
                ViewGroup vg = (ViewGroup) convertView;
                LinearLayout viewByPosition = (LinearLayout) vg.getChildAt(i);
                if (i == 1) {
                    UIUtils.dip2px(mContext, 8.0F);
                }

                RelativeLayout addCart = (RelativeLayout) viewByPosition.findViewById(R.id.img_add_cart);
                item.mRoot = viewByPosition;
                item.mAddCart = addCart;
                item.mCrowd = (RelativeLayout) viewByPosition.findViewById(R.id.img_crowd);
                item.mTvName = (TextView) viewByPosition.findViewById(R.id.tv_prduct_name);
                item.mTvPrice = (TextView) viewByPosition.findViewById(R.id.tv_price);
                item.mImage = (SelectableRoundedImageView) viewByPosition.findViewById(R.id.img_item_product);

                item.mRlLikeBtnRoot = (RelativeLayout) viewByPosition.findViewById(R.id.rl_lv_item_like);
                item.mImgIsLike = (ImageView) viewByPosition.findViewById(R.id.img_item_is_like);
                item.mTvLikeState = (TextView) viewByPosition.findViewById(R.id.tv_item_like_state);
                item.mTvLikeCount = (TextView) viewByPosition.findViewById(R.id.tv_item_like_count);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        List<ItemBean> itemBeans = (List<ItemBean>) getItem(position);
        for (int i = 0; i < itemBeans.size(); i++) {
            // Converts the row and half into a flat list index: position 3, half 1 gives 7.
            int fIndex = 0;
            if (i == 0) {
                fIndex = position * 2;
            } else if (i == 1) {
                fIndex = (position * 2) + 1;
            }
            final int fIndex2 = fIndex;
            // INVISIBLE rather than GONE keeps the empty right half taking its space in an odd
            // last row. A recycled row is made visible again when it holds two beans.
            if (itemBeans.size() > 1) {
                Holder.Holderitem item2 = holder.mHolderitems[1];
                item2.mRoot.setVisibility(View.VISIBLE);
            } else {

                Holder.Holderitem item3 = holder.mHolderitems[1];
                item3.mRoot.setVisibility(View.INVISIBLE);
            }
            final ItemBean item = itemBeans.get(i);
            final Holder.Holderitem holderitem = holder.mHolderitems[i];
            String string = mContext.getResources().getString(R.string.String_price);
            // The displayed price is the default price divided by the exchange rate: 130 with a
            // rate of 5 formats 26.
            final String price = String.format(string, item.getDefaultPrice() / item.getExchangeRate());
            holderitem.mTvPrice.setText(price);
            holderitem.mTvName.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getImageUrl() + "!dptall", holderitem.mImage, mOptions);

            holderitem.mTvLikeCount.setText(item.getLikeCount() + "");
            // Tells onEventMainThread whether a recycled cell still shows this item.
            holderitem.mTvLikeState.setTag(item);
            // A liked item shows the unlike label and icon, offering the opposite action.
            if (item.hasIsLike()) {
                holderitem.mTvLikeState.setText(mContext.getResources().getString(R.string.String_for_home_item_unlike));
                holderitem.mImgIsLike.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unlike));
            } else {
                holderitem.mTvLikeState.setText(mContext.getResources().getString(R.string.String_for_home_item_like));
                holderitem.mImgIsLike.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like));
            }

            // Own-items mode overrides the like display with an edit label and icon and hides the
            // count.
            if (PersonInfoActivity.isMyself) {
                holderitem.mTvLikeCount.setVisibility(View.GONE);
                holderitem.mTvLikeState.setText("编辑");
                holderitem.mImgIsLike.setImageResource(R.mipmap.edit_red);
            }
            holderitem.mRlLikeBtnRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PersonInfoActivity.isMyself) {
                        editItem(item);
                    } else {
                        // mCurrentItem is the flat index into mDates of the cell whose like is
                        // pending. onEventMainThread uses it to find the bean to update, so a tap
                        // that likeItem refuses while one is pending leaves it.
                        if (!isRequesting) {
                            mCurrentItem = fIndex2;
                        }
                        likeItem(item, holderitem);
                    }

                }
            });
            // Items that cannot be bought lose the cart button and show the crowd button only when
            // getIsCrowd is 2 or 3. Buyable items always show the cart and hide crowd.
            if (item.getCannotBuyit()) {
                holderitem.mAddCart.setVisibility(View.GONE);
                boolean isCrowd = item.getIsCrowd() == 2 || item.getIsCrowd() == 3;
                if (isCrowd) {
                    holderitem.mCrowd.setVisibility(View.VISIBLE);
                } else {
                    holderitem.mCrowd.setVisibility(View.GONE);
                }
            } else {
                holderitem.mAddCart.setVisibility(View.VISIBLE);
                holderitem.mCrowd.setVisibility(View.GONE);
            }

            // Records which bean was opened so a bus event raised on the detail screen updates it.
            holderitem.mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentItem = fIndex2;
                    goDetail(item, false);
                }
            });

            holderitem.mAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentItem = fIndex2;
                    goDetail(item, true);
                }
            });

            holderitem.mCrowd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentItem = fIndex2;
                    goDetail(item, false, true);
                }
            });
        }
        return convertView;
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
     * Inner class with both half-cells allocated up front: index 0 is the left half and index 1
     * the right.
     */
    class Holder {
        Holderitem[] mHolderitems = new Holderitem[]{new Holderitem(), new Holderitem()};

        class Holderitem {
            TextView mTvPrice;
            View mRoot;
            RelativeLayout mAddCart;
            RelativeLayout mCrowd;
            TextView mTvName;
            SelectableRoundedImageView mImage;

            RelativeLayout mRlLikeBtnRoot;
            ImageView mImgIsLike;
            TextView mTvLikeState;
            TextView mTvLikeCount;
        }
    }

    /**
     * Opens details with the crowd flag off.
     */
    public void goDetail(ItemBean item, boolean isAddCart) {
        goDetail(item, isAddCart, false);
    }

    /**
     * The bean is put into a Bundle that is itself stored under ITEM_BEAN, so the receiver must
     * read the Bundle first. The cart and crowd flags travel as plain extras.
     */
    public void goDetail(ItemBean item, boolean isAddCart, boolean isCrowd) {
        Intent pdIntent = new Intent(mContext, ProductDetailActivity.class);
        Bundle pdBundle = new Bundle();
        pdBundle.putSerializable(ProductDetailActivity.ITEM_BEAN, item);
        pdIntent.putExtra(ProductDetailActivity.ITEM_BEAN, pdBundle);
        pdIntent.putExtra(ProductDetailActivity.IS_ADD_CART, isAddCart);
        pdIntent.putExtra(ProductDetailActivity.IS_CROWD, isCrowd);
        mContext.startActivity(pdIntent);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BusEvent busEvent) {
        // Event 19 carries the returned bean. It is applied only when its itemid matches the bean
        // at mCurrentItem. When this adapter's activity is on top and the cached cell still shows
        // that bean, only the cached cell views are refreshed instead of the whole list.
        if (busEvent.getType() == 19) {
            isRequesting = false;
            // A like made on another screen also reaches this adapter, whose list may be shorter.
            if (mCurrentItem >= mDates.size()) {
                return;
            }
            ItemBean item = mDates.get(mCurrentItem);
            ItemBean ReturnItem = (ItemBean) busEvent.getParam();
            if (item.itemid == ReturnItem.getItemid()) {
                item.is_like = ReturnItem.is_like;
                item.like_count = ReturnItem.like_count;
                if (isTop() && mCTvLikeState != null && mCTvLikeState.getTag() == item) {
                    showCurrentLikeState(item);
                } else {
                    this.notifyDataSetChanged();
                }
            }
        }
        // Copies nothing from the event. It redraws the bean at mCurrentItem from its current
        // fields, using the same choice between the remembered views and a full refresh.
        if (busEvent.getType() == 87) {
            isRequesting = false;
            if (mCurrentItem >= mDates.size()) {
                return;
            }
            ItemBean item = mDates.get(mCurrentItem);
            if (isTop() && mCTvLikeState != null && mCTvLikeState.getTag() == item) {
                showCurrentLikeState(item);
            } else {
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * True only when UIUtils.getTopActivity reports exactly this adapter's activity class name.
     */
    private boolean isTop() {
        String topActivity = UIUtils.getTopActivity(mContext);
        String className = mContext.getClass().getName();
        return className.equals(topActivity);
    }

    /**
     * Blocks a second like request until event 19 or 87 arrives, or until the login check below
     * fails.
     */
    private boolean isRequesting;

    /**
     * Sets a pending label, then remembers this cell's views for showCurrentLikeState. No listener
     * is passed, so the outcome reaches this adapter only through onEventMainThread. When the user
     * is not logged in the flag is cleared at once, and the pending label stays until the cell is
     * bound again.
     */
    private void likeItem(final ItemBean item, final Holder.Holderitem holderitem) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        if (item.is_like) {
            holderitem.mTvLikeState.setText(mContext.getResources().getString(R.string.String_for_home_item_unliking));
        } else {
            holderitem.mTvLikeState.setText(mContext.getResources().getString(R.string.String_for_home_item_liking));
        }
        mCImgIsLike = holderitem.mImgIsLike;
        mCTvLikeCount = holderitem.mTvLikeCount;
        mCTvLikeState = holderitem.mTvLikeState;
        AccountManager accountManager = AccountManager.getInstance();
        boolean userLogin = accountManager.isUserLogin(mContext);
        if (!userLogin) {
            isRequesting = false;
        } else {
            OperaRequestManager.operateLikeItem(item.itemid, item, null);
        }
    }

    /**
     * Views of the cell whose like was last requested. They are null until the first likeItem
     * call, which is why onEventMainThread checks mCTvLikeState first.
     */
    private ImageView mCImgIsLike;
    private TextView  mCTvLikeCount;
    private TextView  mCTvLikeState;

    /**
     * Repeats getView's like display for the remembered views only, without the own-items
     * override.
     */
    private void showCurrentLikeState(ItemBean item) {
        mCTvLikeCount.setText(item.getLikeCount() + "");
        if (item.hasIsLike()) {
            mCTvLikeState.setText(mContext.getResources().getString(R.string.String_for_home_item_unlike));
            mCImgIsLike.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unlike));
        } else {
            mCTvLikeState.setText(mContext.getResources().getString(R.string.String_for_home_item_like));
            mCImgIsLike.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like));
        }

    }


    /**
     * Does nothing when fm is null, which is the case under the one-argument constructor.
     */
    private void editItem(final ItemBean item) {
        if (fm != null) {
            EditItemDialogFragment editDialog = new EditItemDialogFragment();
            editDialog.item = item;
            editDialog.show(fm, "EditNameDialog");
        }
    }
}
