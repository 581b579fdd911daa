/*
 * Shows a list of countries with their dialling codes and returns the tapped entry. The list is
 * built from two parallel string arrays loaded in setInitView. A tap goes through chooseCountry,
 * which stores the pair both in the AccountManager singleton and in the result Intent under
 * COUNTRY_NAME and COUNTRY_NUMBER. Backing out changes neither AccountManager nor the result.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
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

/**
 * 选择国家/地区区号
 * 选中后写入 AccountManager 的 userCountry / userNumber（登录、注册页在 onResume 里读取），
 * 同时把结果放进 Intent 返回
 */
public class ChooseCountryActivity extends BaseActivity {

    /**
     * Extra keys for the result Intent; callers read the chosen name and code back with these same
     * keys.
     */
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_NUMBER = "country_number";

    private ImageView leftIv;
    private TextView centerTv;
    private ListView countryLv;
    private String[] mCountryNames;
    private String[] mCountryNumbers;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_choose_country, null);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        leftIv.setOnClickListener(this);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        centerTv.setText("选择国家和地区");

        // 国家名和区号两个数组一一对应
        mCountryNames = getResources().getStringArray(R.array.country_names);
        mCountryNumbers = getResources().getStringArray(R.array.country_numbers);

        countryLv = (ListView) view.findViewById(R.id.lv_choose_country);
        // The adapter reads the two arrays directly, so they must be loaded before it is set.
        countryLv.setAdapter(new CountryAdapter());
        countryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseCountry(position);
            }
        });
        return view;
    }

    /**
     * 保存选中的国家和区号并返回
     */
    private void chooseCountry(int position) {
        // The same index picks from both arrays. If the numbers array were shorter than the names
        // array, a tap on a row beyond its end would throw here.
        AccountManager.getInstance().userCountry = mCountryNames[position];
        AccountManager.getInstance().userNumber = mCountryNumbers[position];
        Intent data = new Intent();
        data.putExtra(COUNTRY_NAME, mCountryNames[position]);
        data.putExtra(COUNTRY_NUMBER, mCountryNumbers[position]);
        // The result is set before finish, so the caller receives RESULT_OK together with both
        // extras.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The row count follows the names array; each row shows the name and, from the same index, the
     * code.
     */
    private class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCountryNames.length;
        }

        @Override
        public Object getItem(int position) {
            return mCountryNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView hands one back, and inflates a new row only
            // when none is given.
            if (convertView == null) {
                convertView = View.inflate(ChooseCountryActivity.this, R.layout.item_choose_country, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.tv_country_name);
            TextView numberTv = (TextView) convertView.findViewById(R.id.tv_country_number);
            nameTv.setText(mCountryNames[position]);
            // The plus sign is added only for display; the value stored on selection carries no
            // added sign.
            numberTv.setText("+" + mCountryNumbers[position]);
            return convertView;
        }
    }
}
