/*
 * Shows a message dialog with an optional title and up to two buttons, built through Builder. The
 * setters only record strings, resolving resource ids through the Builder's context when called.
 * create inflates the layout, hides the title and any button whose text was never set, and wires
 * clicks that read the Builder's listener fields when pressed. Each create call makes a new dialog
 * from the current settings.
 */
package com.belromex.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 提示对话框: 标题、内容和两个按钮, 由 Builder 创建
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Uses the app's CustomDialog style rather than the default dialog theme.
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            // The id is looked up right away with the Builder's context, so only the resulting
            // string is stored.
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            // The resource forms delegate to the String forms, so both share the same fields and
            // the last call wins.
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        /**
         * 没有设置的标题和按钮不显示; 按钮没有监听时点击只关闭对话框
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            View layout = View.inflate(context, R.layout.dialog_custom, null);
            TextView titleTv = (TextView) layout.findViewById(R.id.dialog_title_tv);
            TextView messageTv = (TextView) layout.findViewById(R.id.dialog_message_tv);
            Button positiveBtn = (Button) layout.findViewById(R.id.dialog_positive_btn);
            Button negativeBtn = (Button) layout.findViewById(R.id.dialog_negative_btn);

            // TextUtils.isEmpty treats null and "" alike, so either one hides the title row.
            if (TextUtils.isEmpty(title)) {
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setText(title);
            }
            // The message row is always shown; if no message was set, setText(null) leaves it
            // blank.
            messageTv.setText(message);

            // Unlike the title, only null hides a button; an empty string still shows the button,
            // with no text.
            if (positiveButtonText == null) {
                positiveBtn.setVisibility(View.GONE);
            } else {
                positiveBtn.setText(positiveButtonText);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets the dialog and BUTTON_POSITIVE and must dismiss the
                        // dialog itself if it should close.
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
            // With neither button text set, the dialog has no buttons and closes only through
            // Dialog's default cancel behaviour.
            if (negativeButtonText == null) {
                negativeBtn.setVisibility(View.GONE);
            } else {
                negativeBtn.setText(negativeButtonText);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            // Same rule as the positive button, passing BUTTON_NEGATIVE.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
