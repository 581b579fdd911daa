/*
 * Shows one paid sales order. setInitView reads the order id from the intent and builds the header
 * and footer views. getSalesDetail then fetches the detail and sorts its items by state into four
 * tabs: parcel, to send, sent and other. currentIndex names the tab, and switchState repaints the
 * tab colors and picks the adapter, so every change of tab, fold flag or data ends in a call to
 * it. A tab with more than three items also keeps a three-item short list and its own fold flag,
 * toggled from the footer. The header button sends a cancel request.
 */
package com.belromex.app.ui.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.SalesOrderItemBean;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.SalesOrderManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.net.RequestNetListener;
import com.belromex.app.ui.adapter.SalesOrderDetailPayedAdapter;
import com.belromex.app.ui.adapter.ShippingAdapter;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.CrowdProgressDetail;
import com.belromex.app.ui.view.CrowdTimer;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.TimeUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsOrder;

/**
 * 订单详情页：已支付的订单
 * 包含 1.已加入包裹 2：待出库 3：已发货 4：其他
 * 头部和底部放在listview的headerView和footer中，tab文字根据选中状态改变颜色
 */
public class OrderDetailPayedActivity extends BaseActivity {

    private LinearLayout navLayout;
    private ImageView leftIv;
    private TextView leftTv;
    private TextView centerTv;
    private ImageView rightIv;
    private TextView rigthTv;
    private ListView mListView;
    private ListView mShippingListView;
    /**
     * Order id read from the intent extra "bean" in setInitView, or 0 when the extra is absent. It
     * is the id used both to fetch the detail and to cancel the order.
     */
    public long mLong = 0l;

    private TextView idTv;
    private TextView timeTv;
    private TextView countTv;
    private TextView priceTv;
    private TextView percelTv;
    private TextView toSendTv;
    private TextView sendedTv;
    private TextView otherTv;

    public Button editBtn;
    private CrowdProgressDetail mProgressDetail;
    private CrowdTimer mCrowdTimer;
    public LinearLayout otherLayout;
    public TextView nameTv;
    public TextView addressTv;
    public TextView deliverTv;
    public TextView feeTv;
    public TextView methodTv;
    public TextView wareHouseTv;
    /**
     * Tab ids held in currentIndex and matched in switchState, the click listener and
     * onEventMainThread. They are not server item states; getSalesDetail maps state 5 to parcel, 6
     * to to-send, 7 to sent, and 1-4 and 8-10 to other.
     */
    public static final int stateParcel = 1;
    public static final int stateToSend = 2;
    public static final int stateSended = 3;
    public static final int stateOther = 4;
    public int currentIndex = stateParcel;//当前tab的标志
    /**
     * The four full lists stay null until the detail arrives, which is why switchState skips a tab
     * whose list is null.
     */
    private List<SalesOrderItemBean> parceleds;//加入包裹中的订单商品
    private List<SalesOrderItemBean> toSends;//待出库的订单商品
    private List<SalesOrderItemBean> sendeds;
    private List<SalesOrderItemBean> others;
    /**
     * Short lists hold the first three items of their full list. They are built only when that
     * list has more than three items and otherwise stay null, so switchState reads their size only
     * under the same size check.
     */
    private List<SalesOrderItemBean> parceledShorts;//加入包裹中的状态的商品的截取，如果数量大于3
    private List<SalesOrderItemBean> toSendShorts;//待出库的订单商品
    private List<SalesOrderItemBean> sendedsShort;//数量大于3的时候
    private List<SalesOrderItemBean> otherShorts;//数量大于3的时候
    /**
     * Adapters are created on first use in switchState and reused after that, so each keeps the
     * list and the isDirect value it was built with.
     */
    private SalesOrderDetailPayedAdapter perceledAdapter;
    private SalesOrderDetailPayedAdapter perceledShortAdapter;//加入包裹中的状态的商品的截取，如果数量大于3
    private SalesOrderDetailPayedAdapter tosendAdapter;
    private SalesOrderDetailPayedAdapter toSendShortAdapter;
    private SalesOrderDetailPayedAdapter sendedAdapter;
    private SalesOrderDetailPayedAdapter sendShortAdapter;
    private SalesOrderDetailPayedAdapter otherAdapter;
    private SalesOrderDetailPayedAdapter otherShortAdapter;
    private TextView payMethodTv;
    public RelativeLayout shrinkLayout;
    public TextView shrinkCountTv;
    public ImageView upIv;
    /**
     * Fold flags start true, so a tab with more than three items first shows only three. Each tab
     * keeps its own flag across tab switches.
     */
    private boolean parcelShrink = true;//加入包裹部分是否处于折叠状态
    private boolean toSendShrink = true;//待出库
    private boolean sendShrink = true;
    private boolean otherShrink = true;
    private String[] btnStr = {"", "去发货", "查看包裹", "查看物流", "其他"};
    /**
     * Set to true when the order's shipping scheme is 1. It must be set before any adapter is
     * built, because each adapter takes it when constructed.
     */
    public boolean isDirect = false;

