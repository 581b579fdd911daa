/*
 * Fills each address row: a tick on the row whose ID matches the chosen address ID, a default
 * marker, name and phone, the region text joined with the street, and an edit icon that opens
 * AddNewAddressActivity with that address. Rows are reused through a ViewHolder stored as the view
 * tag, so every bind sets each field's text and visibility again. When the caller passes
 * USER_INFO_ACTIVITY_TAG as the origin, the tick is never shown.
 */
package com.belromex.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.model.AssetFileManager;
import com.belromex.app.ui.activity.AddNewAddressActivity;
import com.belromex.app.ui.utils.LogUtils;

import java.util.List;

import cynonor.CsAddress;

public class AddressAdapter extends BaseAdapter {
    private List<CsAddress.CustomerAddress> addressList;
    private Context context;
    /**
     * Address ID compared with each row's getAddressId to decide where the tick goes.
     */
    private int addressID;
    /**
     * Origin marker; it stays null with the three-argument constructor, which leaves the tick
     * behaviour unchanged.
     */
    private String mWhereFrom;
    public static String USER_INFO_ACTIVITY_TAG = "user_info_activity";
    public AddressAdapter(Context context, List<CsAddress.CustomerAddress> addressList,int addressID) {
        this.context = context;
        this.addressList = addressList;
        this.addressID=addressID;
    }

    public AddressAdapter(Context context, List<CsAddress.CustomerAddress> addressList,int addressID,String whereComeForm) {
        this.context = context;
        this.addressList = addressList;
        this.addressID=addressID;
        mWhereFrom = whereComeForm;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return addressList != null ? addressList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.package_address_item, null);
            holder = new ViewHolder();
            holder.defaultIv=(ImageView)convertView.findViewById(R.id.package_address_select_iv);
            holder.nameAndPhoneTv = (TextView) convertView.findViewById(R.id.package_address_name_and_phone_tv);
            holder.defaultTv = (ImageView) convertView.findViewById(R.id.package_address_default_iv);
            holder.addressTv = (TextView) convertView.findViewById(R.id.package_address_tv);
            holder.editIv =(ImageView)convertView.findViewById(R.id.package_address_edit_iv);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        final CsAddress.CustomerAddress address = (CsAddress.CustomerAddress) getItem(position);
        holder.defaultIv.setImageResource(R.mipmap.tick);
        // Both branches set visibility, because a reused row may still carry the tick from another
        // address.
        if(addressID==address.getAddressId()){
            holder.defaultIv.setVisibility(View.VISIBLE);
        }else {
            holder.defaultIv.setVisibility(View.GONE);
        }
        String nameAndPhoneStr=context.getResources().getString(R.string.String_order_name_and_phone);
        nameAndPhoneStr=String.format(nameAndPhoneStr,address.getName(),address.getPhone());
        // The name is checked first, so when both name and phone are empty the row shows only the
        // missing-name text; the formatted string is shown only when both are non-empty.
        if (TextUtils.equals(address.getName(),"")){
            holder.nameAndPhoneTv.setText("未填写姓名");
        }else if(TextUtils.equals(address.getPhone(),"")){
            holder.nameAndPhoneTv.setText("未填写电话");
        }else {
            holder.nameAndPhoneTv.setText(nameAndPhoneStr);
        }
        if(address.getIsDefault()){
            holder.defaultTv.setVisibility(View.VISIBLE);
        }else {
            holder.defaultTv.setVisibility(View.GONE);
        }
        // The region value is resolved to display text through AssetFileManager with the
        // "address_type" argument, and the street is appended directly after it with no separator.
        String regionFilePlus=AssetFileManager.getInstance().readFilePlus(address.getRegion(),"address_type");
        LogUtils.d(address.getRegion());
        holder.addressTv.setText(regionFilePlus+address.getStreet());
        // A new listener is set on every bind and replaces the one left by a recycled row, so the
        // edit screen gets this row's address, serialized under the "address" key.
        holder.editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent=new Intent(context,AddNewAddressActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("address",address);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Runs after the ID check, so in user-info mode it overrides that check and hides the
        // tick.
        if (mWhereFrom!=null&&USER_INFO_ACTIVITY_TAG.equals(mWhereFrom)){
            holder.defaultIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView defaultIv;
        TextView nameAndPhoneTv;
        ImageView defaultTv;
        TextView addressTv;
        ImageView editIv;
    }
}
