/*
 * Renders one order item in a parcel list and lets the user switch a machine translation of its
 * Korea-order note and merchant message. setItem fills the rows from the item and hides rows with
 * no text. It then picks translated or original text through initState and setTranslateText.
 * Tapping the message row goes through TranslateListener, which either reverts to the original or
 * calls translate; translate spins an icon via rotate and asks TranslateManager for translations.
 * The results go into two static caches shared by all instances, so a view rebound to an item that
 * was already translated shows the translation at once.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belromex.app.R;
import com.belromex.app.model.TranslateManager;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cynonor.CsOrder;

public class ParcelItemView extends RelativeLayout {
    //缓存已经翻译的item
    private static ArrayMap<String, String> translatedMap = new ArrayMap<>();
    /**
     * These statics are shared by every instance. translatedMap, just above, maps source text to
     * its translation, keyed by text, so the same note on two items shares one entry. This list
     * holds the ids of items currently shown translated.
     */
    private static List<Long> translatedID = new ArrayList<>();

    @Bind(R.id.img_parcle_item_icon)
    ImageView mImgParcleItemIcon;
    @Bind(R.id.tv_item_name)
    TextView mTvItemName;
    @Bind(R.id.tv_where_buy)
    TextView mTvWhereBuy;
    @Bind(R.id.tv_size)
    TextView mTvSize;
    @Bind(R.id.tv_parcle_state)
    TextView mTvParcleState;
    @Bind(R.id.tv_item_price)
    TextView mTvItemPrice;
    @Bind(R.id.tv_korea_color)
    TextView mTvKoreaColor;
    @Bind(R.id.ll_top)
    LinearLayout mLlTop;
    @Bind(R.id.tv_item_count)
    TextView mTvItemCount;
    @Bind(R.id.tv_merchant_message)
    TextView mTvMerchantMessage;
    @Bind(R.id.tv_korea_order)
    TextView mTvKoreaOrder;
    @Bind(R.id.auto_translate_tv)
    TextView mAutoTranslateTv;
    @Bind(R.id.message_3_layout)
    RelativeLayout mMessage3Layout;
    @Bind(R.id.ll_other)
    LinearLayout mLlOther;
    @Bind(R.id.img_translate)
    ImageView mImgTranslate;
    @Bind(R.id.devide)
    TextView mTvDevide;
    private String sAttendWarehouse, sWaiteSend, sHasSended, sWhere, sSize, sState, sX;

    /**
     * True when the view should show translated text for mItem. It is set by initState and by a
     * successful translation of that same item.
     */
    private boolean mTranState;

    /**
     * This is the item currently bound. The translation callback compares against it to find out
     * whether the view was rebound in the meantime.
     */
    private CsOrder.SalesOrderItem mItem;

    public ParcelItemView(Context context) {
        this(context, null);
    }

    public ParcelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParcelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        inflate(getContext(), R.layout.view_parcel_item, this);
        sAttendWarehouse = getContext().getString(R.string.package_attend_Warehouse);
        sWaiteSend = getContext().getString(R.string.package_waite_send);
        sHasSended = getContext().getString(R.string.package_has_sended);
        sWhere = getContext().getString(R.string.String_cart_buyfrom);
        sSize = getContext().getString(R.string.String_cart_size);
        sState = getContext().getString(R.string.package_item_state);
        sX = getContext().getString(R.string.package_cheng);
        ButterKnife.bind(this);

    }


    private void setTranslateText(String koreaOrder, String message) {

        if (!TextUtils.isEmpty(koreaOrder)) {
            mTvKoreaOrder.setText(koreaOrder);
            // The original is written first. In translated mode it is replaced by the cached
            // translation, or by the original again when the cache has no entry. An empty text
            // leaves its view untouched, because setItem hides that row instead.
            if (mTranState) {
                String string = translatedMap.get(koreaOrder);
                string = TextUtils.isEmpty(string) ? koreaOrder : string;
                mTvKoreaOrder.setText(string);
            }
        }
        if (!TextUtils.isEmpty(message)) {
            mTvMerchantMessage.setText(message);
            if (mTranState) {
                String string = translatedMap.get(message);
                string = TextUtils.isEmpty(string) ? message : string;
                mTvMerchantMessage.setText(string);
            }
        }

        // The label offers the opposite action: "view original" while translated, "auto translate"
        // otherwise.
        if (mTranState) {
            mAutoTranslateTv.setText(getContext().getString(R.string.view_original));
        } else {
            mAutoTranslateTv.setText(getContext().getString(R.string.auto_translate));

        }

    }

    public void setItem(final CsOrder.SalesOrderItem item) {
        // Clearing loading stops a spin left over from an earlier item at its next repeat.
        loading = false;
        mItem = item;
        initState(item);
        mMessage3Layout.setOnClickListener(new TranslateListener(item));
        mTvItemName.setText(item.getTitle());
        mTvItemCount.setText(sX + item.getQty());
        // b is true when the item has neither note. In that case the whole other-info block is
        // hidden, and the divider is made invisible, which keeps its space.
        boolean b = TextUtils.isEmpty(item.getKoreaOrder()) && TextUtils.isEmpty(item.getMerchantMessage());

        ((LinearLayout) mTvMerchantMessage.getParent()).setVisibility(TextUtils.isEmpty(item.getMerchantMessage()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) mTvKoreaOrder.getParent()).setVisibility(TextUtils.isEmpty(item.getKoreaOrder()) ? View.GONE : View.VISIBLE);
        mTvKoreaColor.setVisibility(TextUtils.isEmpty(item.getKoreaColor()) ? View.GONE : View.VISIBLE);
        mLlOther.setVisibility(b ? View.GONE : View.VISIBLE);
        mTvDevide.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
        mTvKoreaColor.setText(item.getKoreaColor());
        setTranslateText(item.getKoreaOrder(), item.getMerchantMessage());

        String concat = sState;
        // State 4 appends a literal label. States 5 and 6 append the warehouse label, plus a
        // packing count only when qtyPack > 0 and the prompt is empty. State 7 appends the shipped
        // label, and any other state leaves just the prefix. For example, state 5 with qtyPack 3
        // and an empty prompt gives prefix + warehouse label + " " + packing text + " ".
        switch (item.getState()) {
            case 4:
                concat += "入库中";
                break;
            case 5:
            case 6:
                concat += sAttendWarehouse;
                if (item.getQtyPack() > 0 && TextUtils.isEmpty(item.getPrompt())) {
                    concat += " " + UIUtils.getString(R.string.packing_num, item.getQtyPack());
                }
                break;
            case 7:
                concat += sHasSended;
                break;

        }
        // For states 4, 5 and 6 the prompt is always appended after a space, even when it is
        // empty.
        boolean isPack = item.getState() == 6 || item.getState() == 4 || item.getState() == 5;
        if (isPack) {
            concat += " " + item.getPrompt();
        }
        mTvParcleState.setText(concat);

        String price = getContext().getString(R.string.String_order_price, item.getUnitPrice());
        //设置购买价格
        mTvItemPrice.setText(price);
        mTvWhereBuy.setText(sWhere + item.getBuyfrom());
        String extendLabel = item.getExtendLabel();
        // Only an exactly empty label hides the size row. Any other label, including whitespace,
        // is shown.
        if (!"".equals(extendLabel)) {
            mTvSize.setVisibility(View.VISIBLE);
            mTvSize.setText(extendLabel);
        } else {
            mTvSize.setVisibility(View.GONE);
        }
        // "!small9" is appended to the item URL as given, and the shared display options are used.
        ImageLoader.getInstance().displayImage(item.getUrl() + "!small9",
                mImgParcleItemIcon, ImageLoaderHelper.getInstance(getContext()).getDisplayOptions());


    }

    private void initState(CsOrder.SalesOrderItem item) {

        // The mode comes from the shared id list, so a reused view does not keep the previous
        // item's mode.
        if (translatedID.contains(item.getItemId())) {
            mTranState = true;
        } else {
            mTranState = false;
        }
    }


    class TranslateListener implements OnClickListener {

        /**
         * This is captured when the listener is created. Each setItem installs a new listener, so
         * an older one never sees a later item.
         */
        CsOrder.SalesOrderItem item;

        public CsOrder.SalesOrderItem getItem() {
            return item;
        }

        public TranslateListener(CsOrder.SalesOrderItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {

            if (translatedID.contains(item.getItemId())) {
                // Passing the boxed id removes it by value. The texts stay in translatedMap, but
                // the next tap goes through translate again.
                translatedID.remove(Long.valueOf(item.getItemId()));
                mTranState = false;
                setTranslateText(item.getKoreaOrder(), item.getMerchantMessage());

            } else {
                translate(this);
            }

        }
    }

    boolean loading;

    private void translate(final TranslateListener translateListener) {
        // This sets loading and starts the spin. The callback later clears loading, which stops
        // the spin at the next 500 ms repeat.
        rotate(true);
        mAutoTranslateTv.setText(getContext().getString(R.string.auto_translateing));
        final CsOrder.SalesOrderItem item = translateListener.getItem();

        // Only non-empty texts are sent, the Korea-order note first and then the message.
        List<String> data = new ArrayList<>();
        if (!TextUtils.isEmpty(item.getKoreaOrder())) {
            data.add(item.getKoreaOrder());
        }

        if (!TextUtils.isEmpty(item.getMerchantMessage())) {
            data.add(item.getMerchantMessage());
        }

        TranslateManager.getInstance().translate(data, new TranslateManager.iTranslateListener() {
            @Override
            public void onResult(boolean state, Map<String, String> map, final String msg) {
                // The static caches are updated before the UI task is posted, so a success is
                // remembered even if this view now shows another item.
                loading = false;
                if (state) {
                    translatedMap.putAll(map);
                    translatedID.add(item.getItemId());
                }
                final boolean finalState = state;
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been rebound while the request ran. The mode changes
                        // only when mItem still has the same id, and the text changes only when,
                        // in addition, the view is shown.
                        boolean sameItem = mItem != null && mItem.getItemId() == item.getItemId();
                        if (finalState && sameItem) {
                            mTranState = true;
                        }
                        if (finalState && sameItem && isShown()) {
                            setTranslateText(item.getKoreaOrder(), item.getMerchantMessage());
                            mAutoTranslateTv.setText(getContext().getString(R.string.view_original));
                        }
                        if (finalState == false) {
                            if (sameItem) {
                                mAutoTranslateTv.setText(getContext().getString(R.string.auto_translate));
                            }
                            // The failure toast appears even when the view now shows another item.
                            Toast.makeText(getContext(), "翻译失败" + msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }

    private RotateAnimation mRotateAnimation;

    /**
     * Only starting is handled here. Stopping happens by clearing loading, after which
     * onAnimationRepeat cancels at the end of the current 500 ms turn. The animation object is
     * reused across calls and spins around the icon's center.
     */
    private void rotate(boolean start) {
        if (start) {
            loading = true;
            if (mRotateAnimation == null) {
                mRotateAnimation = new RotateAnimation(0.0f,
                        360f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setDuration(500);
            mRotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (loading == false) {
                        animation.cancel();
                    }
                }
            });
            mImgTranslate.startAnimation(mRotateAnimation);

        }
    }
}