    @Override
    public View setInitView() {
        // Order matters here: the footer and header are added and their views found before
        // getSalesDetail runs, because its callback writes to those TextViews and calls
        // switchState.
        View view = View.inflate(this, R.layout.activity_order_detail_payed, null);
        mLong = getIntent().getLongExtra("bean", 0l);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        rightIv = (ImageView) view.findViewById(R.id.iv_right);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        rigthTv = (TextView) view.findViewById(R.id.tv_right);
        // Only the back icon and back text of the nav bar get the click listener; the right icon
        // and right text are hidden.
        rightIv.setVisibility(View.GONE);
        rigthTv.setVisibility(View.GONE);
        leftIv.setOnClickListener(onClickListener);
        leftTv.setOnClickListener(onClickListener);
        leftTv.setText("已支付订单");
        centerTv.setText("已支付");
        mListView = (ListView) view.findViewById(R.id.mListView);
        View footView = View.inflate(this, R.layout.layout_order_payed, null);
        // The footer holds the shipping list, address, delivery and payment rows and the fold bar,
        // so those views are looked up in footView rather than in view.
        mListView.addFooterView(footView);
        mShippingListView = (ListView) footView.findViewById(R.id.list_shipping);
        otherLayout = (LinearLayout) footView.findViewById(R.id.otherLayout);
        addressTv = (TextView) footView.findViewById(R.id.ad_address_tv);
        nameTv = (TextView) footView.findViewById(R.id.ad_name_tv);
        deliverTv = (TextView) footView.findViewById(R.id.deliverTv);
        addCrowdView();
        payMethodTv = (TextView) footView.findViewById(R.id.payment_type_tv);
        shrinkCountTv = (TextView) footView.findViewById(R.id.itemCountTv);
        shrinkLayout = (RelativeLayout) footView.findViewById(R.id.shrinkLayout);
        shrinkLayout.setOnClickListener(onClickListener);
        upIv = (ImageView) footView.findViewById(R.id.upIv);
        getSalesDetail();
        // Runs before any detail exists. With every list null it only blacks out the other tabs,
        // turns the parcel tab red and hides the fold bar; the adapter is set later, when the
        // callback calls switchState again.
        switchState();
        return view;
    }

    /**
     * 添加crowd模块的headerview
     */
    public void addCrowdView() {
        // The header holds the order summary, the four tab labels, the cancel button and the crowd
        // timer and progress views. The button starts hidden, and getSalesDetail shows it only
        // when cancelling is allowed.
        View mHeadView = View.inflate(this, R.layout.layout_order_crowd_detail, null);
        idTv = (TextView) mHeadView.findViewById(R.id.idTv);
        priceTv = (TextView) mHeadView.findViewById(R.id.priceTv);
        timeTv = (TextView) mHeadView.findViewById(R.id.timeTv);
        countTv = (TextView) mHeadView.findViewById(R.id.countTv);
        percelTv = (TextView) mHeadView.findViewById(R.id.percelTv);
        percelTv.setOnClickListener(onClickListener);
        toSendTv = (TextView) mHeadView.findViewById(R.id.toSendTv);
        toSendTv.setOnClickListener(onClickListener);
        sendedTv = (TextView) mHeadView.findViewById(R.id.sendedTv);
        sendedTv.setOnClickListener(onClickListener);
        otherTv = (TextView) mHeadView.findViewById(R.id.otherTv);
        otherTv.setOnClickListener(onClickListener);
        editBtn = (Button) mHeadView.findViewById(R.id.editBtn);
        editBtn.setVisibility(View.GONE);
        editBtn = (Button) mHeadView.findViewById(R.id.editBtn);
        editBtn.setOnClickListener(onClickListener);
        mCrowdTimer = (CrowdTimer) mHeadView.findViewById(R.id.crowd_timer);
        mProgressDetail = (CrowdProgressDetail) mHeadView.findViewById(R.id.crowd_progress_detail);
        navLayout = (LinearLayout) mHeadView.findViewById(R.id.navLayout);
        navLayout.setVisibility(View.VISIBLE);
        // The header is attached before any adapter is set on mListView, as older Android versions
        // require for addHeaderView.
        mListView.addHeaderView(mHeadView);
    }

