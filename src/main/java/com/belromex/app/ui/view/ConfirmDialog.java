/*
 * Shows a dialog with a title and two buttons, assembled by its Builder. The setters only record
 * text and listeners. create inflates the layout, applies the text and wires both buttons, so text
 * set after create does not reach that dialog. The click handlers, however, read the Builder's
 * listener fields at click time.
 */
package com.belromex.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 确认对话框：标题 + 确定/取消两个按钮
 */
public class ConfirmDialog extends Dialog {

	/**
	 * Uses the default dialog theme; create removes the title bar.
	 */
	public ConfirmDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * The buttons call their listener with BUTTON_POSITIVE or BUTTON_NEGATIVE; a button
		 * without a listener just dismisses the dialog.
		 */
		public ConfirmDialog create() {
			final ConfirmDialog dialog = new ConfirmDialog(mContext);
			// Must come before setContentView, because a window feature cannot be requested once
			// content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = View.inflate(mContext, R.layout.dialog_confirm, null);
			TextView title = (TextView) view.findViewById(R.id.tv_confirm_title);
			Button positive = (Button) view.findViewById(R.id.btn_confirm_positive);
			Button negative = (Button) view.findViewById(R.id.btn_confirm_negative);
			// The title is set even when it is null, which leaves the TextView blank.
			title.setText(mTitle);
			// Without custom text, each button keeps the text its layout gives it.
			if (mPositiveText != null) {
				positive.setText(mPositiveText);
			}
			if (mNegativeText != null) {
				negative.setText(mNegativeText);
			}
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener must close the dialog itself if it should close; only the
					// no-listener case dismisses.
					if (mPositiveListener != null) {
						mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mNegativeListener != null) {
						mNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			dialog.setContentView(view);
			return dialog;
		}
	}
}
