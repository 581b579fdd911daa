/*
 * Shows the gift card cart, lets the user tick rows, change quantities and delete items, keeps a
 * running price for the ticked rows, and passes the ticked rows on to the order screen. Each
 * resume fetches the cart through NetEngine, and the reply goes through mHandler, which stores it
 * in response and builds a new CardAdapter over it. Building the adapter replaces list, checkedMap
 * and grandTotal2 from the reply and seeds numberMap with each row's quantity, so a fetch must
 * finish before getList or changeItemCheked can use them. Row ticks, counter clicks and the
 * select-all box then adjust grandTotal and grandTotal2 in place, and a delete sends a request
 * whose success fetches the whole cart again.
 */
package com.belromex.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.CartListView;
import com.belromex.app.ui.view.CustomDialog;
import com.belromex.app.ui.view.NumberCounter2;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cynonor.CsCard;

/**
 * 充值卡购物车界面
 */
public class ShopCartForCardActivity extends BaseActivity
{
    /**
     * 根布局
     */
    private View rootView;
    
    /**
     * 购物车布局滚动视图
     */
    private ScrollView contentSv;
    
    /**
     * 购物车布局
     */
    private LinearLayout contentLayout;
    
    /**
     * 购物车为空布局
     */
    private LinearLayout emptyLayout;
    
    /**
     * 条款布局
     */
    private LinearLayout TOULayout;
    
    /**
     * 列表布局
     */
    private LinearLayout listViewLayout;
    
    /**
     * 总价格
     */
    private TextView grandTotalTv;
    
    /**
     * 结算按钮
     */
    private Button accounttBtn;
    
    /**
     * 返回按钮
     */
    private TextView returnTv;
    
    /**
     * 自定义列表
     */
    private CartListView listView;
    
    /**
     * 各项选中状态Map
     */
    private Map<Integer, Boolean> checkedMap;
    
    /**
     * 订单总价格
     */
    private long grandTotal;
    
    /**
     * 全部商品总价格
     */
    private long grandTotal2;
    
    /**
     * 充值卡适配器
     */
    private CardAdapter cardAdapter;
    
    /**
     * 购物车中的充值卡列表
     */
    private List<CsCard.GiftItem> list;
    
  
    /**
     * 全选复选框
     */
    private CheckBox allSelectedCb;
    
    /**
     * 是否全选
     */
    private boolean isAllChecked = true;
    
    /**
     * 单项是否选中
     */
    private boolean isChecked = true;
    