    /**
     * One listener serves the tab labels, cancel button, fold bar and back controls. A tab click
     * only sets currentIndex and repaints through switchState.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sendedTv:
                    currentIndex = stateSended;
                    switchState();
                    break;
                case R.id.percelTv:
                    currentIndex = stateParcel;
                    switchState();
                    break;
                case R.id.toSendTv:
                    currentIndex = stateToSend;
                    switchState();
                    break;
                case R.id.otherTv:
                    currentIndex = stateOther;
                    switchState();
                    break;
                case R.id.editBtn:
                    changeOrderState();
                    break;
                case R.id.shrinkLayout:
                    // The fold bar toggles the flag of the tab now shown, then repaints. For
                    // example, on the sent tab with 5 items one click makes sendShrink false, so
                    // all 5 items show with an up arrow.
                    switch (currentIndex) {
                        case stateParcel:
                            parcelShrink = parcelShrink ? false : true;
                            switchState();
                            break;
                        case stateToSend:
                            toSendShrink = toSendShrink ? false : true;
                            switchState();
                            break;
                        case stateSended:
                            sendShrink = sendShrink ? false : true;
                            switchState();
                            break;
                        case stateOther:
                            otherShrink = otherShrink ? false : true;
                            switchState();
                            break;
                    }
                    break;
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;

            }
        }
    };

    /**
     * 切换tab标签时改变字体颜色和内容
     */
    public void switchState() {
        // Every tab is reset to black and the fold bar is hidden first. That way only the selected
        // tab ends up red, and the bar shows only when that tab has more than three items.
        percelTv.setTextColor(Color.BLACK);
        toSendTv.setTextColor(Color.BLACK);
        sendedTv.setTextColor(Color.BLACK);
        otherTv.setTextColor(Color.BLACK);
        shrinkLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        switch (currentIndex) {
            case stateParcel:
                percelTv.setTextColor(Color.RED);
                if (parceleds != null) {
                    if (perceledAdapter == null) {
                        perceledAdapter = new SalesOrderDetailPayedAdapter(this, parceleds, isDirect);
                    }
                    // With more than three items, the bar text and arrow follow the fold flag:
                    // folded shows the short adapter and a down arrow, open shows the full adapter
                    // and an up arrow. With three or fewer, the full adapter is shown and the bar
                    // stays hidden.
                    if (parceleds.size() > 3) {//要考虑折叠效果
                        shrinkLayout.setVisibility(View.VISIBLE);
                        shrinkList(parcelShrink, parceleds.size(), parceledShorts.size());
                        if (parcelShrink) {
                            if (perceledShortAdapter == null) {
                                perceledShortAdapter = new SalesOrderDetailPayedAdapter(this, parceledShorts, isDirect);
                            }
                            mListView.setAdapter(perceledShortAdapter);
                            upIv.setImageResource(R.mipmap.arrow_down);
                        } else {
                            mListView.setAdapter(perceledAdapter);
                            upIv.setImageResource(R.mipmap.arrow_up);
                        }
                    } else {
                        mListView.setAdapter(perceledAdapter);
                    }
                }
                break;
            case stateToSend:
                toSendTv.setTextColor(Color.RED);
                if (toSends != null) {
                    if (tosendAdapter == null) {
                        tosendAdapter = new SalesOrderDetailPayedAdapter(this, toSends, isDirect);
                    }
                    if (toSends.size() > 3) {//要考虑折叠效果
                        // shrinkList itself makes the bar visible, so this tab shows the bar just
                        // as the other tabs do.
                        shrinkList(toSendShrink, toSends.size(), toSendShorts.size());
                        if (toSendShortAdapter == null) {
                            toSendShortAdapter = new SalesOrderDetailPayedAdapter(this, toSendShorts, isDirect);
                        }
                        if (toSendShrink) {
                            mListView.setAdapter(toSendShortAdapter);
                            upIv.setImageResource(R.mipmap.arrow_down);
                        } else {
                            mListView.setAdapter(tosendAdapter);
                            upIv.setImageResource(R.mipmap.arrow_up);
                        }
                    } else {
                        mListView.setAdapter(tosendAdapter);
                    }
                }
                break;
            case stateSended:
                sendedTv.setTextColor(Color.RED);
                if (sendeds != null) {
                    if (sendedAdapter == null) {
                        sendedAdapter = new SalesOrderDetailPayedAdapter(this, sendeds, isDirect);
                    }
                    if (sendeds.size() > 3) {//要考虑折叠效果
                        shrinkLayout.setVisibility(View.VISIBLE);
                        shrinkList(sendShrink, sendeds.size(), sendedsShort.size());
                        if (sendShortAdapter == null) {
                            sendShortAdapter = new SalesOrderDetailPayedAdapter(this, sendedsShort, isDirect);
                        }
                        if (sendShrink) {
                            mListView.setAdapter(sendShortAdapter);
                            upIv.setImageResource(R.mipmap.arrow_down);
                        } else {
                            mListView.setAdapter(sendedAdapter);
                            upIv.setImageResource(R.mipmap.arrow_up);
                        }
                    } else {
                        mListView.setAdapter(sendedAdapter);
                    }
                }
                break;
            case stateOther:
                otherTv.setTextColor(Color.RED);
                if (others != null) {
                    if (otherAdapter == null) {
                        otherAdapter = new SalesOrderDetailPayedAdapter(this, others, isDirect);
                    }
                    if (others.size() > 3) {//要考虑折叠效果
                        shrinkLayout.setVisibility(View.VISIBLE);
                        shrinkList(otherShrink, others.size(), otherShorts.size());
                        if (otherShortAdapter == null) {
                            otherShortAdapter = new SalesOrderDetailPayedAdapter(this, otherShorts, isDirect);
                        }
                        if (otherShrink) {
                            mListView.setAdapter(otherShortAdapter);
                            upIv.setImageResource(R.mipmap.arrow_down);
                        } else {
                            mListView.setAdapter(otherAdapter);
                            upIv.setImageResource(R.mipmap.arrow_up);
                        }
                    } else {
                        mListView.setAdapter(otherAdapter);
                    }
                }
                break;
        }
    }

