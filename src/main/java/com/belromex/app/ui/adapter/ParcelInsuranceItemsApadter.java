/*
 * Lists the items of an order for an insurance declaration. Each row shows the image, title,
 * source, size, note and packed quantity, plus an editable declared value. Values the user
 * confirms are kept in mDeclarePrices by row position. getView prefers a stored value over the
 * item's own declared value, and getDeclarePrices hands the map to callers. Focus on the value
 * field is steered through lastFocussedPosition and a delayed Handler task. When the recorded
 * row's field loses focus, checkPrice clamps the text, stores the value and asks the hosting
 * InsuranceDeclarationActivity to refresh through showSelectItems.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.SimpleBaseAdapter;
import com.belromex.app.ui.activity.InsuranceDeclarationActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsOrder;

/**
 * 商品的适配类
 */
public class ParcelInsuranceItemsApadter extends SimpleBaseAdapter<CsOrder.SalesOrderItemListID> {

    /**
     * The row whose value field currently owns focus, or -1 when none is recorded. It is shared by
     * every row's focus listener.
     */
    private int lastFocussedPosition = -1;

    //上一次点击的position
    private int index = -1;

    /**
     * Created on the constructing thread, so the delayed focus tasks run on that thread's looper.
     */
    private Handler handler = new Handler();

    public ParcelInsuranceItemsApadter(Activity content, List<CsOrder.SalesOrderItemListID> data) {
        super(content, data);
    }

