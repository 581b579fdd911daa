/*
 * Wraps an order message field with a counter of characters left. initView inflates the layout and
 * shows the full allowance. The text watcher set up by initEvent refreshes the counter on every
 * edit and cuts any text past 200 characters.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;

/**
 * 订单留言输入框
 */
public class OrderMessageView extends LinearLayout {
    public EditText mMessage;
    private View mRootView;
    private TextView mWords;
    /**
     * This is the allowance shown by the counter. The cut in afterTextChanged uses its own literal
     * 200, not this field.
     */
    private int mWordsCount = 200;//总的字数

    public OrderMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OrderMessageView(Context context) {
        this(context, null);
    }

    private void initView() {
        mRootView = inflate(getContext(), R.layout.view_order_message, this);
        mMessage = (EditText) mRootView.findViewById(R.id.et_order_message);
        mWords = (TextView) mRootView.findViewById(R.id.tv_number_count);
        mWords.setText(String.format(getContext().getResources().getString(R.string.String_word_number), mWordsCount));

        initEvent();
    }

    private void initEvent() {

        mMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining is 200 minus the current length, so 35 typed characters show 165. A
                // paste that goes over the limit briefly shows a negative count until
                // afterTextChanged trims it.
                mWords.setText(String.format(getContext().getResources().getString(R.string.String_word_number), (mWordsCount - s.length())));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 200) {
                    // Replacing the text fires the watcher again, but with exactly 200 characters
                    // the check fails, so the cut runs only once. The cursor is then placed at the
                    // end.
                    mMessage.setText(s.subSequence(0, 200));
                    mMessage.setSelection(200);

                }
            }
        });
    }

    public String getMessage() {
        return mMessage.getText().toString();
    }

    public void setMessage(String data) {
        mMessage.setText(data);
    }

    public void setHint(String msg){
        mMessage.setHint(msg);
    }

}
