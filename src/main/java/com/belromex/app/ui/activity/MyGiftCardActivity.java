/*
 * Gift-card menu: three rows open the gift-card account, gift-card orders and card-binding
 * screens, and the title-bar back icon closes the menu. The activity is the click listener for all
 * four views, and onClick dispatches on view id.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.ui.view.TitleBarView;

public class MyGiftCardActivity extends BaseActivity {
    private TitleBarView mTitleBarView;
    private View mRootView;
    private RelativeLayout mRl_in_gift_card_account;
    private RelativeLayout mRl_in_gift_card_oder_check;
    private RelativeLayout mRl_in_gift_card_bander;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_my_gift_card, null);
        mTitleBarView = new TitleBarView(mRootView);
        mTitleBarView.setTitle(getString(R.string.my_gift_card_title));
        // The back icon is wired here, before initView runs, and is handled by the iv_title_back
        // case in onClick.
        mTitleBarView.getImageViewLeft().setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void initView() {

        // The id is spelled with a capital A, and onClick must use the same spelling.
        mRl_in_gift_card_account = (RelativeLayout) mRootView.findViewById(R.id.rl_in_gift_card_Account);
        mRl_in_gift_card_oder_check = (RelativeLayout) mRootView.findViewById(R.id.rl_in_gift_card_oder_check);
        mRl_in_gift_card_bander = (RelativeLayout) mRootView.findViewById(R.id.rl_in_gift_card_bander);

        mRl_in_gift_card_account.setOnClickListener(this);
        mRl_in_gift_card_oder_check.setOnClickListener(this);
        mRl_in_gift_card_bander.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_in_gift_card_Account:  // 跳转到 礼品卡账户页面
                startDDMActivity(GiftCardAccountActivity.class, true);
                break;
            case R.id.rl_in_gift_card_oder_check:
                startDDMActivity(MyGiftCardOrderActivity.class, true);
                break;
            case R.id.rl_in_gift_card_bander:
                startDDMActivity(BindingGiftCardActivity.class, true);
                break;
            case R.id.iv_title_back:
                finish();
                break;
        }
    }


}
