/*
 * Lets the user buy gift cards. On creation it asks the server for the amounts on sale, an image
 * path prefix and the email template names. It then builds one tappable text view per amount in a
 * flow layout and one image per template in a row. The selected indexes currentAmount and
 * currentTemplate are shared by the tap handlers, by the switch methods that restyle the children,
 * and by addToGiftCardCart, which reads amounts and templates through those indexes. Adding needs
 * an amount and a recipient email, and on success the card cart screen opens on top of this one.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.FlowLayout;
import com.belromex.app.ui.view.NumberCounter2;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsCard;
import cynonor.CsCart;

/**
 * 购买充值卡: 选面额和邮件模板, 填写收件人, 加入充值卡购物车
 */
public class GiftCardActivity extends BaseActivity {
    private View rootView;
    private TextView toMeTv;
    private TextView toCartTv;
    private FlowLayout amountContainer;
    private LinearLayout templateContainer;
    private NumberCounter2 numberCounter;
    private EditText recipientNameEt;
    private EditText recipientEmailEt;
    private EditText messageEt;
    private Button addCartBtn;

    /**
     * 在售面额
     */
    private List<Long> amounts = new ArrayList<Long>();

    /**
     * 邮件模板名
     */
    private List<String> templates = new ArrayList<String>();

    /**
     * 选中的面额和模板, -1 为未选
     */
    private int currentAmount = -1;
    private int currentTemplate = -1;

