/*
 * Adapter behind the parcel split screen: each row shows one sales order item with its image,
 * caption, quantity, where it was bought, size and color, an optional message, a check state and
 * an editable declared price. Tapping a row toggles the item's check flag, but at least one item
 * must stay unchecked. A declared price is checked when its field loses focus and is kept in
 * mDeclarePrices by row position; that map overrides the item's own declared value on later
 * redraws. After every accepted change the adapter calls showSelectItems on the hosting context,
 * so that context must be a ParcleSplitActivity.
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
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.SimpleBaseAdapter;
import com.belromex.app.ui.activity.ParcleSplitActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsParcel;

public class ParcelSplitItemsApadter extends SimpleBaseAdapter<CsParcel.SalesOrderItemList> implements View.OnClickListener {

	/**
	 * Position of the price field being edited, or -1 when none is. The focus listener uses it to
	 * decide which row's price to check when focus leaves.
	 */
	private int lastFocussedPosition = -1;
	/**
	 * Posts the 200 ms delayed focus work on the thread that built the adapter.
	 */
	private Handler handler = new Handler();
	int checkCount = 0;
	/**
	 * Raw map from Integer row position to Float declared price. A row only has an entry after its
	 * price has been checked.
	 */
	private final ArrayMap mDeclarePrices = new ArrayMap();

	public ParcelSplitItemsApadter(Activity context, List<CsParcel.SalesOrderItemList> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContent, R.layout.view_item_parcel_split, null);
			holder.mRadioButton = (RadioButton) convertView.findViewById(R.id.rb_check_state);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.img_item_icon);
			ViewGroup layout = (ViewGroup) convertView.findViewById(R.id.ll_des_detail);  
			holder.mTitle = (TextView) layout.getChildAt(0);
			holder.mWhere = (TextView) layout.getChildAt(1);
			holder.mSize = (TextView) layout.getChildAt(2);
			holder.mNotice = (TextView) layout.getChildAt(3);
			holder.mCount = (TextView) convertView.findViewById(R.id.tv_count);
			holder.mDeclarePrice = (EditText) convertView.findViewById(R.id.ed_declare_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The price field carries its current row position because recycled rows change position;
		// MyTextWatch reads it back from here.
		holder.mDeclarePrice.setTag(position);
		CsParcel.SalesOrderItemList list = getItem(position);
		ImageLoader.getInstance().displayImage(list.getImagepath(), holder.mIcon, ImageLoaderHelper.getInstance(mContent).getDisplayOptions());
		holder.mTitle.setText(list.getCaptioncutprice());
		holder.mCount.setText(mContent.getString(R.string.package_cheng) + list.getQtypack());
		
		// A price already checked for this position wins over the item's original declared value.
		// A recycled field therefore never shows another row's edited price.
		if (mDeclarePrices.get(position) != null) {
			String price = mContent.getString(R.string.package_double_decimals, (Float) mDeclarePrices.get(position));
			holder.mDeclarePrice.setText(price);
		} else {
			holder.mDeclarePrice.setText(mContent.getString(R.string.package_double_decimals, list.getDeclaredvalue()));
		}
		holder.mWhere.setText(mContent.getString(R.string.String_cart_buyfrom) + list.getBuyfrom());
		String message = list.getMessage();
		if (list.getIschecked() == 0) {
			holder.mRadioButton.setChecked(false);
		} else {
			holder.mRadioButton.setChecked(true);
		}

		if (!"".equals(message)) {
			holder.mNotice.setVisibility(View.VISIBLE);
			holder.mNotice.setText(message);
		} else {
			holder.mNotice.setVisibility(View.GONE);
		}

		// 设置商品尺码和颜色
		String detailUrl = list.getProductextendattributenames();
		if (!"".equals(detailUrl)) {
			holder.mSize.setVisibility(View.VISIBLE);
			holder.mSize.setText(detailUrl);
		} else {
			holder.mSize.setVisibility(View.GONE);
		}
		// The row position goes under the rb_check_state key because the plain tag already holds
		// the Holder. onClick needs both.
		convertView.setTag(R.id.rb_check_state, position);
		convertView.setOnClickListener(this);
		final Holder holderRef = holder;
		// The listener is set again on every bind so that it captures this bind's position, not
		// the one from when the view was first inflated.
		holder.mDeclarePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focus is applied again after 200 ms, with the cursor moved to the end of the
					// text. This only happens if no row was being tracked or this same row was, so
					// a row that briefly gains focus while another is tracked is not taken over.
					handler.postDelayed(new Runnable() {
						public void run() {
							if (lastFocussedPosition == -1) {
								// Traces to start editing the item which just
								// gets focus
								lastFocussedPosition = position;
								holderRef.mDeclarePrice.requestFocus();
								holderRef.mDeclarePrice.setSelection(holderRef.mDeclarePrice.getText().length());
							} else if (lastFocussedPosition == position) {
								// Trace to cancel the lost focus on the item
								// which has gained the focus so that only the
								// current viewed item will loose the focus
								lastFocussedPosition = position;
								holderRef.mDeclarePrice.requestFocus();
								holderRef.mDeclarePrice.setSelection(holderRef.mDeclarePrice.getText().length());
							}
						}
					}, 200);
				} else {
					// Only the tracked row gets its price checked and stored when it loses focus.
					// Tracking is then cleared either way.
					if (lastFocussedPosition == position)
						// Trace to clear the focus on the last item which had
						// focus
						checkPrice(position, holderRef.mDeclarePrice);
					lastFocussedPosition = -1;
				}
			}
		});

		return convertView;
	}

	/**
	 * Limits the typed price to quantity times unit price, and empty text becomes 0. For example,
	 * with quantity 3 and price 10.5 the cap is 31.5, so typing 40 stores 31.5. Text that is not a
	 * number is treated as 0.
	 */
	private void checkPrice(int postion, EditText editText) {
		CsParcel.SalesOrderItemList salesOrderItemList = mData.get(postion);
		float maxPrice = salesOrderItemList.getQtypack() * salesOrderItemList.getPrice();
		String s = editText.getText().toString();
		float decPrice = 0;
		if (!TextUtils.isEmpty(s)) {
			try {
				decPrice = Float.valueOf(s);
			} catch (NumberFormatException e) {
				decPrice = 0;
			}
			if (decPrice > maxPrice) {
				decPrice = maxPrice;
			}
		}
		// The checked value is written back in the package_double_decimals format, so the field
		// shows the normalized price instead of what was typed.
		String price = mContent.getString(R.string.package_double_decimals, decPrice);
		editText.setText(price);
		mDeclarePrices.put(postion, Float.valueOf(decPrice));
		// This cast fails unless the adapter was built with a ParcleSplitActivity.
		ParcleSplitActivity activity = (ParcleSplitActivity) mContent;
		activity.showSelectItems();
	}

	/**
	 * Text watcher that stores a price on each keystroke while its field has focus. It caps at the
	 * unit price alone, not quantity times price, and floors at 1; empty text stores 1. With price
	 * 20, typing 25 stores 20 and typing 0.5 stores 1.
	 */
	class MyTextWatch implements TextWatcher {
		int postion;
		EditText mEditText;

		MyTextWatch(int postion, EditText editText) {
			this.postion = postion;
			mEditText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mEditText.isFocused()) {
				// The position comes from the field's tag, not the constructor value, so a
				// recycled field updates the row it currently shows.
				postion = (Integer) mEditText.getTag();
				// Skips positions past the end of the data, for example a tag left over after the
				// list shrank.
				if (postion <= mData.size() - 1) {
					CsParcel.SalesOrderItemList salesOrderItemList = mData.get(postion);
					float maxPrice = salesOrderItemList.getPrice();
					
					float decPrice = 1;
					if(!TextUtils.isEmpty(s.toString()))
					{
						decPrice = Float.valueOf(s.toString());
						if (decPrice > maxPrice) {
							decPrice = maxPrice;
						}
						if(decPrice < 1)
						{
							decPrice = 1;
						}
					}
					mDeclarePrices.put(postion, Float.valueOf(decPrice));
					ParcleSplitActivity activity = (ParcleSplitActivity) mContent;
					activity.showSelectItems();
					Log.d("location", "postion" + postion);
				}
			}
		}
	}

	static class Holder {
		ImageView mIcon;
		TextView mTitle;
		RadioButton mRadioButton;
		TextView mCount;
		EditText mDeclarePrice;
		TextView mSize;
		TextView mWhere;
		public TextView mNotice;
	}

	@Override
	public void onClick(View v) {
		int positon = (Integer) v.getTag(R.id.rb_check_state);
		CsParcel.SalesOrderItemList li = getItem(positon);
		Holder mHolder = (Holder) v.getTag();
		// Checked items are recounted from mData on every click, because the flags live only in
		// the item objects.
		checkCount = 0;
		for (CsParcel.SalesOrderItemList salesOrderItemList : mData) {
			if (salesOrderItemList.getIschecked() == 1) {
				checkCount++;
			}
		}
		// Checking is refused when it would leave no unchecked item. With 4 items and 3 already
		// checked, tapping the unchecked one shows the keep-one toast, while tapping a checked one
		// still unchecks it.
		if (checkCount >= (mData.size() - 1) && li.getIschecked() == 0) {
			Toast.makeText(mContent, R.string.package_toast_keep_one, Toast.LENGTH_SHORT).show();
		} else {
			if (li.getIschecked() == 0) {
				// Items are immutable messages, so a new one is built with the flipped flag and
				// stored back at this position. The radio button is updated right away rather than
				// waiting for a redraw.
				li = li.toBuilder().clearIschecked().setIschecked(1).build();
				mHolder.mRadioButton.setChecked(true);
			} else {
				li = li.toBuilder().clearIschecked().setIschecked(0).build();
				mHolder.mRadioButton.setChecked(false);
			}
			mData.set(positon, li);
			ParcleSplitActivity activity = (ParcleSplitActivity) mContent;
			activity.showSelectItems();
		}
	}

	/**
	 * Returns the live map itself, keyed by row position, holding only rows whose price has been
	 * checked.
	 */
	public ArrayMap getDeclarePrices() {
		return mDeclarePrices;
	}
}