    /**
     * 根据订单id获取已支付订单的详细信息
     */
    public void getSalesDetail() {
        // The success callback fills the header, sorts the items, builds the short lists, picks
        // the starting tab and calls switchState. onFailure leaves the screen as setInitView built
        // it.
        SalesOrderManager.getSalesOrderDetail(mLong, new RequestNetListener<CsOrder.NewSalesOrderDetailResponse>() {
            @Override
            public void onSuccess(CsOrder.NewSalesOrderDetailResponse response) {
                KLog.i("getSalesDetail", response.toString());
                priceTv.setText("订单总额: ￥" + response.getOrder().getGrandTotal());
                idTv.setText("订单编号: " + response.getOrder().getOrderNumber());
                // This count is replaced further down by the sum of item quantities across all
                // four tabs.
                countTv.setText("商品数量:" + response.getOrderItemsCount());
                timeTv.setText("订单日期: " + TimeUtils.getDateStyle(response.getOrder().getCreateTime()));
                // isDirect is set here, before switchState builds any adapter for this detail.
                if (response.getOrder().getShippingScheme() == 1) {//直发
                    isDirect = true;
                }
                //非众筹订单且所有商品的状态都为2，才可以取消
                boolean isShowEdit = !response.getOrder().getIsCrowd();
                if (isShowEdit) {
                    // An empty item list leaves isShowEdit true, so a non-crowd order with no
                    // items still shows the cancel button. The first item whose state is not 2
                    // turns it false and ends the loop.
                    for (int i = 0; i < response.getOrderItemsList().size(); i++) {
                        if (response.getOrderItemsList().get(i).getState() != 2) {
                            isShowEdit = false;
                            break;
                        }
                    }
                }

                if (isShowEdit) {
                    editBtn.setVisibility(View.VISIBLE);
                }

                // For a non-crowd order the crowd timer and progress views are hidden; for a crowd
                // order they keep their layout visibility.
                if (!response.getOrder().getIsCrowd() || mProgressDetail == null) {
                    mProgressDetail.setVisibility(View.GONE);
                    mCrowdTimer.setVisibility(View.GONE);
                }
                //分类
                parceleds = new ArrayList<>();
                toSends = new ArrayList<>();
                sendeds = new ArrayList<>();
                others = new ArrayList<>();
                long parceledQty = 0;//加入包裹中
                long toSendQty = 0;//待出库的商品数量
                long sendedQty = 0;//已发货的商品总数量
                long otherQty = 0;//其他的商品总数量
                long countParcel = 0;//已加入包裹的总数量
                // Each item goes into at most one list according to its state; states outside 1-10
                // join no list and count in no total. Quantities add getQty per item, so two sent
                // items of qty 2 and 3 give sendedQty 5.
                for (CsOrder.SalesOrderItem it : response.getOrderItemsList()) {
                    switch (it.getState()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            others.add(ClassUtil.conventSalsOrderItem2Bean(it));
                            otherQty += it.getQty();
                            break;
                        case 5:
                            parceleds.add(ClassUtil.conventSalsOrderItem2Bean(it));
                            parceledQty += it.getQty();
                            // The parcel tab label adds up getQtyPack, but the order total at the
                            // count line uses parceledQty, which adds up getQty. The two can
                            // differ.
                            countParcel += it.getQtyPack();
                            break;
                        case 6:
                            toSends.add(ClassUtil.conventSalsOrderItem2Bean(it));
                            toSendQty += it.getQty();
                            break;
                        case 7:
                            sendeds.add(ClassUtil.conventSalsOrderItem2Bean(it));
                            sendedQty += it.getQty();
                            break;
                        case 8:
                        case 9:
                        case 10:
                            others.add(ClassUtil.conventSalsOrderItem2Bean(it));
                            otherQty += it.getQty();
                            break;
                    }
                }
                // The null checks always pass, since the lists were just created; only the size
                // test matters. Each short list copies the first three entries, so 5 parcel items
                // give a short list of items 0-2.
                if (parceleds != null && parceleds.size() > 3) {
                    parceledShorts = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        parceledShorts.add(parceleds.get(i));
                    }
                }
                if (toSends != null && toSends.size() > 3) {
                    toSendShorts = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        toSendShorts.add(toSends.get(i));
                    }
                }
                if (sendeds != null && sendeds.size() > 3) {
                    sendedsShort = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        sendedsShort.add(sendeds.get(i));
                    }
                }
                if (others != null && others.size() > 3) {
                    otherShorts = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        otherShorts.add(others.get(i));
                    }
                }
                // 默认显示第一个有商品的分类
                if (parceleds != null && parceleds.size() > 0) {
                    currentIndex = stateParcel;
                } else if (toSends != null && toSends.size() > 0) {
                    currentIndex = stateToSend;
                } else if (sendeds != null && sendeds.size() > 0) {
                    currentIndex = stateSended;
                } else {
                    // Falls back to the other tab even when it is empty. switchState then shows an
                    // empty list and no fold bar.
                    currentIndex = stateOther;
                }
                // Overwrites the earlier count with the sum of getQty over the four tabs. For
                // example, 2 parcel, 0 to-send, 5 sent and 1 other give 8.
                countTv.setText("商品数量: " + (parceledQty + toSendQty + sendedQty + otherQty));
                percelTv.setText("已加入包裹(" + countParcel + ")");
                toSendTv.setText("待出库(" + toSendQty + ")");
                sendedTv.setText("已发货(" + sendedQty + ")");
                otherTv.setText("其他(" + otherQty + ")");
                // The pay method value from the server is used directly as an index into
                // Constants.PAY_METHOD.
                payMethodTv.setText(Constants.PAY_METHOD[response.getOrder().getPayMethod()]);
                // Repaints with the filled lists. Any adapter built for the first time here gets
                // the isDirect value set above.
                switchState();
                // The address, delivery and shipping rows of the footer are filled only for scheme
                // 1 orders.
                if (response.getOrder().getShippingScheme() == 1) {//直发
                    showOtherInfo(response);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public void goDetail(long id) {

    }

    /**
     * 取消订单
     */
    public void changeOrderState() {
        // Sends a cancel request for the order id in mLong, and both callbacks post their UI work
        // through UIUtils.postTaskSafely. On success the title reads 等待取消 and the button is hidden
        // so it is not pressed again. On failure only a toast is shown and the button stays.
        CsOrder.CancelSalesOrderRequest.Builder build = CsOrder.CancelSalesOrderRequest.newBuilder();
        build.setOrderId(mLong);
        NetEngine.postRequest(build, new INetEngineListener<CsOrder.CancelSalesOrderResponse>() {
            @Override
            public void onSuccess(CsOrder.CancelSalesOrderResponse data) {
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        KLog.i("取消成功");
                        centerTv.setText("等待取消");
                        editBtn.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        mViewUtils.toast("取消失败，请稍后重试");
                    }
                });
            }
        });
    }


    /**
     * Shows the fold bar with a count: folded gives the number of hidden items, open gives the
     * total. With 7 items and a 3-item short list, folded reads 还有4项 and open reads 共有7项.
     */
    public void shrinkList(boolean isshrink, int totalCount, int shortCount) {
        shrinkLayout.setVisibility(View.VISIBLE);
        if (isshrink) {
            shrinkCountTv.setText("还有" + (totalCount - shortCount) + "项");
        } else {
            shrinkCountTv.setText("共有" + totalCount + "项");
        }
    }


    /**
     * Fills the footer for the order: delivery label, name and phone, address line and the
     * shipping list. It also hides the cancel button when any item has a crowd id above 0,
     * overriding the choice made in getSalesDetail.
     */
    public void showOtherInfo(CsOrder.NewSalesOrderDetailResponse response) {
        String format = getResources().getString(R.string.String_price);
        float shippingTotal = getFee(response.getShippingsList());
        String.format(format, shippingTotal);
        if (response.getOrder().getShippingScheme() == 1) {//直发
            otherLayout.setVisibility(View.VISIBLE);
            deliverTv.setText(getString(R.string.send_direct_));
        } else if (response.getOrder().getShippingScheme() == 2) {//合并发货
            deliverTv.setText(getString(R.string.String_merge_order));
        }
        for (CsOrder.SalesOrderItem orderItem : response.getOrderItemsList()) {
            if (orderItem.getCrowd().getCrowdId() > 0) {
                editBtn.setVisibility(View.GONE);
            }
        }
        // The address text is the full region name followed directly by the street, with no
        // separator. The name line joins name and phone with a comma.
        String address = response.getAddress().getFullRegionName();
        address += response.getAddress().getStreet();
        nameTv.setText(response.getAddress().getName() + "," + response.getAddress().getPhone());
        addressTv.setText(address);
        // A new ShippingAdapter is built from the response's shipping list on every call.
        ShippingAdapter shippingAdapter = new ShippingAdapter(this, response.getShippingsList());
        mShippingListView.setAdapter(shippingAdapter);
    }

    /**
     * 获取邮费总额
     */
    private float getFee(List<CsOrder.SalesOrderShipping> shippingsList) {
        // Adds up getShippingFee over the list and skips null entries; a null or empty list gives
        // 0. For example, fees 5.0 and 3.5 give 8.5.
        float shippingTotal = 0;
        if (shippingsList == null) {
            shippingTotal = 0;
        } else {
            for (CsOrder.SalesOrderShipping it : shippingsList) {
                if (it != null) {
                    shippingTotal += it.getShippingFee();
                }
            }
        }
        return shippingTotal;
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        // The base class handles the event first. For type 102, both adapters of the tab now shown
        // are told their data changed, so the visible rows redraw. Adapters of other tabs are not
        // notified, and other event types do nothing more here.
        switch (event.getType()) {
            case 102:
                switch (currentIndex) {
                    case stateParcel:
                        if (perceledAdapter != null) {
                            perceledAdapter.notifyDataSetChanged();
                        }
                        if (perceledShortAdapter != null) {
                            perceledShortAdapter.notifyDataSetChanged();
                        }
                        break;
                    case stateToSend:
                        if (tosendAdapter != null) {
                            tosendAdapter.notifyDataSetChanged();
                        }
                        if (toSendShortAdapter != null) {
                            toSendShortAdapter.notifyDataSetChanged();
                        }
                        break;
                    case stateSended:
                        if (sendedAdapter != null) {
                            sendedAdapter.notifyDataSetChanged();
                        }
                        if (sendShortAdapter != null) {
                            sendShortAdapter.notifyDataSetChanged();
                        }
                        break;
                    case stateOther:
                        if (otherAdapter != null) {
                            otherAdapter.notifyDataSetChanged();
                        }
                        if (otherShortAdapter != null) {
                            otherShortAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                break;
        }
    }

}
