/*
 * Binds a list of cart items to the rows of an order summary list, one row per item. getCount
 * treats a null list as empty. getView inflates a row only once, caches its child views in a
 * CartItemHolder stored as the view's tag, and on each call refills those views from the item at
 * the given position. The size and note sections are shown or hidden for each item, so a recycled
 * row never keeps a section that the new item lacks.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.utils.ImageLoaderHelper;
import com.belromex.app.utils.TextSpannable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsCart;

public class OrderCommodityAdapter extends BaseAdapter {
    private static final String TAG = "OrderCommodityAdapter";
    private Context context;
    private List<CsCart.SalesCartItem> cartList;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public OrderCommodityAdapter(Context context, List<CsCart.SalesCartItem> list) {
        this.context = context;
        this.cartList = list;

        // The display options come from the shared helper and are reused for every image load. The
        // loader is the library's process-wide singleton, and it must be initialised before
        // getView runs.
        this.options= ImageLoaderHelper.getInstance(context).getDisplayOptions();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never asks for a view or an item from it.
        return cartList != null ? cartList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null list and a position in 0..getCount()-1, as the ListView supplies.
        return cartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CartItemHolder cartHolder;
        // Only a fresh row needs inflating and view lookups; a recycled convertView already
        // carries its holder in the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_commodity_item, null);
            cartHolder = new CartItemHolder();
            cartHolder.orderCommodityImgIV = (ImageView) convertView.findViewById(R.id.order_commodity_img_iv);
            cartHolder.orderCommodityTitleTV = (TextView) convertView.findViewById(R.id.order_commodity_titile_tv);
            cartHolder.orderCommoditySellerTV = (TextView) convertView.findViewById(R.id.order_commodity_seller_tv);
            cartHolder.orderCommodityBuyFromTV = (TextView) convertView.findViewById(R.id.order_commodity_buyfrom_tv);
            cartHolder.orderCommoditySizeTV = (TextView) convertView.findViewById(R.id.order_commodity_size_tv);
            cartHolder.orderCommoditySizeTitleTV= (TextView) convertView.findViewById(R.id.commodity_size_title_tv);
            cartHolder.orderCommodityPriceTV = (TextView) convertView.findViewById(R.id.order_commodity_price_tv);
            cartHolder.orderCommodityNoteTV = (TextView) convertView.findViewById(R.id.order_commodity_note_tv);
            cartHolder.orderCommoditySizeLL = (LinearLayout) convertView.findViewById(R.id.order_size_ll);
            cartHolder.orderCommodityNoteLL = (LinearLayout) convertView.findViewById(R.id.order_note_ll);
            cartHolder.orderCommodityCounterTV = (TextView) convertView.findViewById(R.id.order_commodity_counter_tv);
            convertView.setTag(cartHolder);
        } else {
            cartHolder = (CartItemHolder) convertView.getTag();
        }


        CsCart.SalesCartItem item = cartList.get(position);

        //product title
        TextSpannable.setTitle(item.getSubtitle(),cartHolder.orderCommodityTitleTV,item);
        // A fixed suffix is appended to the URL before loading. The loader ties the request to
        // this image view, so a recycled row switches to the new item's image.
        imageLoader.displayImage(item.getImageUrl()+"!dplist", cartHolder.orderCommodityImgIV, options);
        //seller & buy from
        cartHolder.orderCommoditySellerTV.setText(item.getSeller());
        cartHolder.orderCommodityBuyFromTV.setText(item.getBuyfrom());

        //product size
        if (item.getExtendsCount() > 0) {
            cartHolder.orderCommoditySizeLL.setVisibility(View.VISIBLE);
            // Only the first extend and its first option are shown. For example, a first extend
            // whose attribute name is Size with first option M shows "Size:" and "M".
            if (item.getExtends(0).getOptionsCount() > 0) {
                cartHolder.orderCommoditySizeTitleTV.setText(item.getExtends(0).getAttr().getAttrName() + ":");
                cartHolder.orderCommoditySizeTV.setText(item.getExtends(0).getOptions(0).getOptionName());
            }
        } else {
            // GONE rather than INVISIBLE removes the section's space from the row.
            cartHolder.orderCommoditySizeLL.setVisibility(View.GONE);
        }

        //product price
        cartHolder.orderCommodityPriceTV.setText("" + item.getUnitPrice());

        //product note
        if(item.getNote()!=null&&item.getNote().length()>0) {
            // The note section appears only for a non-null, non-empty note. Both branches set the
            // visibility, so a recycled row never keeps the previous item's state.
            cartHolder.orderCommodityNoteTV.setText(item.getNote());
            cartHolder.orderCommodityNoteLL.setVisibility(View.VISIBLE);
        }else{
            cartHolder.orderCommodityNoteLL.setVisibility(View.GONE);
        }
        //product counter
        String countStr = context.getResources().getString(R.string.String_order_commodity_counter);
        // The resource text is used as a format pattern, with the quantity as its single argument.
        countStr = String.format(countStr, item.getQty());
        cartHolder.orderCommodityCounterTV.setText(countStr);

        return convertView;
    }

    /**
     * Caches one row's child views so that repeated getView calls skip findViewById.
     */
    class CartItemHolder {
        ImageView orderCommodityImgIV;
        TextView orderCommodityTitleTV;
        TextView orderCommoditySellerTV;
        TextView orderCommodityBuyFromTV;
        TextView orderCommoditySizeTitleTV;
        TextView orderCommoditySizeTV;
        TextView orderCommodityPriceTV;
        TextView orderCommodityNoteTV;

        LinearLayout orderCommoditySizeLL;
        LinearLayout orderCommodityNoteLL;

        TextView orderCommodityCounterTV;
    }
}