    @Override
    public View setInitView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_gift_card, null);
        TitleBarView titleBarView = new TitleBarView(rootView);
        titleBarView.setTitle(getString(R.string.gift_card_title));
        toMeTv = titleBarView.getToMeTv();
        // The title bar's right text view serves as the cart link; onClick matches it by the id
        // textview_title_right.
        toCartTv = titleBarView.getTextViewRight();
        toCartTv.setText(getString(R.string.gift_card_cart));
        amountContainer = (FlowLayout) rootView.findViewById(R.id.gift_card_amount_container);
        templateContainer = (LinearLayout) rootView.findViewById(R.id.gift_card_template_container);
        numberCounter = (NumberCounter2) rootView.findViewById(R.id.gift_card_numbercount);
        recipientNameEt = (EditText) rootView.findViewById(R.id.gift_card_recipient_name_et);
        recipientEmailEt = (EditText) rootView.findViewById(R.id.gift_card_recipient_email_et);
        messageEt = (EditText) rootView.findViewById(R.id.gift_card_message_et);
        addCartBtn = (Button) rootView.findViewById(R.id.gift_card_add_cart_btn);
        // 8 dp converted to pixels for the current screen density, used for both the horizontal
        // and the vertical gap between amount chips.
        int margin = UIUtils.dip2px(this, 8);
        amountContainer.setHorizontalSpacing(margin);
        amountContainer.setVerticalSpacing(margin);
        numberCounter.init(1, 9);
        titleBarView.getImageViewLeft().setOnClickListener(this);
        toMeTv.setOnClickListener(this);
        toCartTv.setOnClickListener(this);
        addCartBtn.setOnClickListener(this);
        // The request starts while the view is still being built, so the amount and template
        // containers stay empty until the response arrives.
        initGiftCard();
        return rootView;
    }

    /**
     * 取在售面额和邮件模板
     */
    private void initGiftCard() {
        showLoading(5000);
        CsCard.InitGiftCardRequest.Builder builder = CsCard.InitGiftCardRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.InitGiftCardReponse>() {
            @Override
            public void onSuccess(final CsCard.InitGiftCardReponse response) {
                LogUtils.d(response.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        showAmounts(response.getAmountsList());
                        showTemplates(response.getPartPath(), response.getEmailTemplatesList());
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                closeLoading();
            }
        });
    }

    /**
     * Replaces the amount list and its chips together, so chip i always shows amounts.get(i) and
     * currentAmount can index both. Each chip's listener captures its own index in a final copy of
     * i. For example, with amounts 50, 100 and 200, tapping the second chip sets currentAmount to
     * 1, switchAmount paints that chip selected, and the add request later sends 100.
     */
    private void showAmounts(List<Long> list) {
        amounts.clear();
        amounts.addAll(list);
        amountContainer.removeAllViews();
        int padding = UIUtils.dip2px(this, 12);
        int height = UIUtils.dip2px(this, 32);
        for (int i = 0; i < amounts.size(); i++) {
            TextView amountTv = new TextView(this);
            amountTv.setGravity(Gravity.CENTER);
            amountTv.setTextSize(14);
            amountTv.setPadding(padding, 0, padding, 0);
            amountTv.setText(String.format(getString(R.string.gift_card_item_price), amounts.get(i)));
            final int index = i;
            amountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentAmount = index;
                    switchAmount();
                }
            });
            amountContainer.addView(amountTv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        }
        // 默认选中第一个面额
        currentAmount = amounts.size() > 0 ? 0 : -1;
        // With an empty list currentAmount is -1, no chip matches it, and addToGiftCardCart
        // refuses to send.
        switchAmount();
    }

    /**
     * Restyles every chip so only the one at currentAmount looks selected. It casts each child to
     * TextView, so nothing else may be added to amountContainer.
     */
    private void switchAmount() {
        for (int i = 0; i < amountContainer.getChildCount(); i++) {
            TextView amountTv = (TextView) amountContainer.getChildAt(i);
            if (i == currentAmount) {
                amountTv.setBackgroundResource(R.drawable.shape_for_price_selected);
                amountTv.setTextColor(Color.RED);
            } else {
                amountTv.setBackgroundResource(R.drawable.shape_for_price_normal);
                amountTv.setTextColor(getResources().getColor(R.color.text_gray));
            }
        }
    }

    /**
     * Each image address is partPath, then the template name, then a fixed suffix, so partPath
     * must end where the name begins. The template list and its image views are rebuilt in step,
     * as the amounts are, and the first template is selected by default. With no templates
     * currentTemplate is -1, and the add request carries no template.
     */
    private void showTemplates(String partPath, List<String> list) {
        templates.clear();
        templates.addAll(list);
        templateContainer.removeAllViews();
        int size = UIUtils.dip2px(this, 80);
        int margin = UIUtils.dip2px(this, 8);
        int padding = UIUtils.dip2px(this, 3);
        for (int i = 0; i < templates.size(); i++) {
            ImageView templateIv = new ImageView(this);
            templateIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            templateIv.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Only a right margin is set, so the images sit 8 dp apart in the row.
            params.setMargins(0, 0, margin, 0);
            ImageLoader.getInstance().displayImage(partPath + templates.get(i) + ".jpg!small9", templateIv,
                    ImageLoaderHelper.getInstance(this).getDisplayOptions());
            final int index = i;
            templateIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentTemplate = index;
                    switchTemplate();
                }
            });
            templateContainer.addView(templateIv, params);
        }
        currentTemplate = templates.size() > 0 ? 0 : -1;
        switchTemplate();
    }

    /**
     * Unlike switchAmount, this only changes the background, so any child view type works here.
     */
    private void switchTemplate() {
        // 选中的模板加红框
        for (int i = 0; i < templateContainer.getChildCount(); i++) {
            View templateIv = templateContainer.getChildAt(i);
            templateIv.setBackgroundResource(i == currentTemplate ? R.drawable.shape_for_price_selected
                    : R.drawable.shape_for_price_normal);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow and the to-me text both just close the screen.
            case R.id.iv_title_back:
            case R.id.gift_card_me_tv:
                finish();
                break;
            case R.id.textview_title_right:
                toCart();
                break;
            case R.id.gift_card_add_cart_btn:
                addToGiftCardCart();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the card cart on top of this screen without finishing it, so Back returns here with
     * the selections and typed text kept.
     */
    private void toCart() {
        Intent intent = new Intent(this, ShopCartForCardActivity.class);
        startActivity(intent);
    }

    /**
     * 加入充值卡购物车, 成功后进入充值卡购物车。收件人邮箱必填 (卡通过邮件送出)
     */
    private void addToGiftCardCart() {
        // Guards amounts.get below: -1 means the server listed no amounts or the response has not
        // arrived yet.
        if (currentAmount < 0) {
            Toast.makeText(this, getString(R.string.gift_card_no_amount), Toast.LENGTH_SHORT).show();
            return;
        }
        // The email is trimmed before the empty check, so an address made only of spaces is
        // rejected.
        String email = recipientEmailEt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getString(R.string.gift_card_no_email), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading(5000);
        CsCart.AddToGiftCardCartRequest.Builder builder = CsCart.AddToGiftCardCartRequest.newBuilder();
        builder.setAmount(amounts.get(currentAmount));
        builder.setQty(numberCounter.getCurrentNumber());
        // The template is optional; when none is selected the field is left unset.
        if (currentTemplate >= 0) {
            builder.setEmailTemplate(templates.get(currentTemplate));
        }
        // The name is trimmed and may be empty, while the message is sent as typed, untrimmed.
        builder.setRecipientName(recipientNameEt.getText().toString().trim());
        builder.setRecipientEmail(email);
        builder.setMessage(messageEt.getText().toString());
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.AddToGiftCardCartResponse>() {
            @Override
            public void onSuccess(CsCart.AddToGiftCardCartResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Toast.makeText(GiftCardActivity.this, getString(R.string.gift_card_add_cart_success), Toast.LENGTH_SHORT).show();
                        // After the toast the cart opens, with this screen still underneath.
                        toCart();
                    }
                });
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // An empty server message falls back to the generic failure text.
                        Toast.makeText(GiftCardActivity.this, TextUtils.isEmpty(errMsg)
                                ? getString(R.string.gift_card_add_cart_fail) : errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
