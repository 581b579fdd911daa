/*
 * Renders sales orders as rows that show the date, the total, a group-order tag, a state label and
 * up to five cover images, and opens a detail screen when a row is tapped. The cover URLs come
 * from a second list, urls, which is read by the same position as the orders, so it must hold at
 * least as many entries as there are orders. getView reuses a Holder kept in the row's tag, and
 * addCover resets all five image views before it shows the current order's covers. The order's
 * state decides which detail screen opens and how the order is passed to it.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.SimpleBaseAdapter;
import com.belromex.app.bean.SalesOrderBean;
import com.belromex.app.ui.activity.OrderDetailCanceledActivity;
import com.belromex.app.ui.activity.OrderDetailPandingActivity;
import com.belromex.app.ui.activity.OrderDetailPayedActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.belromex.app.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsBase;

public class OrderItemAdapter extends SimpleBaseAdapter<SalesOrderBean> {
    /**
     * Parallel to the order list: the value of entry n is a comma-separated list of cover URLs for
     * order n.
     */
    List<CsBase.PairIntStr> mUrls;

    public OrderItemAdapter(Activity context, List<SalesOrderBean> mDatas, List<CsBase.PairIntStr> urls) {
        super(context, mDatas);
        mUrls = urls;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final SalesOrderBean item = getItem(position);

        Holder holder;
        if (v == null) {
            holder = new Holder();
            v = View.inflate(mContent, R.layout.item_for_order, null);
            holder.mTvTime = (TextView) v.findViewById(R.id.timeTv);
            holder.mTvPrice = (TextView) v.findViewById(R.id.priceTv);
            holder.mTAGTv = (TextView) v.findViewById(R.id.TAGTv);
            holder.childs[0] = (ImageView) v.findViewById(R.id.icon_01);
            holder.childs[1] = (ImageView) v.findViewById(R.id.icon_02);
            holder.childs[2] = (ImageView) v.findViewById(R.id.icon_03);
            holder.childs[3] = (ImageView) v.findViewById(R.id.icon_04);
            holder.childs[4] = (ImageView) v.findViewById(R.id.icon_05);
            holder.mStateTv = (TextView) v.findViewById(R.id.stateTv);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        holder.mTvTime.setText("订单日期:" + TimeUtils.getDateStyle(item.create_time));
        String string = mContent.getResources().getString(R.string.String_price);
        // The price resource is a format pattern filled with the order's grand total, and the
        // result follows the order-total label.
        String price = String.format(string, item.grand_total);
        holder.mTvPrice.setText("订单总额: " + price);
        // The tag view is shown only for orders flagged is_crowd. The else branch hides it again
        // on recycled rows.
        if (item.is_crowd) {
            holder.mTAGTv.setVisibility(View.VISIBLE);
        } else {
            holder.mTAGTv.setVisibility(View.GONE);
        }

        // A fallback text is set first, and states 0 to 7 then replace it with their label from
        // tags. So state 4 shows tags[4], while state 9 keeps "state = 9".
        holder.mStateTv.setText("state = " + item.state);
        if(item.state >=0 && item.state <=7){
            holder.mStateTv.setText(tags[item.state]);
        }

        // List.get throws if mUrls has fewer entries than the order list. Splitting "a,b,c" yields
        // three URLs.
        CsBase.PairIntStr pairIntStr = mUrls.get(position);
            String[] split = pairIntStr.getV().split(",");
            addCover(holder.childs, split);

        //点击进入订单详情
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 1, 2 and 3 pass the whole serializable order inside a Bundle stored under
                // "bean". States 4 to 7 pass only order_id under the same key. Any other state
                // does nothing on tap.
                switch (item.state) {
                    //1:待支付 2:等待取消
                    case 1:
                    case 2:
                        Intent intent1 = new Intent(mContent, OrderDetailPandingActivity.class);
                        Bundle data1 = new Bundle();
                        data1.putSerializable("bean", item);
                        intent1.putExtra("bean", data1);
                        mContent.startActivity(intent1);
                        break;
                    case 3: //已取消
                        Intent intent2 = new Intent(mContent, OrderDetailCanceledActivity.class);
                        Bundle data2 = new Bundle();
                        data2.putSerializable("bean", item);
                        intent2.putExtra("bean", data2);
                        mContent.startActivity(intent2);
                        break;

                    case 4:
                    case 5:
                    case 6:
                        Intent intent4 = new Intent(mContent, OrderDetailPayedActivity.class);
                        intent4.putExtra("bean", item.order_id);
                        mContent.startActivity(intent4);
                        break;
                    //7 拼单中
                    case 7:

                        Intent intent5 = new Intent(mContent, OrderDetailPayedActivity.class);
                        intent5.putExtra("bean", item.order_id);
                        mContent.startActivity(intent5);
                        break;
                }
            }
        });
        return v;
    }

    /**
     * Indexed by state. Index 0 is empty, so state 0 shows a blank label, and the eight entries
     * match the 0..7 bounds check in getView.
     */
    String tags[] = {"", "待支付", "等待取消", "已取消", "已支付", "部分发货", "全部发货", "拼单中"};


    /**
     * Each call first hides all image views and resets each one through the loader, then shows one
     * view per URL up to the number of views. Three URLs show the first three views, and seven
     * URLs show only five.
     */
    private void addCover(ImageView[] childs, String[] strs) {
        //加载默认图片
        for (int i = 0; i < childs.length; i++) {
            childs[i].setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("", childs[i], ImageLoaderHelper.getInstance(mContent).getDisplayOptions());

        }
        for (int i = 0; i < childs.length; i++) {
            // Stops once the URLs run out, leaving the remaining views hidden by the first loop.
            if (i >= strs.length)
                break;
            childs[i].setVisibility(View.VISIBLE);
            // A fixed suffix is appended to each URL before loading.
            ImageLoader.getInstance().displayImage(strs[i] + "!small9", childs[i], ImageLoaderHelper.getInstance(mContent).getDisplayOptions());
        }

    }


    static class Holder {
        TextView mTvTime;
        TextView mTvPrice;
        TextView mTAGTv;
        /**
         * Five slots, filled from icon_01 to icon_05 in getView; their count bounds both loops in
         * addCover.
         */
        ImageView[] childs = new ImageView[5];
        TextView mStateTv;
    }
}