    //存放声明价值的集合，key为position
    private ArrayMap<Integer, Float> mDeclarePrices = new ArrayMap<>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        final Holder itemHolder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContent, R.layout.view_item_parcel_split, null);
            holder.mRadioButton = (RadioButton) convertView.findViewById(R.id.rb_check_state);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.img_item_icon);
            ViewGroup row_des = (ViewGroup) convertView.findViewById(R.id.ll_des_detail);

            // The four texts are taken by child index of ll_des_detail, so reordering those
            // children in the layout changes which text lands where.
            holder.mTitle = (TextView) row_des.getChildAt(0);
            holder.mWhere = (TextView) row_des.getChildAt(1);
            holder.mSize = (TextView) row_des.getChildAt(2);
            holder.mNotice = (TextView) row_des.getChildAt(3);
            holder.mCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.mDeclarePrice = (EditText) convertView.findViewById(R.id.ed_declare_price);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        itemHolder = holder;
        // The field's plain tag holds its current position. It is rewritten on every bind because
        // recycled rows change position, and MyTextWatch reads it.
        holder.mDeclarePrice.setTag(Integer.valueOf(position));
        final CsOrder.SalesOrderItemListID item = getItem(position);
        //显示图片
        ImageLoader.getInstance().displayImage(item.getImagepath(), holder.mIcon, ImageLoaderHelper.getInstance(mContent).getDisplayOptions());

        holder.mTitle.setText(item.getProductentityname());

        holder.mCount.setText(mContent.getString(R.string.package_cheng) + item.getQtypack());

        // A stored declaration takes precedence over the item's declared value. Both are formatted
        // with the same decimals resource, so the text looks the same either way.
        if (mDeclarePrices.get(position) != null) {
            String declarePrice = mContent.getString(R.string.package_double_decimals, mDeclarePrices.get(position));
            holder.mDeclarePrice.setText(declarePrice);
        } else {
            String declarePrice = mContent.getString(R.string.package_double_decimals, Float.valueOf(item.getDeclaredvalue()));
            holder.mDeclarePrice.setText(declarePrice);
        }

        holder.mWhere.setText(mContent.getString(R.string.String_cart_buyfrom) + item.getBuyfrom());

        String msg = item.getMessage();
        // Only the exact empty string hides the note line.
        if (!"".equals(msg)) {
            holder.mNotice.setVisibility(View.VISIBLE);
            holder.mNotice.setText(msg);
        } else {
            holder.mNotice.setVisibility(View.GONE);
        }

        String size = item.getProductextendattributenames();
        if (!"".equals(size)) {
            holder.mSize.setVisibility(View.VISIBLE);
            holder.mSize.setText(size);
        } else {
            holder.mSize.setVisibility(View.GONE);
        }


        //tag用来存储当前行的position
        convertView.setTag(R.id.rb_check_state, position);
        // The radio button from the shared row layout is always hidden in this list.
        holder.mRadioButton.setVisibility(View.GONE);
        //EditText焦点改变事件
        holder.mDeclarePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    // The check runs 200 ms later, after the list may have laid out its rows
                    // again. Focus is reclaimed only when no row is recorded or the recorded row
                    // is this one, and the cursor then moves to the end of the text.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lastFocussedPosition == -1) {
                                //还没有记录的position时，记录当前position并请求焦点
                                lastFocussedPosition = position;
                                itemHolder.mDeclarePrice.requestFocus();
                                itemHolder.mDeclarePrice.setSelection(itemHolder.mDeclarePrice.getText().length());
                            } else if (lastFocussedPosition == position) {
                                //如果上次的position等于当前的position，请求焦点
                                lastFocussedPosition = position;
                                itemHolder.mDeclarePrice.requestFocus();
                                itemHolder.mDeclarePrice.setSelection(itemHolder.mDeclarePrice.getText().length());
                            }
                        }
                    }, 200);
                } else {
                    // Validation runs only if the delayed task has already recorded this row, so
                    // losing focus within 200 ms of gaining it skips checkPrice. The record is
                    // cleared in either case.
                    if (lastFocussedPosition == position) {
                        checkPrice(position, itemHolder.mDeclarePrice);
                    }
                    lastFocussedPosition = -1;
                }
            }
        });

        return convertView;
    }

    /**
     * Caps the entered value at qtypack × price, and empty input becomes 0. For example, qtypack 3
     * and price 12.5 give a maximum of 37.5, so 50 becomes 37.5. Text that is not a number is
     * treated as 0. mContent must be an InsuranceDeclarationActivity,
     * or the cast fails.
     */
    private void checkPrice(int postion, EditText editText) {
        CsOrder.SalesOrderItemListID item = mData.get(postion);
        float maxPrice = item.getQtypack() * item.getPrice();
        String price = editText.getText().toString();
        float borth;
        if (!TextUtils.isEmpty(price)) {
            try {
                borth = Float.valueOf(price);
            } catch (NumberFormatException e) {
                borth = 0;
            }
            if (borth > maxPrice) {
                borth = maxPrice;
            }
        } else {
            borth = 0;
        }
        String declarePrice = mContent.getString(R.string.package_double_decimals, borth);
        editText.setText(declarePrice);
        // Storing the clamped value under the position makes later binds of this row show it
        // instead of the item's own value.
        mDeclarePrices.put(postion, borth);
        ((InsuranceDeclarationActivity) mContent).showSelectItems();
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller affect what the rows
     * display.
     */
    public ArrayMap getDeclarePrices() {
        return mDeclarePrices;
    }

    static class Holder {
        ImageView mIcon;

        RadioButton mRadioButton;

        TextView mTitle;
        TextView mWhere;
        TextView mSize;
        public TextView mNotice;

        TextView mCount;
        EditText mDeclarePrice;

    }

    //实现输入文字监听
    class MyTextWatch implements TextWatcher {
        //所在行索引
        int postion;
        EditText mEditText;

        MyTextWatch(int postion, EditText editText) {
            this.postion = postion;
            this.mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reacts only while the field has focus, which skips setText calls made on unfocused
            // rows in getView.
            if (mEditText.isFocused()) {
                // The position is re-read from the tag set in getView, because the row may have
                // been rebound since this watcher was created.
                postion = (Integer) mEditText.getTag();
                if (postion <= mData.size() - 1) {


                    //设置集合中声明价值的值
                    CsOrder.SalesOrderItemListID item = mData.get(postion);

                    // The cap here is the unit price alone, not quantity times price, and values
                    // below 1 are raised to 1. With price 20, input 25 gives 20, 0.5 gives 1, and
                    // empty text gives 1.
                    float money = item.getPrice();


                    float borth;
                    if (!TextUtils.isEmpty(s.toString())) {

                        borth = Float.valueOf(s.toString());
                        //如果输入的值大于商品本身的值，显示商品本身的值
                        if (borth > money) {
                            borth = money;
                        }
                        if (borth < 1) {
                            borth = 1;
                        }
                    } else {
                        borth = 1;
                    }
                    // On every keystroke the value is stored and the activity refreshed, without
                    // rewriting the field's text.
                    mDeclarePrices.put(postion, borth);
                    ((InsuranceDeclarationActivity) mContent).showSelectItems();
                    Log.d("location", "postion" + postion);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


}
