/*
 * Shows the gift card balance and the list of balance changes. Both are refreshed each time the
 * screen comes to the front. The balance is handed to GiftCardManager, which writes it into
 * mBalanceTv. The records come from a separate request whose result replaces mRecords on the UI
 * thread. RecordAdapter reads mRecords directly and formats each row's time and signed amount.
 */
package com.belromex.app.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.GiftCardManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cynonor.CsCard;

/**
 * 充值卡账户: 账户余额和使用记录
 */
public class GiftCardAccountActivity extends BaseActivity {
    private View mRootView;
    private TextView mBalanceTv;
    private ListView mRecordLv;
    private TextView mEmptyTv;
    /**
     * Shared with RecordAdapter. It is cleared and refilled in place and then followed by
     * notifyDataSetChanged.
     */
    private List<CsCard.GiftCardRecord> mRecords = new ArrayList<CsCard.GiftCardRecord>();
    private RecordAdapter mAdapter;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_gift_card_account, null);
        TitleBarView titleBarView = new TitleBarView(mRootView);
        titleBarView.setTitle(getString(R.string.gift_card_account_title));
        titleBarView.getImageViewLeft().setOnClickListener(this);
        mBalanceTv = (TextView) mRootView.findViewById(R.id.gift_card_account_balance_tv);
        mRecordLv = (ListView) mRootView.findViewById(R.id.gift_card_account_record_lv);
        mEmptyTv = (TextView) mRootView.findViewById(R.id.gift_card_account_empty_tv);
        mAdapter = new RecordAdapter();
        mRecordLv.setAdapter(mAdapter);
        return mRootView;
    }

    /**
     * Runs after setInitView and again on every return to this screen, so both the balance and the
     * records are reloaded each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GiftCardManager.getInstance().showGiftCardBalance(this, mBalanceTv);
        getBalanceRecords();
    }

    /**
     * 使用记录
     */
    private void getBalanceRecords() {
        // The loading call is given 5000; the success path closes it on the UI thread.
        showLoading(5000);
        CsCard.GiftCardBalanceListAjaxRequest.Builder builder = CsCard.GiftCardBalanceListAjaxRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.GiftCardBalanceListAjaxReponse>() {
            @Override
            public void onSuccess(final CsCard.GiftCardBalanceListAjaxReponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        mRecords.clear();
                        mRecords.addAll(response.getRecordsList());
                        mAdapter.notifyDataSetChanged();
                        // The empty text appears only after a successful reply with no records; on
                        // failure it keeps its previous state.
                        mEmptyTv.setVisibility(mRecords.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // Failure only closes the loading indicator, so records from an earlier load stay
                // on screen.
                closeLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a view with this id finishes the screen; the title bar's left image was given
            // this listener in setInitView.
            case R.id.iv_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 使用记录: 说明、时间、金额 (收入为正)
     */
    class RecordAdapter extends BaseAdapter {
        /**
         * One formatter per adapter, used only from getView. Times are formatted in the device's
         * default time zone.
         */
        private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating against the parent with attachToRoot false keeps the row's layout
                // params. The holder goes into the tag so recycled rows skip the lookups.
                convertView = LayoutInflater.from(GiftCardAccountActivity.this).inflate(R.layout.item_gift_card_record, parent, false);
                holder = new ViewHolder();
                holder.descTv = (TextView) convertView.findViewById(R.id.gift_card_record_desc_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.gift_card_record_time_tv);
                holder.amountTv = (TextView) convertView.findViewById(R.id.gift_card_record_amount_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CsCard.GiftCardRecord record = mRecords.get(position);
            holder.descTv.setText(record.getDescription());
            // The Date constructor treats createTime as milliseconds since the epoch.
            holder.timeTv.setText(mFormat.format(new Date(record.getCreateTime())));
            // Locale.US keeps a dot as the decimal separator; for example, 12.5 becomes 12.50.
            String amount = String.format(Locale.US, "%.2f", record.getAmount());
            // Only positive amounts get a plus sign. For example, 12.5 shows as +12.50, -3 shows
            // as -3.00 from the format, and 0 shows as 0.00.
            holder.amountTv.setText(record.getAmount() > 0 ? "+" + amount : amount);
            return convertView;
        }

        /**
         * Holds the row's three views, so getView looks them up only once per inflated row.
         */
        class ViewHolder {
            TextView descTv;
            TextView timeTv;
            TextView amountTv;
        }
    }
}
