/*
 * Shows the signed-in user's sales cart grouped by warehouse and keeps item selection, quantities
 * and removals in step with the server. getSaleCartItem requests the cart and passes the reply to
 * mHandler. mHandler rebuilds cartLayout as a header checkbox, a divider, a CartListView backed by
 * a CommodityAdapter, and a spacer for each warehouse. Item, header and select-all checkboxes send
 * selection requests, and their replies refresh the grand total and settle button. The maps map
 * and isSelecetdMap, the counter wareHouseCount and the running quantity in app are shared by all
 * these paths. A details panel slides open over the list to edit one item's note and quantity.
 */
package com.belromex.app.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.base.SysApplication;
import com.belromex.app.bean.CartCommodityBean;
import com.belromex.app.bean.CommoditysBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.CartOrderActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.CartListView;
import com.belromex.app.ui.view.CustomDialog;
import com.belromex.app.ui.view.NumberCounter2;
import com.belromex.app.ui.view.OrderMessageView;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cynonor.CsBase;
import cynonor.CsCart;

public class ShopCartFragment extends BaseFragment<Activity> implements View.OnClickListener {
    private static final String TAG = "ShopCartFragment";
    private FrameLayout rootView;
    private LinearLayout mScrollView;
    private View view = null;
    private PtrClassicFrameLayout mPtrFrameLayout;

    /**
     * Holds four children per warehouse in this order: header layout, gray divider, item list,
     * spacer. The loops that step by 4 and the child count divided by 4 rely on that order.
     */
    private LinearLayout cartLayout;  // 代表整个listview
    private LinearLayout cartItemDetails;
    private LinearLayout allCheckecdLayout;
    private LinearLayout commodityGroupLayout;
    private LinearLayout cartEmptyLayout;
    private LinearLayout contentLayout;
    private LinearLayout mLlComfirmInfo;

    private RelativeLayout grandtotalLayout;
    private RelativeLayout detailsTopLayout;

    private TextView wareHouseTitleTv;
    private TextView grandtotalTv;
    private TextView detailsTitleTv;
    private TextView detailsSubTitleTv;
    private TextView detailsPriceTv;
    private TextView detailsSizeTv;

    private Button cartGoHomeBtn;
    private Button cartUsedCouponBtn;
    private Button cartSettleBtn;
    private Button detailsSaveBtn;

    private OrderMessageView destailsOrderMsg;
    private CheckBox allSelectedCB;
    private CheckBox wareHouseBox;
    private EditText cartCouponEt;
    private ScrollView cartScrollView;
    private ImageView detailsIV;
    private ImageView detailsDeleteIv;
    private NumberCounter2 detailsNumberCount;
    /**
     * Flat, warehouse-ordered list of every cart item, filled by getListData; the id helpers and
     * the details click listener index into it.
     */
    private CommoditysBean orderedCart;
    private CommodityAdapter mAdapter;
    private DisplayImageOptions imgOptions;
    private ImageLoader imgLoader;
    private CsCart.SalesCartItem cartItem;

    private CsCart.GetSalesCartListResponse response;
    /**
     * Header and item beans from getCommodityData; the row checkbox reads index 1 of this list to
     * reach the whole item list.
     */
    private List<CommoditysBean> list;
    private boolean mIsRefresh;
    private boolean isRefreshWareHouseBox;
    private boolean isOnlyChecked;
    /**
     * Header state used when the cart is reloaded with what 2; onResume resets it to true and a
     * select-all click flips it.
     */
    private boolean wareHouseChecked = true;
    /**
     * Select-all state; a reload with what 1 applies it to every header and to every entry of
     * isSelecetdMap.
     */
    private boolean isAllSelected = true;
    private boolean childIsChecked = true;
    /**
     * True while the details panel is open; switchBottomState and closeDetailsLayout keep it in
     * step with the animation they start.
     */
    public boolean mIsOpenButtom;
    /**
     * Number of header ticks since the last reset, compared with the warehouse count to tick
     * select-all; the other selection paths set it back to 0 or to -1.
     */
    private int wareHouseCount = 0;

    private CustomDialog.Builder dialog;
    private SysApplication app;


