/*
 * Shows shipping for one item: a header with the receiving country, banner and current shipping
 * text, then a list of shipping methods fetched from the server. The header text is read from the
 * shared ProductShippingManage. setInitView fills the header, attaches the adapter and starts the
 * request. The response replaces mMethods and refreshes MethodAdapter, which reads that same list.
 * Tapping a method writes its title and info back into the manager and returns its id, title and
 * info to the caller with RESULT_OK. The item id comes from the ITEM_ID extra and defaults to 0
 * when absent.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.ProductShippingManage;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsItem;

/**
 * 商品运费说明：当前收货国家的运费信息，以及该商品可选的运输方式。
 * 由商品详情以 requestCode 4566 启动，选中一种运输方式后带着它返回。
 */
public class ProductShippingActivity extends BaseActivity {

    /**
     * ITEM_ID is read from the starting intent; the three SHIPPING_ keys are written into the
     * result intent.
     */
    public static final String ITEM_ID = "ITEM_ID";
    public static final String SHIPPING_METHOD_ID = "shipping_method_id";
    public static final String SHIPPING_TITLE = "shipping_title";
    public static final String SHIPPING_INFO = "shipping_info";

    private View mRootView;
    private ListView mLvMethods;
    private TextView mTvEmpty;
    private ProductShippingManage mShippingManage;
    private long mItemId;
    /**
     * Starts as an empty list so the adapter reports zero rows before the response arrives; the
     * response later replaces the reference rather than filling this list.
     */
    private List<CsBase.ShippingMethod> mMethods = new ArrayList<CsBase.ShippingMethod>();
    private MethodAdapter mAdapter;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_product_shipping, null);
        mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_left).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.tv_center)).setText(getString(R.string.String_product_shipping_title));
        mRootView.findViewById(R.id.iv_left).setOnClickListener(this);

        View headView = View.inflate(this, R.layout.head_view_for_product_shipping, null);
        ImageView banner = (ImageView) headView.findViewById(R.id.img_shipping_banner);
        ImageView countryIcon = (ImageView) headView.findViewById(R.id.img_shipping_country);
        TextView countryName = (TextView) headView.findViewById(R.id.tv_shipping_country);
        TextView title = (TextView) headView.findViewById(R.id.tv_shipping_current_title);
        TextView info = (TextView) headView.findViewById(R.id.tv_shipping_current_info);

        mItemId = getIntent().getLongExtra(ITEM_ID, 0);
        // The detail page filled the manager before starting this screen, so its values are
        // shown at once.
        mShippingManage = ProductShippingManage.getInstance(this);
        countryName.setText(mShippingManage.getCountryname());
        title.setText(mShippingManage.getShippingTitle());
        info.setText(mShippingManage.getShippingInfo());
        // With no banner URL the banner view is hidden; with no country icon URL the icon is
        // simply left unloaded.
        if (!TextUtils.isEmpty(mShippingManage.getBannerUrl())) {
            ImageLoader.getInstance().displayImage(mShippingManage.getBannerUrl(), banner,
                    ImageLoaderHelper.getInstance(this).getDisplayOptions());
        } else {
            banner.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mShippingManage.getCountryimageurl())) {
            ImageLoader.getInstance().displayImage(mShippingManage.getCountryimageurl(), countryIcon,
                    ImageLoaderHelper.getInstance(this).getDisplayOptions());
        }

        // The empty-state text lives in the header view, not in the ListView's empty view, so it
        // shows above a list that has no rows.
        mTvEmpty = (TextView) headView.findViewById(R.id.tv_shipping_methods_empty);
        mLvMethods = (ListView) mRootView.findViewById(R.id.lv_shipping_methods);
        // The header is passed as not selectable, so tapping it is not meant to count as choosing
        // a method.
        mLvMethods.addHeaderView(headView, null, false);
        mAdapter = new MethodAdapter();
        mLvMethods.setAdapter(mAdapter);
        mLvMethods.setOnItemClickListener(this);

        // Refreshes the manager for this item and the user's country, for whoever reads it next.
        // Only a logged-in user has a country; the detail page asks the same way.
        if (AccountManager.isLogin) {
            mShippingManage.getProductShipping((int) mItemId);
        }
        getShippingMethods();
        return mRootView;
    }

    /**
     * Asks for the item's shipping methods to the user's current country and region.
     */
    private void getShippingMethods() {
        showLoading();
        CsItem.GetMatchShippingListRequest.Builder builder = CsItem.GetMatchShippingListRequest.newBuilder();
        builder.setMatchitemid((int) mItemId);
        // The country code is optional in the request: when the manager has none the field stays
        // unset, while the region id is always sent.
        String countryCode = mShippingManage.getCountryCode();
        if (countryCode != null) {
            builder.setCountrycode(countryCode);
        }
        builder.setRegionid(mShippingManage.getRegionID());
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetMatchShippingListResponse>() {
            @Override
            public void onSuccess(final CsItem.GetMatchShippingListResponse response) {
                // Both callbacks hand their work to postTaskSafely before touching the adapter or
                // any view.
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // Replacing the reference is enough because MethodAdapter reads mMethods
                        // on every call; notifyDataSetChanged then redraws with the new size.
                        mMethods = response.getShippingMethodsList();
                        mAdapter.notifyDataSetChanged();
                        mTvEmpty.setVisibility(mMethods.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        // On failure any methods already in the list stay there, and the empty
                        // text is shown as well.
                        closeLoading();
                        mTvEmpty.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * The chosen method becomes the shipping shown for the item and goes back to the detail page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has one header row, so the first method is at position 1.
        int index = position - mLvMethods.getHeaderViewsCount();
        // Any position that maps outside mMethods is ignored.
        if (index < 0 || index >= mMethods.size()) {
            return;
        }
        CsBase.ShippingMethod method = mMethods.get(index);
        // Updating the manager as well as the result lets other readers of the manager see the
        // chosen method's text without reading the result intent.
        mShippingManage.setShippingTitle(method.getTitle());
        mShippingManage.setShippingInfo(method.getInfo());
        Intent data = new Intent();
        data.putExtra(SHIPPING_METHOD_ID, method.getShippingMethodId());
        data.putExtra(SHIPPING_TITLE, method.getTitle());
        data.putExtra(SHIPPING_INFO, method.getInfo());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A non-static inner adapter, so it reads the activity's mMethods directly; its position 0 is
     * the first method, because ListView has already taken the header offset out.
     */
    class MethodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMethods.size();
        }

        @Override
        public Object getItem(int position) {
            return mMethods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; onItemClick does not rely on it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered; a reused row has all three
            // texts overwritten below.
            if (convertView == null) {
                convertView = View.inflate(ProductShippingActivity.this, R.layout.item_for_shipping_method, null);
            }
            // The fee is cast to float before being passed to the String_price format; the title
            // and info are set as they come.
            CsBase.ShippingMethod method = mMethods.get(position);
            ((TextView) convertView.findViewById(R.id.tv_shipping_method_title)).setText(method.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_shipping_method_info)).setText(method.getInfo());
            ((TextView) convertView.findViewById(R.id.tv_shipping_method_fee))
                    .setText(String.format(getString(R.string.String_price), (float) method.getFee()));
            return convertView;
        }
    }
}