    /**
     * Last cart reply handed over by mHandler; the settle button passes it on as cardResponse.
     */
    private CsCard.GetGiftCardAlongCartResponse response;
    /**
     * Built in a field initializer, so it is tied to the looper of the thread that creates the
     * activity, the main thread; network replies are posted through it so the view changes below
     * run there. It overrides dispatchMessage, so it treats every message it receives as a cart
     * reply.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void dispatchMessage(Message msg)
        {
            response = (CsCard.GetGiftCardAlongCartResponse) msg.obj;
            Bundle bundle = msg.getData();
            // The flag decides only whether the total label is refreshed from the server figure;
            // every caller in this class passes true.
            boolean isChecked = bundle.getBoolean("isChecked");
            // An empty cart shows the empty layout instead, and the adapter and list are left as
            // they were.
            if (response.getGiftcardcart().getGiftitemCount() > 0)
            {
                String totalStr = getResources().getString(R.string.String_order_price);
                // The server's grand total, a long, is passed to the format string as a Float, for
                // example 2500 goes in as 2500.0.
                totalStr = String.format(totalStr, Float.valueOf(response.getGiftcardcart().getGrandTotal()));
                if (isChecked)
                {
                    grandTotalTv.setText(totalStr);
                }
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // A fresh adapter per reply resets checkedMap, list, grandTotal2 and the
                // quantities, so after each fetch the ticks and counters come from the server data
                // again.
                cardAdapter = new CardAdapter(response, isChecked);
                listView.setAdapter(cardAdapter);
                // Rows are measured only after the adapter is set, because the height helper reads
                // the list's adapter; in this branch at least one item exists.
                setListViewHeightBasedOnChildren(listView);
            }
            else
            {
                emptyLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
            // Closes the overlay opened by getGiftCardAlongCart on both branches.
            closeLoading();
        }
    };
    
    @Override
    public View setInitView()
    {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_shop_cart_for_card, null);
        TitleBarView titleBarView = new TitleBarView(rootView);
        titleBarView.setTitle("充值卡购物车");
        returnTv = titleBarView.getReturnTv();
        contentSv = (ScrollView) rootView.findViewById(R.id.card_cart_content_sv);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.card_cart_content_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.card_cart_empty_layout);
        TOULayout = (LinearLayout) rootView.findViewById(R.id.card_cart_TOU_layout);
        listViewLayout = (LinearLayout) rootView.findViewById(R.id.card_cart_list_layout);
        grandTotalTv = (TextView) rootView.findViewById(R.id.card_cart_grandtotal_tv);
        accounttBtn = (Button) rootView.findViewById(R.id.card_cart_account_btn);
        // The list view is created in code and added to listViewLayout rather than found in the
        // inflated layout.
        listView = new CartListView(this);
        listViewLayout.addView(listView);
        allSelectedCb = (CheckBox) rootView.findViewById(R.id.card_cart_all_select_cb);
        contentSv.scrollTo(0, 0);
        // This activity is the click listener for all four views; onClick dispatches on their ids.
        TOULayout.setOnClickListener(this);
        accounttBtn.setOnClickListener(this);
        returnTv.setOnClickListener(this);
        allSelectedCb.setOnClickListener(this);
        return rootView;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Each time the screen comes back to the front the cart is fetched again; isAllClick false
        // lets the reply overwrite grandTotal with the server figure.
        getGiftCardAlongCart(true, false);
    }
    
    /**
     * 获取充值卡购物车
     */
    public void getGiftCardAlongCart(final boolean isChecked, final boolean isAllClick)
    {
        // The loading overlay is shown through runOnUiThread because this method is also called
        // from the delete request's success callback, whose thread is not fixed here.
        runOnUiThread(new Runnable() {
            public void run()
            {
                showLoading(5000);
            }
        });
        CsCard.GetGiftCardAlongCartRequest.Builder builder = CsCard.GetGiftCardAlongCartRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.GetGiftCardAlongCartResponse>()
        {
            @Override
            public void onSuccess(CsCard.GetGiftCardAlongCartResponse response)
            {
                LogUtils.d(response.toString());
                // Skipped when isAllClick is true, keeping the locally kept total; every caller in
                // this class passes false.
                if (!isAllClick)
                {
                    grandTotal = response.getGiftcardcart().getGrandTotal();
                }
                // The reply goes to mHandler instead of touching views here, with the isChecked
                // flag in the message's data bundle under the key the handler reads.
                Message msg = Message.obtain();
                msg.obj = response;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isChecked", isChecked);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(int ret, String errMsg)
            {
                // On failure only the overlay is closed; the screen keeps whatever it showed
                // before.
                closeLoading();
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.card_cart_TOU_layout:
                Intent TOUIntent = new Intent(this, CardTOUActivity.class);
                startActivity(TOUIntent);
                break;
            case R.id.card_cart_all_select_cb:
                // The box has already toggled itself when the click arrives, so its new state is
                // the one applied to every row; the setChecked call sets the same value again.
                isAllChecked = allSelectedCb.isChecked();
                allSelectedCb.setChecked(allSelectedCb.isChecked());
                changeItemCheked(isAllChecked);
                break;
            case R.id.card_cart_account_btn:
                Intent intent = new Intent();
                intent.setClass(ShopCartForCardActivity.this, CardCartOderActivity.class);
                Bundle bundle = new Bundle();
                // Both extras must be Serializable; getList supplies the ticked rows with their
                // current counter quantities, and response is the last fetched reply.
                bundle.putSerializable("cardResponse", response);
                bundle.putSerializable("cardList", (Serializable) getList());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.card_cart_return_tv:
                finish();
                break;
            default:
                break;
        }
    }
    
    private void toActivity(Class target, boolean certificate)
    {
        // A login-gated target sends the user to LoginActivity instead; the recursive call passes
        // false, so it opens the login screen directly and cannot loop.
        if (certificate && !AccountManager.getInstance().isLogin)
        {
            toActivity(LoginActivity.class, false);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, target);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cardResponse", response);
        bundle.putSerializable("cardList", (Serializable) getList());
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * 删除充值卡购物车的商品
     */
    public void deleteGiftCardCartNumber(long giftCardCartItemId)
    {
        CsCard.DeleteGiftCardCartNumberRequest.Builder builder = CsCard.DeleteGiftCardCartNumberRequest.newBuilder();
        builder.setGiftCardCartItemId(giftCardCartItemId);
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.DeleteGiftCardCartNumberResponse>()
        {
            @Override
            public void onSuccess(CsCard.DeleteGiftCardCartNumberResponse response)
            {
                LogUtils.d(response.toString());
                // A successful delete refetches the whole cart, which rebuilds the adapter and
                // resets grandTotal from the server, replacing the local subtraction made in the
                // dialog.
                getGiftCardAlongCart(true, false);
            }
            
            @Override
            public void onFailure(int ret, String errMsg)
            {
            }
        });
    }
    
    /**
     * 修改数量
     */
    public void ModifyGiftCardCartNumber(long giftCardCartItemId, int number)
    {
        CsCard.ModifyGiftCardCartNumberRequest.Builder builder = CsCard.ModifyGiftCardCartNumberRequest.newBuilder();
        builder.setGiftCardCartItemId(giftCardCartItemId);
        builder.setNum(number);
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.ModifyGiftCardCartNumberResponse>()
        {
            @Override
            public void onSuccess(CsCard.ModifyGiftCardCartNumberResponse response)
            {
                // Success only logs; the local quantity and totals were already changed by the
                // counter handler before the request went out, and a failure leaves them changed.
                LogUtils.d(response.toString());
            }
            
            @Override
            public void onFailure(int ret, String errMsg)
            {
            }
        });
    }
    
    /**
     * 获取选中的item
     */
    public List<CsCard.GiftItem> getList()
    {
        List<CsCard.GiftItem> cardList = new ArrayList<CsCard.GiftItem>();
        // Only rows marked true in checkedMap are returned, in the map's iteration order; for
        // example with {0=true, 1=false, 2=true} the items for rows 0 and 2 are returned.
        Iterator<Map.Entry<Integer, Boolean>> iter = checkedMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            Boolean value = entry.getValue();
            if (value)
            {
                // The number as the row's counter last set it, which the cart now holds.
                cardList.add(list.get(key).toBuilder().setQty(cardAdapter.numberMap.get(key)).build());
            }
        }
        return cardList;
    }
    
