/*
 * Binds a gift card from the typed card number and password, and keeps the account balance on
 * screen. setInitView wires the views and asks GiftCardManager to fill the balance text. The bind
 * button passes both fields to bindGiftCard, which posts a BindGiftCardRequest through NetEngine.
 * The callbacks may arrive off the UI thread, so view changes go through runOnUiThread. On success
 * the balance is requested again so the newly credited amount shows.
 */
package com.belromex.app.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.GiftCardManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.view.TitleBarView;

import cynonor.CsCard;

/**
 * 绑定充值卡: 输入卡号和密码, 绑定后卡内金额充入充值卡账户, 页面显示账户余额
 */
public class BindingGiftCardActivity extends BaseActivity {
    private View mRootView;
    /**
     * Filled by GiftCardManager when the page opens and again after each successful bind.
     */
    private TextView mBalanceTv;
    private EditText mCardNumberEt;
    private EditText mPasswordEt;
    private Button mBindBtn;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_binding_gift_card, null);
        TitleBarView titleBarView = new TitleBarView(mRootView);
        titleBarView.setTitle(getString(R.string.gift_card_bind_title));
        titleBarView.getImageViewLeft().setOnClickListener(this);
        mBalanceTv = (TextView) mRootView.findViewById(R.id.bind_gift_card_balance_tv);
        mCardNumberEt = (EditText) mRootView.findViewById(R.id.bind_gift_card_number_et);
        mPasswordEt = (EditText) mRootView.findViewById(R.id.bind_gift_card_password_et);
        mBindBtn = (Button) mRootView.findViewById(R.id.bind_gift_card_btn);
        mBindBtn.setOnClickListener(this);
        GiftCardManager.getInstance().showGiftCardBalance(this, mBalanceTv);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's back image is given this activity as its listener in setInitView, so
            // its id is handled here.
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.bind_gift_card_btn:
                bindGiftCard(mCardNumberEt.getText().toString(), mPasswordEt.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 卡号去掉 "-" 后绑定, 例如 "1234-5678" 为 "12345678"; 卡号为空时只提示
     */
    private void bindGiftCard(String cardStr, String password) {
        // Dashes are removed before the emptiness check, so an input made only of dashes and
        // spaces counts as empty and sends no request.
        String cardNum = cardStr.replace("-", "").trim();
        if (TextUtils.isEmpty(cardNum)) {
            Toast.makeText(this, getString(R.string.gift_card_bind_no_number), Toast.LENGTH_SHORT).show();
            return;
        }
        // Both callbacks close this loading dialog.
        showLoading(5000);
        CsCard.BindGiftCardRequest.Builder builder = CsCard.BindGiftCardRequest.newBuilder();
        builder.setGiftCard(cardNum);
        // Only the password is trimmed here, because the card number was already trimmed above.
        builder.setPassword(password.trim());
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.BindGiftCardResponse>() {
            @Override
            public void onSuccess(CsCard.BindGiftCardResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Toast.makeText(BindingGiftCardActivity.this, getString(R.string.gift_card_bind_success), Toast.LENGTH_SHORT).show();
                        // Clearing both fields means a second tap hits the empty-number toast
                        // instead of resending the same card.
                        mCardNumberEt.setText("");
                        mPasswordEt.setText("");
                    }
                });
                GiftCardManager.getInstance().showGiftCardBalance(BindingGiftCardActivity.this, mBalanceTv);
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // A blank server message falls back to the generic failure string.
                        Toast.makeText(BindingGiftCardActivity.this, TextUtils.isEmpty(errMsg)
                                ? getString(R.string.gift_card_bind_fail) : errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