    /**
     * Refers to the checked-state map of the most recently built adapter. Each adapter keeps its
     * own reference, so giving this field a new map does not change adapters already set.
     */
    private HashMap<Long, Boolean> map;
    /**
     * Cart item id to selected state across every warehouse; changeWareHouseChecked counts its
     * true values to decide select-all.
     */
    private HashMap<Long, Boolean> isSelecetdMap = new HashMap<Long, Boolean>();
    /**
     * Warehouse id to the state of the last item checkbox clicked in that warehouse.
     */
    private HashMap<Integer, Boolean> wareHouseMap = new HashMap<Integer, Boolean>();
    /**
     * Rebuilds the cart views from the GetSalesCartListResponse in msg.obj. what 1 means the load
     * followed a select-all click, so isAllSelected overrides the header and selection state. what
     * 2 uses the server flags and wareHouseChecked. handleMessage runs on the Looper of the thread
     * that created the fragment.
     */
    public Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            response = (CsCart.GetSalesCartListResponse) msg.obj;
            int what = msg.what;
            // buyList and isSelecetdMap start empty on every load, so ids of removed items don't
            // carry over.
            buyList.clear();
            isSelecetdMap.clear();
            if(response.getItemsList().size() >0){
               cartEmptyLayout.setVisibility(View.GONE);
               contentLayout.setVisibility(View.VISIBLE);
               grandtotalTv.setText(getString(R.string.String_price, response.getGrandtotal()));
               selectedGrandTotal = response.getGrandtotal();
               // Kept final so the header click listeners can still read this response's lists
               // after the handler returns.
               final List<CsCart.SalesCartItem> salesCartItems = response.getItemsList();
               final List<CsBase.Warehouse> warehouses = response.getWarehousesList();
               list = getCommodityData(warehouses, salesCartItems);
               // Must run before any header can be clicked, because getWareHouseIds and
               // getAllItemIds read orderedCart, which this fills.
               getListData(response);
               // Drops the previous load's views so each warehouse appears once.
               cartLayout.removeAllViews();
               for(int i = 0; i< warehouses.size(); i++){
                   LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.cart_commodity_group, null);
                   LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
                   layout.setLayoutParams(p);
                   final CheckBox wareHouseBox = (CheckBox) layout.findViewById(R.id.cart_commodity_title_cb);
                   // The warehouse id in the tag is how changeWareHouseChecked and
                   // checkWareHouseState match this checkbox to a warehouse.
                   wareHouseBox.setTag(warehouses.get(i).getWarehouseId());
                   // After a select-all reload every header follows isAllSelected, otherwise
                   // wareHouseChecked; the item loop below may still clear it.
                   if(what == 1){
                       wareHouseBox.setChecked(isAllSelected);
                   }else{
                       wareHouseBox.setChecked(wareHouseChecked);
                   }
                   // finalI keeps this warehouse's index for the click listener, which runs after
                   // the loop has moved on.
                   final int finalI = i;
                   final CartListView listView = new CartListView(mContext);
                   listView.setId(warehouses.get(i).getWarehouseId());
                   // The checkbox has already toggled itself when this runs, so its state is the
                   // new selection for every item in this warehouse. The server is told without a
                   // reload. The list is then rebuilt locally on a fresh map so its rows show the
                   // new state.
                   wareHouseBox.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           position = (int)wareHouseBox.getTag();
                           wareHouseChecked = wareHouseBox.isChecked();
                           if ((int)wareHouseBox.getTag() == position){
                               wareHouseBox.setChecked(wareHouseChecked);
                           }
                           isRefreshWareHouseBox = false;
                           // Example: with two warehouses and wareHouseCount at 0, ticking both
                           // headers takes it to 2, which ticks select-all below.
                           if(wareHouseChecked){
                               wareHouseCount++;
                           }else{
                               wareHouseCount--;
                           }
                           LogUtils.d("-----i " + wareHouseBox.getTag());
                           if(wareHouseCount == warehouses.size()){
                               allSelectedCB.setChecked(true);
                           }
                           // Action 1 is sent for a tick and 2 for an untick; the two false flags
                           // mean no reload follows the reply.
                           List<Long> ids = getWareHouseIds(warehouses.get(finalI).getWarehouseId());
                           selectedSalesCartRequest(ids, wareHouseChecked == true ? 1 : 2, false, false);
                           LogUtils.d("------------wareHouseCount " + wareHouseCount +  "   size " +warehouses.size());
                           // The fresh map must exist before changeCommodityChecked writes this
                           // warehouse's ids into it, and the adapter below is built on that same
                           // map.
                           map = new HashMap<>();
                           changeCommodityChecked(ids, wareHouseChecked,wareHouseCount);
                           List<CsCart.SalesCartItem> list = new ArrayList<>();
                           // Collects this warehouse's items again from the captured response and
                           // records the header state for each in isSelecetdMap.
                           for (int j = 0; j < salesCartItems.size(); j++) {
                               if (warehouses.get(finalI).getWarehouseId() == salesCartItems.get(j).getWarehouseId()) {
                                   isSelecetdMap.put(salesCartItems.get(j).getCartItemId(), wareHouseChecked);
                                   list.add(salesCartItems.get(j));
                               }
                           }
                           mAdapter = new  CommodityAdapter(list, map);
                           listView.setAdapter(mAdapter);
                           // The new adapter's rows are measured again because each list has a
                           // fixed height.
                           setListViewHeightBasedOnChildren(listView);
                       }
                   });
                   TextView tv = (TextView) layout.findViewById(R.id.cart_commodity_warehouses_tv);
                   tv.setText(warehouses.get(i).getName());
                   ImageView iv = new ImageView(mContext);
                   iv.setImageResource(R.color.line_gray);
                   ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                   iv.setLayoutParams(lp);
                   cartLayout.addView(layout);
                   cartLayout.addView(iv);
                   // Each warehouse gets its own checked-state map, filled from the server's
                   // isSelected flag.
                   map = new HashMap<>();
                   List<CsCart.SalesCartItem> list = new ArrayList<>();
                   for (int j = 0; j < salesCartItems.size(); j++) {
                       if(warehouses.get(i).getWarehouseId() == salesCartItems.get(j).getWarehouseId()){
                          // A single unselected item unticks both this header and select-all,
                          // overriding the state set above.
                          if(!salesCartItems.get(j).getIsSelected()){
                              wareHouseBox.setChecked(false);
                              allSelectedCB.setChecked(false);
                          }
                           // With what 1 every item takes isAllSelected, so the select-all count
                           // in changeWareHouseChecked follows the click rather than the server
                           // flag.
                           if(what == 1){
                               isSelecetdMap.put(salesCartItems.get(j).getCartItemId(), isAllSelected);
                           }else{
                               isSelecetdMap.put(salesCartItems.get(j).getCartItemId(), salesCartItems.get(j).getIsSelected());
                           }
                           map.put(salesCartItems.get(j).getCartItemId(), salesCartItems.get(j).getIsSelected());
                           list.add(salesCartItems.get(j));
                           // Items that cannot be bought are gathered here; while any remain,
                           // settle shows a removal prompt instead of ordering.
                           if(salesCartItems.get(j).getCannotBuyit()){
                               buyList.add(salesCartItems.get(j).getCartItemId());
                           }
                       }
                   }
                   mAdapter = new  CommodityAdapter(list, map);
                   listView.setAdapter(mAdapter);
                   // Fixes the list height to the sum of its rows so every item of the warehouse
                   // shows inside cartLayout.
                   setListViewHeightBasedOnChildren(listView);
                   cartLayout.addView(listView);
                   ImageView iv1 = new ImageView(mContext);
                   iv.setImageResource(R.color.line_gray);
                   // A 30-pixel spacer closes this warehouse's group of four children.
                   ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30);
                   iv1.setLayoutParams(lp1);
                   cartLayout.addView(iv1);
               }
            }else{
               // An empty cart sets the badge to 0 and swaps in the empty layout.
               sendCartQty(0);
               cartEmptyLayout.setVisibility(View.VISIBLE);
               contentLayout.setVisibility(View.GONE);
            }
        }
    };


    @Override
    protected void initTitleBar() {
        mTitleBarView.setTitle("购物车");
    }

    @Override
    public View initView() {
        // Builds the view tree once and wires the listeners; the cart contents are filled in later
        // by mHandler.
        view =  (LinearLayout) View.inflate(mContext, R.layout.fragment_activity_for_cart, null);
        commodityGroupLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.cart_commodity_group, null);
        allSelectedCB = (CheckBox) view.findViewById(R.id.cart_commodity_allselect_cb);
        // Select-all starts ticked because isAllSelected starts true.
        allSelectedCB.setChecked(isAllSelected);
        imgOptions = ImageLoaderHelper.getInstance(mContext).getDisplayOptions();
        imgLoader = ImageLoader.getInstance();
        app =  (SysApplication) mContext.getApplication();

        rootView = (FrameLayout) view.findViewById(R.id.cart_rootview_fl);
        mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.mptr_framelayout);
        mScrollView = (LinearLayout) view.findViewById(R.id.layout);
        cartEmptyLayout = (LinearLayout) view.findViewById(R.id.cart_empty_layout);
        cartLayout = (LinearLayout) view.findViewById(R.id.cart_layout);
        grandtotalLayout = (RelativeLayout) view.findViewById(R.id.grandtotal_ll);
        grandtotalTv = (TextView) view.findViewById(R.id.grandtotal_tv);
        cartGoHomeBtn = (Button) view.findViewById(R.id.cart_gohome_btn);

        detailsTopLayout = (RelativeLayout) view.findViewById(R.id.rl_top);
        mLlComfirmInfo = (LinearLayout) view.findViewById(R.id.ll_comfirm_info);

        cartCouponEt = (EditText) view.findViewById(R.id.cart_coupon_et);
        cartUsedCouponBtn = (Button) view.findViewById(R.id.cart_used_coupon_btn);
        cartSettleBtn = (Button) view.findViewById(R.id.cart_settle_btn);
        contentLayout = (LinearLayout) view.findViewById(R.id.cart_content_layout);

        cartScrollView = (ScrollView) view.findViewById(R.id.cart_scrollview);
        allCheckecdLayout = (LinearLayout) view.findViewById(R.id.allChecked_layout);

        cartItemDetails = (LinearLayout) view.findViewById(R.id.cart_item_details);
        detailsIV = (ImageView) cartItemDetails.findViewById(R.id.details_iv);
        detailsTitleTv = (TextView) cartItemDetails.findViewById(R.id.details_title_tv);
        detailsSubTitleTv = (TextView) cartItemDetails.findViewById(R.id.details_subTitle_tv);
        detailsPriceTv = (TextView) cartItemDetails.findViewById(R.id.details_price_tv);
        detailsSizeTv = (TextView) cartItemDetails.findViewById(R.id.details_size_tv);
        destailsOrderMsg = (OrderMessageView) cartItemDetails.findViewById(R.id.details_order_msg);
        detailsDeleteIv = (ImageView) cartItemDetails.findViewById(R.id.details_delete_iv);
        detailsSaveBtn = (Button) cartItemDetails.findViewById(R.id.details_save_btn);
        detailsNumberCount = (NumberCounter2) cartItemDetails.findViewById(R.id.details_nc);

        // getLocalClassName gives the activity name relative to the app package. Under this
        // activity the content layout is shown at once instead of the empty layout.
        if (getActivity().getLocalClassName().toString().equals("ui.activity.ShopCartActivity")){
            cartEmptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        killEditFocused();
        cartScrollView.scrollTo(0, 0);
        // Pull-to-refresh is allowed only when the scrolling content is at its top.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean canRefresh=true;
                // Expects the content's second child to be a group whose first child is the
                // scrolling body; these casts throw if the layout differs.
                ViewGroup parent = (ViewGroup) content;
                ViewGroup mainBody = (ViewGroup) parent.getChildAt(1);
                ViewGroup content1 = (ViewGroup) mainBody.getChildAt(0);
                // A ScrollView or list may refresh only when scrollY is 0; any other view falls
                // back to the library check on mScrollView.
                if (content1 instanceof ScrollView || content1 instanceof AbsListView) {
                    if (content1.getScrollY() != 0){
                        canRefresh = false;
                    }
                } else {
                    canRefresh = PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
                }

                return canRefresh;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The pull indicator closes after 100 ms and the cart reload shows its own loading
                // dialog, so the gesture does not wait on the network.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrameLayout.refreshComplete();
                        getSaleCartItem(false);
                    }
                }, 100);
            }
        });
        detailsSaveBtn.setOnClickListener(this);
        cartUsedCouponBtn.setOnClickListener(this);
        cartGoHomeBtn.setOnClickListener(this);
        cartSettleBtn.setOnClickListener(this);
        detailsTopLayout.setOnClickListener(this);
        allCheckecdLayout.setOnClickListener(this);
        allSelectedCB.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Outside MainActivity the back arrow in the title bar is routed to onClick, which
        // finishes the hosting activity.
        if(!getActivity().getClass().getSimpleName().equals(MainActivity.class.getSimpleName())){
            mTitleBarView.getImageViewLeft().setOnClickListener(this);
        }
    }


    /**
     * Opens the details panel for the item at position in orderedCart's warehouse-ordered list, so
     * positions must follow that order. The panel counter here runs from 1 to the item's stock.
     * Delete prompts with isDetails true, so confirming also closes the panel.
     */
    class CommodityItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            cartItem = orderedCart.getSalesCartItems().get(position);
            imgLoader.displayImage(cartItem.getImageUrl() + "!dplist", detailsIV, imgOptions);
            detailsTitleTv.setText(cartItem.getTitle());
            detailsSubTitleTv.setText(cartItem.getSubtitle());
            detailsPriceTv.setText(cartItem.getUnitPrice()+"");
            // With no note the panel shows the hint instead.
            if(cartItem.getNote() != null && cartItem.getNote().length() > 0 ){
                destailsOrderMsg.setMessage(cartItem.getNote());
            }else{
                destailsOrderMsg.setHint(getResources().getString(R.string.String_details_order_note));
            }

            // Only the first option of the first extend is shown as the size.
            if(cartItem.getExtendsCount() > 0){
                if(cartItem.getExtends(0).getOptionsCount() > 0){
                    detailsSizeTv.setText(cartItem.getExtends(0).getOptions(0).getOptionName());
                }
            }
            detailsNumberCount.init(1, cartItem.getStock());
            detailsNumberCount.setNumberText(cartItem.getQty());
            detailsDeleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(true, cartItem.getCartItemId());
                }
            });
            detailsNumberCount.setOnCounterClickListener(new NumberCounter2.OnCounterClickListener() {
                @Override
                public void onPlusClick(NumberCounter2 view) {}

                @Override
                public void onMinusClick(NumberCounter2 view) {}
             });
            switchBottomState();
        }
    }

    @Override
    public void onResume() {
        app.setQtyCount(0);
        wareHouseCount = 0;
        wareHouseChecked = true;
        getSaleCartItem(false);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_back:
                getActivity().finish();
                break;
            case R.id.cart_commodity_title_cb:
                wareHouseChecked = wareHouseChecked == true ? false: true;
                break;
            case R.id.details_save_btn:
                 // Saves the note and quantity typed in the panel for the item last opened, closes
                 // the panel and requests a fresh cart.
                 modityCart(cartItem.getCartItemId(), destailsOrderMsg.getMessage(), detailsNumberCount.getCurrentNumber());
                 closeDetailsLayout();
                 getSaleCartItem(false);
                break;
            case R.id.cart_commodity_allselect_cb:
                // Select-all flips its flag and tells the server to select or clear every item.
                // The reply triggers a reload with what 1 when selecting and what 2 when clearing.
                // wareHouseCount restarts at 0.
                isAllSelected = !isAllSelected;
                allSelectedCB.setChecked(isAllSelected);
                isRefreshWareHouseBox = true;
                wareHouseChecked = !wareHouseChecked;
                selectedSalesCartRequest(getAllItemIds(), isAllSelected == true ? 1 : 2, true, true);
                wareHouseCount = 0;
                break;
            case R.id.rl_top:
                closeDetailsLayout();
                break;
            case R.id.cart_settle_btn:
                // Items that cannot be bought must go first, so the batch-removal prompt comes
                // before any ordering.
                if(buyList.size()>0){
                    showDialog();
                }else{
                    // With more than one header ticked, a warning says shipping is paid separately
                    // per warehouse, and the order screen opens only from its "got it" button.
                    // Example: two ticked headers give a message naming 2 warehouses.
                    if(checkWareHouseState() > 1){
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle("提醒");
                        builder.setMessage("您的订单包裹将由" + checkWareHouseState() + "个仓库发出，需分开支付运费，请知悉！");
                        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toOrderActivity();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        CustomDialog dialog = builder.create();
                        // The warning can only be left through its buttons.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }else{
                      toOrderActivity();
                    }
                }
                break;
            case R.id.cart_used_coupon_btn:
                String coupon = cartCouponEt.getText().toString();
                // The coupon text is sent exactly as typed, including an empty string.
                usedCoupon(coupon);
                break;
            case R.id.cart_gohome_btn:
                MainActivity.goHome(getActivity());
                break;
            default:
                break;
        }
    }


    private List<Long> buyList = new ArrayList<>();
    /**
     * Stores the total for the order screen. Settle is enabled only for a positive total; 0 or
     * less disables it and swaps in the disabled background.
     */
    public void changeSettleBtnState(float grandTotal){
      selectedGrandTotal = grandTotal;
      if(grandTotal <= 0){
          cartSettleBtn.setEnabled(false);
          cartSettleBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_btn_bg_red_more_radius_unenable));
      }else{
          cartSettleBtn.setEnabled(true);
          cartSettleBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_red_btn_drawable));
      }
    }


    /**
     * Returns the cart item ids in warehouse whId from orderedCart, so getListData must have run;
     * an unknown id gives an empty list.
     */
    public List<Long> getWareHouseIds(int whId){
         List<CsCart.SalesCartItem> itemList = orderedCart.getSalesCartItems();
         List<Long> idList = new ArrayList<>();
         for (int j = 0; j < itemList.size(); j++) {
              if (whId == itemList.get(j).getWarehouseId()) {
                  idList.add(itemList.get(j).getCartItemId());
               }
         }
         return idList;
    }


    /**
     * All cart item ids held in orderedCart, in warehouse order.
     */
    public List<Long> getAllItemIds(){
        List<CsCart.SalesCartItem> itemList = orderedCart.getSalesCartItems();
        List<Long> idList = new ArrayList<>();
        for (int j = 0; j < itemList.size(); j++) {
             idList.add(itemList.get(j).getCartItemId());
          }
        return idList;
    }

    /**
     * Animates the panel height from the screen height down to 0 and marks it closed; unlike
     * switchBottomState it does not check mIsOperaing.
     */
    public void closeDetailsLayout(){
        int screenHeight = mContext.getWindowManager().getDefaultDisplay().getHeight();
        startAnima(screenHeight, 0);
        mIsOpenButtom = false;
    }

    /**
     * Applies a header's new state to each of its item ids in both isSelecetdMap and the map
     * field, clears mIsRefresh, then redraws the adapter held in mAdapter.
     */
    public void changeCommodityChecked(List<Long> list, boolean isChecked, int whCount){
        mIsRefresh = false;
        for(int i = 0; i < list.size(); i++){
            isSelecetdMap.put(list.get(i), isChecked);
            map.put(list.get(i), isChecked);
        }
        mAdapter.notifyDataSetChanged();

        // Select-all is checked only when every warehouse header is checked; otherwise it is
        // cleared.
        if(checkWareHouseState() == cartLayout.getChildCount() / 4){
            allSelectedCB.setChecked(true);
            wareHouseCount = 0;
        }else{
            allSelectedCB.setChecked(false);
        }
    }


    /**
     * Rows for one warehouse. itemList holds its items, and map holds their checked state by cart
     * item id. map needs an entry for every id in itemList because getView unboxes it. Row taps
     * open the details panel, the checkbox changes selection on the server, and the counter
     * changes quantity.
     */
    class CommodityAdapter extends BaseAdapter {
        private static final String TAG = "CommodityAdapter";
        private List<CsCart.SalesCartItem> itemList;
        private HashMap<Long, Boolean> map;

        public CommodityAdapter(List<CsCart.SalesCartItem> list, HashMap<Long, Boolean> map ) {
            this.itemList = list;
            this.map = map;
        }

        /**
         * Resets map from the server's isSelected flags for this adapter's items.
         */
        public void initData(){
            for (int i = 0; i< itemList.size(); i++)
            {
                map.put(itemList.get(i).getCartItemId(), itemList.get(i).getIsSelected());
            }
      }

        @Override
        public int getCount() {
            return itemList != null ? itemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return 	list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder kept in the view's tag, so each field below is
            // set or hidden again for the current item.
            CommodityHolder cdyHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cart_commodity_item, null);
                cdyHolder = new CommodityHolder();
                cdyHolder.commodityCB = (CheckBox) convertView.findViewById(R.id.commodity_cb);
                cdyHolder.commodityIV = (ImageView) convertView.findViewById(R.id.commodity_iv);
                cdyHolder.commodityTitleTV = (TextView) convertView.findViewById(R.id.commodity_titile_tv);
                cdyHolder.sellerTV = (TextView) convertView.findViewById(R.id.commodity_seller_tv);
                cdyHolder.buyFromTV = (TextView) convertView.findViewById(R.id.commodity_buyfrom_tv);
                cdyHolder.sizeTitleTV = (TextView) convertView.findViewById(R.id.commodity_size_title_tv);
                cdyHolder.sizeTV = (TextView) convertView.findViewById(R.id.commodity_size_tv);
                cdyHolder.priceTV = (TextView) convertView.findViewById(R.id.commodity_price_tv);
                cdyHolder.noteLL = (LinearLayout) convertView.findViewById(R.id.note_ll);
                cdyHolder.noteTV = (TextView) convertView.findViewById(R.id.commodity_note_tv);
                cdyHolder.numberCounter= (NumberCounter2) convertView.findViewById(R.id.commodity_nc);
                cdyHolder.removeSalesIV = (ImageView) convertView.findViewById(R.id.commodity_delete_iv);
                cdyHolder.soldOutTv = (TextView) convertView.findViewById(R.id.sold_out_tv);
                convertView.setTag(cdyHolder);
            }else{
                cdyHolder = (CommodityHolder) convertView.getTag();
            }
            final CsCart.SalesCartItem item = itemList.get(position);
            // The size label and value come from the first option of the first extend and are
            // hidden when the item has no extends.
            if(item.getExtendsCount() > 0){
                cdyHolder.sizeTitleTV.setVisibility(View.VISIBLE);
                cdyHolder.sizeTV.setVisibility(View.VISIBLE);
                if(item.getExtends(0).getOptionsCount() > 0){
                    cdyHolder.sizeTitleTV.setText(item.getExtends(0).getAttr().getAttrName() + ":");
                    cdyHolder.sizeTV.setText(item.getExtends(0).getOptions(0).getOptionName());
                }
            }else{
                cdyHolder.sizeTitleTV.setVisibility(View.GONE);
                cdyHolder.sizeTV.setVisibility(View.GONE);
            }
             // The checked state comes from map rather than the item, so local ticks survive a
             // redraw.
             cdyHolder.commodityCB.setChecked(map.get(item.getCartItemId()));
            final CommodityHolder holder = cdyHolder;
            // Records the new state in all three maps and lets changeWareHouseChecked update the
            // header and select-all. It then adjusts the running quantity and sends the one-item
            // selection request.
            cdyHolder.commodityCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childIsChecked = holder.commodityCB.isChecked();
                    mIsRefresh = true;
                    map.put(item.getCartItemId(), childIsChecked);
                    isSelecetdMap.put(item.getCartItemId(), childIsChecked);
                    wareHouseMap.put(item.getWarehouseId(), childIsChecked);
                    // list.get(1) is the first item bean after the first warehouse header, and
                    // every item bean holds the whole response item list. So allList is every cart
                    // item, which needs the first warehouse to have at least one item.
                    changeWareHouseChecked(isSelecetdMap, list.get(1).getSalesCartItems(), map, itemList, item.getWarehouseId(), childIsChecked);
                    int count = app.getQtyCount();
                    // Unticking takes the item's quantity off the running count in app; example: a
                    // count of 5 and qty 2 leave 3.
                    if(!childIsChecked){
                        count = count - item.getQty();
                        app.setQtyCount(count);
                        if(mIsRefresh){
                            selectedSalesCartRequest(item.getCartItemId(), 2);
                        }
                    }else{
                        count = count + item.getQty();
                        app.setQtyCount(count);
                        CartCommodityBean ccBean = new CartCommodityBean();
                        ccBean.setQty(count);
                        ccBean.setItemID(item.getItemId());
                        ccBean.setNote(item.getNote());
                        if(item.getExtendsCount() > 0){
                            if(item.getExtends(0).getOptionsCount() > 0){
                                CsBase.ItemExtendOption option = item.getExtends(0).getOptions(0);
                                CsBase.PairIntInt pairIntInt = CsBase.PairIntInt.newBuilder().setK(item.getExtends(0).getAttr().getAttrId()).setV(option.getOptionId()).build();
                                ccBean.setSizePairIntInt(pairIntInt);
                            }
                        }
                        if(mIsRefresh){
                            selectedSalesCartRequest(item.getCartItemId(), 1);
                        }
                    }
                }
            });

            imgLoader.displayImage(item.getImageUrl() + "!dplist", cdyHolder.commodityIV, imgOptions);
            cdyHolder.commodityTitleTV.setText(item.getSubtitle() );
            cdyHolder.sellerTV.setText(item.getSeller());
            cdyHolder.buyFromTV.setText(item.getBuyfrom());
            cdyHolder.priceTV.setText(getString(R.string.String_price, item.getUnitPrice()));
            // An empty note hides the note row.
            if(item.getNote().toString().equals("")||item.getNote().length() <= 0){
                cdyHolder.noteLL.setVisibility(View.GONE);
            }else{
                cdyHolder.noteTV.setText(item.getNote());
                cdyHolder.noteLL.setVisibility(View.VISIBLE);
            }
            // The counter is limited to the item's allowed minimum and maximum quantity.
            cdyHolder.numberCounter.init(item.getMinQtyAllow(), item.getMaxQtyAllow());
            cdyHolder.numberCounter.setNumberText(item.getQty());

            // Each plus or minus moves the running count and the badge by one and sends the
            // counter's new number as the item quantity. The grand total comes back in the reply.
            cdyHolder.numberCounter.setOnCounterClickListener(new NumberCounter2.OnCounterClickListener() {
                @Override
                public void onPlusClick(NumberCounter2 view) {
                    int count = app.getQtyCount();
                    sendCartQty(count + 1);
                    count++;
                    app.setQtyCount(count);
                    modityCart(item, view.getCurrentNumber());
                }

                @Override
                public void onMinusClick(NumberCounter2 view) {
                    int count = app.getQtyCount();
                    sendCartQty(count - 1);
                    count--;
                    app.setQtyCount(count);
                    modityCart(item, view.getCurrentNumber());
                }
            });
            cdyHolder.numberCounter.getCurrentNumber();
            // Items that cannot be bought show the sold-out label in place of the counter.
            if (item.getCannotBuyit()){
                cdyHolder.soldOutTv.setVisibility(View.VISIBLE);
                cdyHolder.numberCounter.setVisibility(View.GONE);
            }else{
                cdyHolder.soldOutTv.setVisibility(View.GONE);
                cdyHolder.numberCounter.setVisibility(View.VISIBLE);
            }
            cdyHolder.removeSalesIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row delete prompts with isDetails false, so the panel is left as it is.
                    showDialog(false, item.getCartItemId());
                }
            });
            // Fills the details panel from this item and toggles it. The panel counter runs from
            // the item's minimum to its stock and starts at the row counter's current number.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartItem = item;
                    imgLoader.displayImage(item.getImageUrl() + "!dplist", detailsIV, imgOptions);
                    detailsTitleTv.setText(item.getTitle());
                    detailsSubTitleTv.setText(item.getSubtitle());
                    detailsPriceTv.setText(item.getUnitPrice()+"");
                    if(item.getNote() != null && item.getNote().length() > 0 ){
                        destailsOrderMsg.setMessage(item.getNote());
                    }else{
                        // A single space replaces the previous item's note before the hint is set.
                        destailsOrderMsg.setMessage(" ");
                        destailsOrderMsg.setHint(getResources().getString(R.string.String_details_order_note));
                    }

                    if(item.getExtendsCount() > 0){
                        if(item.getExtends(0).getOptionsCount() > 0){
                            detailsSizeTv.setText(item.getExtends(0).getOptions(0).getOptionName());
                        }
                    }
                    detailsNumberCount.init(item.getMinQtyAllow(), item.getStock());
                    detailsNumberCount.setNumberText(holder.numberCounter.getCurrentNumber());
                    detailsDeleteIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(true, item.getCartItemId());
                        }
                    });
                    // Panel plus and minus send nothing; the quantity is read when save is
                    // pressed.
                    detailsNumberCount.setOnCounterClickListener(new NumberCounter2.OnCounterClickListener() {
                        @Override
                        public void onPlusClick(NumberCounter2 view) {}

                        @Override
                        public void onMinusClick(NumberCounter2 view) {}
                    });
                    switchBottomState();
                }
            });
            return convertView;
        }


        /**
         * Views of one row, looked up once when the row is inflated.
         */
        class CommodityHolder{
            CheckBox commodityCB;
            ImageView commodityIV;
            TextView commodityTitleTV;
            TextView sellerTV;
            TextView buyFromTV;
            TextView sizeTitleTV;
            TextView sizeTV;
            TextView priceTV;
            LinearLayout noteLL;
            TextView noteTV;
            NumberCounter2 numberCounter;
            ImageView removeSalesIV;
            TextView soldOutTv;
        }
    }


    /**
     * Reads the latest total from the last cart load or selection change. The quantity passed is
     * the running count in app.
     */
    public void toOrderActivity(){
        Intent intent = new Intent(mContext, CartOrderActivity.class);
        Bundle bundle = new Bundle();
        float grandTotal = selectedGrandTotal;
        intent.putExtra("grandTotal", grandTotal);
        intent.putExtra("qtyCount", app.getQtyCount());
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Sends the coupon text. The reply is only logged and failures are ignored, so the total shown
     * does not change here.
     */
    public void usedCoupon(String coupon){
        CsCart.ApplyCouponRequest.Builder builder = CsCart.ApplyCouponRequest.newBuilder();
        builder.setCoupon(coupon);
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.ApplyCouponResponse>() {

            @Override
            public void onSuccess(CsCart.ApplyCouponResponse response) {
                LogUtils.d(response.toString());
            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }


    @Override
    public void initData() {}


    /**
     * Loads the cart and hands the reply to mHandler with what 1 when isAllSelected is true, else
     * 2. When signed out it shows the empty layout with a zero badge and sends no request.
     */
    public void getSaleCartItem(final boolean isAllSelected) {
        if(!AccountManager.isLogin){
            sendCartQty(0);
            cartEmptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
        }
        // The running count restarts at 0 because getListData adds every item's quantity again.
        app.setQtyCount(0);
        // showLoading is posted to the UI thread because some callers run inside network
        // callbacks.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(5000);
            }
        });
        CsCart.GetSalesCartListRequest.Builder builder = CsCart.GetSalesCartListRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.GetSalesCartListResponse>() {

            @Override
            public void onSuccess(CsCart.GetSalesCartListResponse response) {
                closeLoading();
                LogUtils.d(TAG, "response: " + response.toString());
                Message msg = Message.obtain();
                msg.obj = response;
                if(isAllSelected){
                    msg.what = 1;
                }else{
                    msg.what = 2;
                }
                // The views are rebuilt by the handler, so the reply is only passed on here.
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // On failure the views from the previous load stay as they are.
                closeLoading();
                LogUtils.d(TAG, "ErrorMsg: " + errMsg);
            }
        });
    }


    /**
     * Sets a list's height so all rows show without the list scrolling on its own. Each row is
     * built fresh through the adapter and measured with an unspecified spec, then the dividers
     * between rows are added. Example: three 100-pixel rows with a 2-pixel divider give 300 + 2 ×
     * 2 = 304. A null list or adapter leaves it untouched.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if(listView == null) return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            LogUtils.d("----------height: " + listItem.getMeasuredHeight());
            totalHeight += listItem.getMeasuredHeight();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        LogUtils.d("----------p height: " + params.height);
        listView.setLayoutParams(params);
    }


    /**
     * Selects (action 1) or deselects (action 2) the given items on the server. The reply's total
     * updates the label and settle button on the UI thread. mIsRefresh and isAllSelected are
     * parameters that hide the fields of the same names, so the reload uses the values given at
     * the call.
     */
    public void selectedSalesCartRequest(List<Long> list, int action, final boolean mIsRefresh, final boolean isAllSelected){
        CsCart.SelectedSalesCartRequest.Builder selectedSalesCartRequest = CsCart.SelectedSalesCartRequest.newBuilder();
        selectedSalesCartRequest.addAllCartItemIds(list);
        selectedSalesCartRequest.setAction(action);
        NetEngine.postRequest(selectedSalesCartRequest, new INetEngineListener<CsCart.SelectedSalesCartResponse>() {
            @Override
            public void onSuccess(final CsCart.SelectedSalesCartResponse response) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grandtotalTv.setText(getString(R.string.String_price, response.getGrandtotal()));
                        changeSettleBtnState(response.getGrandtotal());
                        if (mIsRefresh){
                            getSaleCartItem(isAllSelected);
                        }
                    }
                });
            }

            // Failures leave the total and the checkboxes as they are.
            @Override
            public void onFailure(int ret, String errMsg) {
            }
        });
    }


    /**
     * One-item form used by the row checkbox; it updates the total and settle button but never
     * reloads the cart.
     */
    public void selectedSalesCartRequest(long itemId, int action){
        CsCart.SelectedSalesCartRequest.Builder selectedSalesCartRequest = CsCart.SelectedSalesCartRequest.newBuilder();
        selectedSalesCartRequest.addCartItemIds(itemId);
        selectedSalesCartRequest.setAction(action);
        NetEngine.postRequest(selectedSalesCartRequest, new INetEngineListener<CsCart.SelectedSalesCartResponse>() {
            @Override
            public void onSuccess(final CsCart.SelectedSalesCartResponse response) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grandtotalTv.setText(getString(R.string.String_price, response.getGrandtotal()));
                        changeSettleBtnState(response.getGrandtotal());
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
            }
        });
    }


    /**
     * Sets an item's quantity and note on the server. The reply's total is shown as a plain number
     * and kept in selectedGrandTotal for the order screen.
     */
    public void modityCart(long cardItemId, String note, int qty){
        CsCart.ModifySalesCartRequest.Builder builder = CsCart.ModifySalesCartRequest.newBuilder();
        builder.setCartItemId(cardItemId);
        builder.setQty(qty);
        builder.setNote(note);
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.ModifySalesCartResponse>() {

            @Override
            public void onSuccess(final CsCart.ModifySalesCartResponse response) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grandtotalTv.setText(response.getGrandtotal() + "");
                        selectedGrandTotal = response.getGrandtotal();
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {}
        });
    }


    /**
     * Quantity change from a row counter. The item's current note is sent back unchanged, and the
     * reply's total is formatted with String_price.
     */
    public void modityCart(CsCart.SalesCartItem item, int qty){
        CsCart.ModifySalesCartRequest.Builder builder = CsCart.ModifySalesCartRequest.newBuilder();
        builder.setCartItemId(item.getCartItemId());
        builder.setQty(qty);
        builder.setNote(item.getNote());
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.ModifySalesCartResponse>() {

            @Override
            public void onSuccess(final CsCart.ModifySalesCartResponse response) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grandtotalTv.setText(getString(R.string.String_price, response.getGrandtotal()));
                        selectedGrandTotal = response.getGrandtotal();
                    }
                });
            }
            @Override
            public void onFailure(int ret, String errMsg) {}
        });
    }


    /**
     * Asks before removing one item. On confirm the panel is closed first when the prompt came
     * from details, then the item is removed with isDialog true so the badge and cart are
     * refreshed. On cancel from details, switchBottomState toggles the panel.
     */
    public void showDialog (final boolean isDetails, final long cartItemID) {
        dialog = new CustomDialog.Builder(mContext);
        dialog.setMessage(R.string.exit_app);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(isDetails){
                    closeDetailsLayout();
                }
                isClearCount = true;
                removeSaleCart(cartItemID, true);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(isDetails){
                    switchBottomState();
                }
            }
        });
        dialog.create().show();
    }


    /**
     * Prompt shown at settle while buyList is non-empty; delete removes every listed item in one
     * batch request.
     */
    public void showDialog () {
        dialog = new CustomDialog.Builder(mContext);
        dialog.setMessage(R.string.sold_out_msg);
        dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeBatchSalce(buyList);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Updates one warehouse header and select-all after an item checkbox changes. map holds that
     * warehouse's items. Any false entry unticks its header and select-all. The header is ticked
     * only when the true entries equal the whole cart size or this warehouse's item count.
     * Example: 2 of 3 items ticked gives count 2, so the header stays unticked.
     */
    public void changeWareHouseChecked( HashMap<Long, Boolean> isSelecetdMap, List<CsCart.SalesCartItem> allList,
                                        HashMap<Long, Boolean> map, List<CsCart.SalesCartItem> itemList, int warehouseId, boolean wareHouseChecked){
        int count = 0;
        Iterator<Map.Entry<Long, Boolean>> iter = map.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<Long, Boolean> entry = iter.next();
            Long key = entry.getKey();
            Boolean value = entry.getValue();
            if(value){
                count++;
            }else{
                // Headers sit at cartLayout indices 0, 4, 8 and so on; the checkbox is the header
                // layout's first child, tagged with the warehouse id.
                for (int i = 0; i < cartLayout.getChildCount(); i = i+4){
                    LinearLayout linearLayout = (LinearLayout) cartLayout.getChildAt(i);
                    CheckBox wareHouseBox = (CheckBox) linearLayout.getChildAt(0);
                    if((int)wareHouseBox.getTag() == warehouseId){
                        wareHouseBox.setChecked(false);
                        wareHouseCount = -1;
                    }
                }
                allSelectedCB.setChecked(false);
            }
        }
        // Equality with the whole cart size can only hold when one warehouse holds every item; the
        // next branch compares against this warehouse's own items.
        if(count == allList.size()) {
            for (int i = 0; i < cartLayout.getChildCount(); i = i + 4) {
                LinearLayout linearLayout = (LinearLayout) cartLayout.getChildAt(i);
                CheckBox wareHouseBox = (CheckBox) linearLayout.getChildAt(0);
                if ((int) wareHouseBox.getTag() == warehouseId) {
                    wareHouseBox.setChecked(true);
                    wareHouseCount = 0;
                }
            }
        }else if(count == itemList.size()){
            for (int i = 0; i < cartLayout.getChildCount(); i = i + 4) {
                LinearLayout linearLayout = (LinearLayout) cartLayout.getChildAt(i);
                CheckBox wareHouseBox = (CheckBox) linearLayout.getChildAt(0);
                if ((int) wareHouseBox.getTag() == warehouseId) {
                    wareHouseBox.setChecked(true);
                    wareHouseCount = 0;
                }
            }
        } else{
            for (int i = 0; i < cartLayout.getChildCount(); i = i + 4) {
                LinearLayout linearLayout = (LinearLayout) cartLayout.getChildAt(i);
                CheckBox wareHouseBox = (CheckBox) linearLayout.getChildAt(0);
                if ((int) wareHouseBox.getTag() == warehouseId) {
                    wareHouseBox.setChecked(false);
                    wareHouseCount = -1;
                }
            }
        }


        // Counts ticked items across all warehouses; select-all is ticked when that equals the
        // whole cart size.
        int allCount = 0;
        Iterator<Map.Entry<Long, Boolean>> allIter = isSelecetdMap.entrySet().iterator();
        while(allIter.hasNext()){
            Map.Entry<Long, Boolean> entry = allIter.next();
            Long key = entry.getKey();
            Boolean value = entry.getValue();
            if(value){
                allCount++;
            }
        }
        if(allCount == allList.size()){
            allSelectedCB.setChecked(true);
            wareHouseCount = 0;
        }
    }


    /**
     * Counts ticked headers by stepping through cartLayout four children at a time. Settle uses it
     * to warn about several warehouses, and changeCommodityChecked compares it with the warehouse
     * count.
     */
    public int checkWareHouseState(){
        int count = 0;
        for (int i = 0; i < cartLayout.getChildCount(); i = i + 4) {
            LinearLayout linearLayout = (LinearLayout) cartLayout.getChildAt(i);
            CheckBox wareHouseBox = (CheckBox) linearLayout.getChildAt(0);
            if(wareHouseBox.isChecked()){
                count++;
            }
        }
        return count;
    }


    /**
     * Collects the items in warehouse order, totals their quantities into app and the badge, and
     * stores the ordered list in orderedCart. Items whose warehouse is not in the response are left
     * out. Example: warehouses A then B with items A×2, B×3, A×1 give [A×2, A×1, B×3] and badge
     * updates 2, 3, 6. orderedCart is replaced on each warehouse pass, so only the last instance
     * receives the list.
     */
    public List<CsCart.SalesCartItem> getListData(CsCart.GetSalesCartListResponse response) {
        List<CsCart.SalesCartItem> itemList;
        List<CsBase.Warehouse> allList = response.getWarehousesList();
        itemList = response.getItemsList();
        List<CsCart.SalesCartItem> list = new ArrayList<>();
        List<CsBase.Warehouse> itemList1 = new ArrayList<>();
        int count = 0;
        int totalQty;
        for (int i = 0; i < allList.size(); i++) {
            orderedCart = new CommoditysBean();
            itemList1.add(allList.get(i));
            for (int j = 0; j < itemList.size(); j++) {
                if (allList.get(i).getWarehouseId() == itemList.get(j).getWarehouseId()) {
                    totalQty = itemList.get(j).getQty();
                    count = count + totalQty;
                    app.setQtyCount(count);
                    sendCartQty(count);
                    list.add(itemList.get(j));
                }
            }
        }
        orderedCart.setSalesCartItems(list);
        return list;
    }

    /**
     * Opens the details panel from 0 to the screen height when closed and closes it when open;
     * calls during a running animation are ignored.
     */
    public void switchBottomState(){
        int screenHeight = mContext.getWindowManager().getDefaultDisplay().getHeight();
        if (!mIsOpenButtom && !mIsOperaing){
            startAnima(0, screenHeight);
            mIsOpenButtom = true;
        } else if (mIsOpenButtom && !mIsOperaing){
            startAnima(screenHeight, 0);
            mIsOpenButtom = false;
        }
    }

    /**
     * Animates mLlComfirmInfo's height from fromWhere to toPlace over 500 ms by rewriting its
     * layout params each frame. mLlComfirmInfo must be a direct child of rootView with FrameLayout
     * params. mIsOperaing stays true from start until the animation ends or is cancelled.
     */
    public void startAnima(int fromWhere, int toPlace){
        ValueAnimator animator = ValueAnimator.ofInt(fromWhere, toPlace);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLlComfirmInfo.getLayoutParams();
                params.height = height;
                rootView.updateViewLayout(mLlComfirmInfo, params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsOperaing= true;
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsOperaing= false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsOperaing= false;
            }
        });

        animator.start();
    }



    /**
     * Removes one item. With isDialog set it changes the count and badge and reloads the cart. In
     * every case the reply's total is shown on the UI thread.
     */
    public void removeSaleCart(long cartItemID, final boolean isDialog){
        CsCart.RemoveSalesCartRequest.Builder builder = CsCart.RemoveSalesCartRequest.newBuilder();
        builder.setCartItemId(cartItemID);
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.RemoveSalesCartResponse>() {

            @Override
            public void onSuccess(final CsCart.RemoveSalesCartResponse response) {
                LogUtils.d(response.toString());
                if (isDialog){
                    int newqty = app.getQtyCount();
                    app.setQtyCount(newqty--);
                    sendCartQty(newqty);
                    getSaleCartItem(false);
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grandtotalTv.setText(getString(R.string.String_price, response.getGrandtotal()));
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
            }
        });
    }

    /**
     * Removes the given items in one request. On success it empties buyList, lowers the running
     * count in app with a floor of 0, sends the badge and reloads the cart. It then shows the
     * reply's total on the UI thread.
     */
    public void removeBatchSalce(final List<Long> cartItemIds){
        CsCart.RemoveBatchSalesCartRequest.Builder builder = CsCart.RemoveBatchSalesCartRequest.newBuilder();
        builder.addAllCartItemIds(cartItemIds);
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.RemoveBatchSalesCartResponse>() {

            @Override
            public void onSuccess(final CsCart.RemoveBatchSalesCartResponse response) {
                LogUtils.d(response.toString());
                buyList.clear();
                int count = app.getQtyCount();
                if((count - cartItemIds.size()) > 0){
                    app.setQtyCount(count - cartItemIds.size());
                }else{
                    app.setQtyCount(0);
                }
                sendCartQty(count);
                getSaleCartItem(false);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grandtotalTv.setText(getString(R.string.String_price, response.getGrandtotal()));
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
            }
        });
    }


    /**
     * Builds a flat list with, for each warehouse, a type 0 bean followed by one type 1 bean per
     * item in it; each item bean holds the whole commodity list. Example: warehouse A with 2 items
     * and B with 1 give types 0, 1, 1, 0, 1. Items whose warehouse is absent add nothing.
     */
    public List<CommoditysBean> getCommodityData(List<CsBase.Warehouse> whList, List<CsCart.SalesCartItem> commodityList){
        List<CommoditysBean> list = new ArrayList<>();
        for(int i = 0; i < whList.size(); i++) {
            CommoditysBean warehousecb = new CommoditysBean();
            warehousecb.setType(0);
            list.add(warehousecb);
            for (int j = 0; j < commodityList.size(); j++) {
                if(whList.get(i).getWarehouseId() == commodityList.get(j).getWarehouseId()){
                    CommoditysBean commoditycb = new CommoditysBean();
                    commoditycb.setSalesCartItems(commodityList);
                    commoditycb.setType(1);
                    list.add(commoditycb);
                }
            }
        }
        return list;
    }

    /**
     * Posts the count inside a BusEvent on the default EventBus for its subscribers.
     */
    public void sendCartQty(int count){
        EventBus.getDefault().post(new BusEvent(36,null,count));
    }

    /**
     * True while startAnima runs, so switchBottomState ignores taps mid-animation.
     */
    private boolean mIsOperaing = false;
    private boolean isClearCount = false;
    private int position;
    /**
     * Latest grand total from a cart load or selection change; it goes to the order screen.
     */
    private float selectedGrandTotal;
    private int listViewId = 268505089;

    /**
     * Lets mScrollView take focus ahead of its children and on every touch, so tapping the layout
     * pulls focus off a focused child. Returning false leaves the touch to the usual handling.
     */
    private void killEditFocused() {
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }


}
