/*
 * Shows one product attribute as a label plus a flow of option buttons, and tracks which button is
 * selected. showOption builds a button for each option that has a name and tags the button with
 * that option. A tap stores the button's index, and switchCurrentOption repaints every button.
 * getCurrentOptionValue turns the stored index back into an attribute id and option id pair.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.ui.utils.UIUtils;

import java.util.List;

import cynonor.CsBase;

/**
 * 商品扩展属性
 * key-value
 */
public class ProductExtendView extends LinearLayout {

    private TextView mCategory;
    private FlowLayout mContainer;
    /**
     * This is set by showOption, and getCurrentOptionValue returns null until it has been set.
     */
    CsBase.ItemExtend extendValue;
    private int mMargin;

    public ProductExtendView(Context context) {
        super(context);
        initView();
    }


    public ProductExtendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProductExtendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_product_extend, this);
        mCategory = (TextView) findViewById(R.id.tv_category);
        mContainer = (FlowLayout) findViewById(R.id.fl_op_container);
        // This is 8 dp in pixels. It is reused as the flow spacing, as the base of each button's
        // text size and as its side padding.
        mMargin = UIUtils.dip2px(getContext(), 8.0f);
    }

    public void showOption(CsBase.ItemExtend extend) {
        mCategory.setText(extend.getAttr().getAttrName() + ":");
        this.extendValue = extend;
        mContainer.setHorizontalSpacing(mMargin);
        mContainer.setVerticalSpacing(mMargin);

        if (extend != null) {
            List<CsBase.ItemExtendOption> optionsList = extend.getOptionsList();
            // The label is only ever made visible here. With no options it keeps whatever
            // visibility the layout gives it.
            if (optionsList.size() > 0) {
                mCategory.setVisibility(VISIBLE);
            }
            for (CsBase.ItemExtendOption option : optionsList) {
                // Options with an empty name get no button. Each button carries its option as a tag,
                // and getCurrentOptionValue reads the option from that tag.
                if (!"".equals(option.getOptionName())) {
                    TextView sizeButton = new TextView(getContext());
                    sizeButton.setGravity(Gravity.CENTER);
                    sizeButton.setTag(option);
                    sizeButton.setText(option.getOptionName().replaceAll("\n", "").trim());
                    // setTextSize takes sp while mMargin is in pixels. For example, an mMargin of
                    // 16 gives 10 sp text and 24 px side padding.
                    sizeButton.setTextSize((float) (mMargin / 1.6));
                    sizeButton.setPadding((int) (mMargin * 1.5), 0, (int) (mMargin * 1.5), 0);
                    int height = UIUtils.dip2px(getContext(), 28.0f);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                    // Buttons are added after the container's existing children, and showOption
                    // never clears it.
                    mContainer.addView(sizeButton, layoutParams);
                    sizeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is the button's position among the container's children.
                            // Options with empty names are skipped, so this index can differ from
                            // the option's place in the options list.
                            for (int i = 0; i < mContainer.getChildCount(); i++) {
                                if (v.equals(mContainer.getChildAt(i))) {
                                    mCurrentOption = i;
                                }
                            }
                            switchCurrentOption();
                        }
                    });
                }
                // This runs once per option, named or not, so the default index 0 marks the first
                // button red from the start.
                switchCurrentOption();
            }
        }
    }

    public CsBase.ItemExtend getExtendValue() {
        return extendValue;
    }

    /**
     * Returns null when there is no extend or it has no options. Otherwise it returns the pair
     * (attribute id, option id of the button at mCurrentOption).
     */
    public CsBase.PairIntInt getCurrentOptionValue() {
        CsBase.PairIntInt option = null;
        if (extendValue != null) {
            if (extendValue.getOptionsList().size() > 0) {
                int k = extendValue.getAttr().getAttrId();
                // Reading the option from the tag keeps the id right when empty names have shifted
                // the button positions. When there is no button at that index, it falls back to
                // the list entry at the same index.
                View current = mContainer.getChildAt(mCurrentOption);
                int v = current != null
                        ? ((CsBase.ItemExtendOption) current.getTag()).getOptionId()
                        : extendValue.getOptions(mCurrentOption).getOptionId();
                option = CsBase.PairIntInt.newBuilder().setK(k).setV(v).build();
            }
        }
        return option;
    }

    /**
     * This is the index of the selected button among the container's children, and it starts at 0.
     */
    private int mCurrentOption;

    private void switchCurrentOption() {

        // Every child is cast to TextView, so the container must hold only the buttons added by
        // showOption.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            TextView button = (TextView) mContainer.getChildAt(i);
            if (mCurrentOption == i) {
                button.setBackground(getResources().getDrawable(R.drawable.shape_for_price_selected));
                button.setTextColor(Color.RED);
            } else {
                button.setBackground(getResources().getDrawable(R.drawable.shape_for_price_normal));
                button.setTextColor(getResources().getColor(R.color.text_gray));
            }
        }
    }
}