    /**
     * 全选和全不选时改变价格
     */
    public void changeItemCheked(boolean isChecked)
    {
        // Keys 0 to list.size()-1 are all rewritten, which also restores a key removed by a delete
        // before the refetch arrives.
        for (int i = 0; i < list.size(); i++)
        {
            checkedMap.put(i, isChecked);
        }
        // notifyDataSetChanged makes getView rebind each row's checkbox from checkedMap.
        cardAdapter.notifyDataSetChanged();
        if (isChecked)
        {
            // Selecting all takes the whole-cart total kept by the adapter, amount times quantity
            // summed over every row; for example rows 100×2 and 50×1 give 250.
            grandTotal = grandTotal2;
            String str = getResources().getString(R.string.recharge_order_detail_price);
            str = String.format(str, Float.valueOf(grandTotal));
            grandTotalTv.setText(str);
            accounttBtn.setEnabled(true);
            accounttBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_red_btn_drawable));
        }
        else
        {
            // Nothing is chosen now, so the total starts again from zero for the next ticked row.
            grandTotal = 0;
            grandTotalTv.setText("￥0.00");
            accounttBtn.setEnabled(false);
            accounttBtn.setBackground(ContextCompat.getDrawable(this,R.drawable.shape_btn_bg_red_more_radius_unenable));
        }
    }
    
    /**
     * 单行被选中时判断全选是否被选择完成
     */
    public void changeAllSelectChecked(Map<Integer, Boolean> checkedMap)
    {
        // checkedCount starts at the entry count and loses one per unchecked entry, so it ends as
        // the number of checked rows.
        int count = 0;
        int checkedCount = checkedMap.size();
        Iterator<Map.Entry<Integer, Boolean>> iter = checkedMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            Boolean value = entry.getValue();
            if (value)
            {
                count++;
                // Any ticked row enables the settle button.
                accounttBtn.setEnabled(true);
                accounttBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_red_btn_drawable));
            }
            else
            {
                checkedCount--;
                // A single unticked row clears the select-all box; isAllChecked becomes true again
                // only through the box's own click.
                allSelectedCb.setChecked(false);
                isAllChecked = false;
            }
        }
        LogUtils.d("---------------ShopCartForCard size " + checkedCount);
        // All rows ticked, for example 3 of 3, ticks the select-all box.
        if (count == list.size())
        {
            allSelectedCb.setChecked(true);
        }
        // No ticked rows, for example 0 of 3, disables the settle button and shows its disabled
        // drawable.
        if (checkedCount == 0)
        {
            accounttBtn.setEnabled(false);
            accounttBtn.setBackground(ContextCompat.getDrawable(this,R.drawable.shape_btn_bg_red_more_radius_unenable));
        }
    }
    
    /**
     * Gives the list a fixed height equal to all its rows plus dividers, so every row is laid out
     * at once inside the surrounding layout.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        if (listView == null)
        {
            return;
        }
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++)
        { // listAdapter.getCount()返回数据项的数目  
            // Each row is built fresh with no recycled view and measured with both specs 0, which
            // is MeasureSpec.UNSPECIFIED, so it reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }
        // Example: three rows of 120 px with a 2 px divider give 360 + 2×2 = 364 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // listView.getDividerHeight()获取子项间分隔符占用的高度 
        // params.height最后得到整个ListView完整显示需要的高度  
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        // A 3 px top margin separates the list from the view above it in its LinearLayout parent.
        params.setMargins(0, 3, 0, 0);
        listView.setLayoutParams(params);
    }
    
    /**
     * 适配器
     */
    class CardAdapter extends BaseAdapter
    {
        
        /**
         * The reply this adapter was built from; getView uses its part path to form each row's
         * image address.
         */
        CsCard.GetGiftCardAlongCartResponse response;
        
        private DisplayImageOptions options;
        
        private boolean mIsChecked;
        
        private ImageLoader imageLoader;
        
        /**
         * Quantity per row position, seeded from the server and updated by counter clicks on
         * ticked rows; getList reads it for the quantities sent to the order screen.
         */
        private Map<Integer, Integer> numberMap = new HashMap<Integer, Integer>();
        
        public CardAdapter(CsCard.GetGiftCardAlongCartResponse response, boolean isChecked)
        {
            // Constructing the adapter replaces the activity's checkedMap and list and zeroes
            // grandTotal2, and these fields are assigned nowhere else, so they always belong to
            // the newest adapter.
            checkedMap = new HashMap<Integer, Boolean>();
            this.response = response;
            this.mIsChecked = isChecked;
            grandTotal2 = 0;
            list = response.getGiftcardcart().getGiftitemList();
            options = ImageLoaderHelper.getInstance(ShopCartForCardActivity.this).getDisplayOptions();
            imageLoader = ImageLoader.getInstance();
            initChecked();
        }
        
        public void initChecked()
        {
            for (int i = 0; i < list.size(); i++)
            {
                // The server quantity is cast to int for the counter.
                numberMap.put(i, (int) list.get(i).getQty());
                String c = list.get(i).getChecked();
                // grandTotal2 sums amount times quantity over every row, ticked or not; for
                // example 100×2 plus 50×3 gives 350.
                grandTotal2 = grandTotal2 + list.get(i).getAmount() * list.get(i).getQty();
                // Any checked value other than the string "0", null included, counts as ticked.
                if (TextUtils.equals(c, "0"))
                {
                    checkedMap.put(i, false);
                }
                else
                {
                    checkedMap.put(i, true);
                }
            }
            
            // Brings the select-all box and settle button in line with the ticks just loaded.
            changeAllSelectChecked(checkedMap);
        }
        
        @Override
        public int getCount()
        {
            return (list != null) ? list.size() : 0;
        }
        
        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(ShopCartForCardActivity.this).inflate(R.layout.cart_card_item, null);
                holder = new ViewHolder();
                holder.selectCb = (CheckBox) convertView.findViewById(R.id.card_item_select_cb);
                holder.emailTemplateIv = (ImageView) convertView.findViewById(R.id.card_item_img_iv);
                holder.priceTv = (TextView) convertView.findViewById(R.id.card_item_price_tv);
                holder.addresseeNameTv = (TextView) convertView.findViewById(R.id.card_item_addressee_name_tv);
                holder.addresseeMailTv = (TextView) convertView.findViewById(R.id.card_item_mail_tv);
                holder.messageTv = (TextView) convertView.findViewById(R.id.card_item_message_tv);
                holder.deleteIv = (ImageView) convertView.findViewById(R.id.card_item_delete_iv);
                holder.numberCounter = (NumberCounter2) convertView.findViewById(R.id.card_item_numbercount);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            final CsCard.GiftItem giftItem = list.get(position);
            // Recycled rows take their tick from checkedMap on each bind, so ticks follow the
            // position, not the view.
            holder.selectCb.setChecked(checkedMap.get(position));
            final ViewHolder finalHolder = holder;
            // A click listener rather than the checked-change listener, so only user taps change
            // the total; the setChecked call above triggers no total update.
            holder.selectCb.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    // Writes the shared isChecked field, not a local.
                    isChecked = finalHolder.selectCb.isChecked();
                    checkedMap.put(position, isChecked);
                    if (isChecked)
                    {
                        // The row's price uses the counter's current number; for example amount
                        // 100 with the counter at 3 adds 300 when ticked and removes 300 when
                        // unticked.
                        grandTotal = grandTotal + giftItem.getAmount() * finalHolder.numberCounter.getCurrentNumber();
                    }
                    else
                    {
                        grandTotal = grandTotal - giftItem.getAmount() * finalHolder.numberCounter.getCurrentNumber();
                    }
                    // A total at or below zero is shown as a fixed zero string instead of being
                    // formatted.
                    if (grandTotal <= 0)
                    {
                        grandTotalTv.setText("￥0.00");
                    }
                    else
                    {
                        String str = getResources().getString(R.string.recharge_order_detail_price);
                        str = String.format(str, Float.valueOf(grandTotal));
                        grandTotalTv.setText(str);
                    }
                    changeAllSelectChecked(checkedMap);
                }
            });
            // Does nothing; ticks are handled only by the click listener above.
            holder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    
                }
            });
            
            // The image address joins the reply's part path, the row's template name and a fixed
            // suffix as plain strings.
            imageLoader.displayImage(response.getPartPath() + giftItem.getEmailTemplate() + ".jpg!small9",
                    holder.emailTemplateIv, options);
            String price = getResources().getString(R.string.gift_card_item_price);
            price = String.format(price, giftItem.getAmount());
            holder.priceTv.setText(price);
            holder.addresseeNameTv.setText(giftItem.getRecipientName());
            holder.addresseeMailTv.setText(giftItem.getRecipientEmail());
            holder.messageTv.setText(giftItem.getMessage());
            holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Deletion is confirmed first; cancelling only closes the dialog.
                    CustomDialog.Builder builder = new CustomDialog.Builder(ShopCartForCardActivity.this);
                    builder.setMessage("确认要删除这个商品吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The row's key is dropped at once so getList leaves it out while the
                            // delete request is pending; the refetch on success rebuilds the map.
                            checkedMap.remove(position);
                            deleteGiftCardCartNumber(giftItem.getGiftCardCartItemId());
                            // The row's share, amount times the counter's number, is taken off
                            // grandTotal; if the delete succeeds, the refetch replaces the total
                            // with the server figure.
                            grandTotal = grandTotal - giftItem.getAmount()
                                    * finalHolder.numberCounter.getCurrentNumber();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            // Each bind initialises the counter with 1 and 9 and then restores the stored
            // quantity, so a recycled counter never keeps another row's number.
            holder.numberCounter.init(1, 9);
            holder.numberCounter.setNumber(numberMap.get(position));
            holder.numberCounter.setOnCounterClickListener(new NumberCounter2.OnCounterClickListener() {
                
                @Override
                public void onPlusClick(NumberCounter2 view)
                {
                    // Counter clicks on an unchecked row are neither stored nor sent, and leave
                    // both totals unchanged; the counter goes back to the stored quantity.
                    if (finalHolder.selectCb.isChecked())
                    {
                        numberMap.put(position, view.getCurrentNumber());
                        ModifyGiftCardCartNumber(giftItem.getGiftCardCartItemId(), view.getCurrentNumber());
                        // Each plus click adds one unit price to both the ticked total and the
                        // whole-cart total; for example amount 50 moves grandTotal from 200 to
                        // 250.
                        grandTotal = grandTotal + giftItem.getAmount();
                        grandTotal2 = grandTotal2 + giftItem.getAmount();
                        grandTotalTv.setText(getString(R.string.String_price, Float.valueOf(grandTotal)));
                    } else {
                        view.setNumber(numberMap.get(position));
                    }
                }
                
                @Override
                public void onMinusClick(NumberCounter2 view)
                {
                    if (finalHolder.selectCb.isChecked())
                    {
                        numberMap.put(position, view.getCurrentNumber());
                        LogUtils.d("--------currentNumber " + view.getCurrentNumber());
                        ModifyGiftCardCartNumber(giftItem.getGiftCardCartItemId(), view.getCurrentNumber());
                        // Each minus click takes one unit price off both totals, mirroring the
                        // plus click.
                        grandTotal = grandTotal - giftItem.getAmount();
                        grandTotal2 = grandTotal2 - giftItem.getAmount();
                        grandTotalTv.setText(getString(R.string.String_price, Float.valueOf(grandTotal)));
                    } else {
                        view.setNumber(numberMap.get(position));
                    }
                }
            });
            return convertView;
        }
        
        /**
         * Holds a row's views so recycled rows skip the findViewById lookups; stored as the row
         * view's tag.
         */
        class ViewHolder
        {
            CheckBox selectCb;
            
            ImageView emailTemplateIv;
            
            TextView priceTv;
            
            TextView addresseeNameTv;
            
            TextView addresseeMailTv;
            
            TextView messageTv;
            
            NumberCounter2 numberCounter;
            
            ImageView deleteIv;
        }
    }
}
