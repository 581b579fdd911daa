/*
 * ListView adapter for the address-management list. Each row shows a default marker, a
 * name/phone/postcode line, a street and region line, and edit, delete and default controls.
 * getView stores the row position in each control's tag, and the adapter's single onClick reads it
 * back. The default controls send a copy of the address with isDefault flipped to
 * AddressManager.setAddressDefault. Edit opens AddNewAddressActivity with the address serialized
 * in a Bundle. Delete asks for confirmation in a CustomDialog before calling
 * AddressManager.deletAddressRequest. The adapter never changes mData itself: results arrive as
 * EventBus events handled elsewhere, and setData swaps in a new list.
 */
package com.belromex.app.ui.activity.address_manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.ui.activity.AddNewAddressActivity;
import com.belromex.app.ui.view.CustomDialog;

import java.util.List;

import cynonor.CsAddress;

public class AddressManagerAdapter extends BaseAdapter implements View.OnClickListener {
    public List<CsAddress.CustomerAddress> mData;
    private Context mContext;
    /**
     * Starts at -1 and is set by getView to the position of the most recently bound default row.
     * Only rows the ListView actually binds update it.
     */
    public int oldDeafaultIndex = -1;
    private CustomDialog.Builder dialog;
    public boolean isCilckDefault = false;

    public AddressManagerAdapter(Context context, List<CsAddress.CustomerAddress> data) {
        this.mContext = context;
        this.mData = data;
    }


    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CsAddress.CustomerAddress customerAddress;
        ViewHolder viewHolder;
        // The view is inflated and listeners are attached only for new row views. Recycled rows
        // reuse the ViewHolder kept in the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_for_address_manager, null);
            viewHolder.iv_is_selected_in_am_item = (ImageView) convertView.findViewById(R.id.iv_is_selected_in_am_item);
            viewHolder.iv_is_selected_in_am_item.setOnClickListener(this);
            viewHolder.tv_in_am_item_address = (TextView) convertView.findViewById(R.id.tv_in_am_item_address);//地址
            viewHolder.tv_in_am_item_delete = (TextView) convertView.findViewById(R.id.tv_in_am_item_delete);//删除
            viewHolder.tv_in_am_item_delete.setOnClickListener(this);
            viewHolder.tv_in_am_item_edit = (TextView) convertView.findViewById(R.id.tv_in_am_item_edit);//编辑
            viewHolder.tv_in_am_item_edit.setOnClickListener(this);
            viewHolder.tv_in_am_item_info = (TextView) convertView.findViewById(R.id.tv_in_am_item_info);
            viewHolder.tv_address_default = (TextView) convertView.findViewById(R.id.tv_address_default);
            viewHolder.tv_address_default.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        customerAddress = mData.get(position);
        // The marker image is set in both branches, so a recycled row never keeps the previous
        // row's default state.
        if (customerAddress.getIsDefault()) {
            viewHolder.iv_is_selected_in_am_item.setImageResource(R.mipmap.select);
            oldDeafaultIndex = position;
        } else {
            viewHolder.iv_is_selected_in_am_item.setImageResource(R.mipmap.demand_unselect);
        }

        viewHolder.tv_in_am_item_info.setText(mContext.getString(R.string.string_for_am_item_top, customerAddress.getName(), customerAddress.getPhone(), customerAddress.getPostcode()));
        // The street and the full region name are joined with a comma and no space.
        viewHolder.tv_in_am_item_address.setText(customerAddress.getStreet() + "," + customerAddress.getFullRegionName());

        // Tags are reset on every bind, so a recycled view's controls report the row they show
        // now, not the row they were created for.
        viewHolder.tv_in_am_item_edit.setTag(position);
        viewHolder.iv_is_selected_in_am_item.setTag(position);
        viewHolder.tv_in_am_item_delete.setTag(position);
        viewHolder.tv_address_default.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_is_selected_in_am_item://是否默认
            // The marker icon and the default text fall through to the same toggle.
            case R.id.tv_address_default:
                // The tag holds an autoboxed Integer, and the cast unboxes it to the position.
                int poDefault = (int) v.getTag();
                switchIsDefault(poDefault);

                break;
            case R.id.tv_in_am_item_edit://编辑
                int position = (int) v.getTag();
                CsAddress.CustomerAddress customerAddress = mData.get(position);
                Intent intent = new Intent(mContext, AddNewAddressActivity.class);
                Bundle bundle = new Bundle();
                // The size is read straight from AddressManager's list, so that list must already
                // have been loaded.
                intent.putExtra("addressListSize", AddressManager.getInstance().mAddressesList.size());
                // The protobuf message is put into the Bundle as a Serializable.
                bundle.putSerializable("address", customerAddress);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case R.id.tv_in_am_item_delete://删除
                showDialog((Integer) v.getTag());
                break;
        }
    }

    /**
     * Only the index is captured. The address is looked up in mData when the user confirms, not
     * when the dialog opens.
     */
    public void showDialog(final int index) {
        dialog = new CustomDialog.Builder(mContext);
        String config = mContext.getString(R.string.my_gift_card_order_binding_dialog_config);
        String cancle = mContext.getString(R.string.my_gift_card_order_binding_dialog_cancle);
        String message = mContext.getString(R.string.delet_address_dialog_message);
        dialog.setMessage(message);
        dialog.setPositiveButton(config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is not removed here; the list is only refreshed through the delete
                // event.
                AddressManager.getInstance().deletAddressRequest(mData.get(index).getAddressId());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    private void switchIsDefault(int newDefault) {
        // Builds a new message and leaves the one in mData unchanged. The new message has
        // isDefault flipped, so a default row sends false and any other row sends true.
        CsAddress.CustomerAddress newDefaultAddress = switchAddressBuilder(newDefault);
        // The context's class name travels with the request and comes back in the event.
        AddressManager.getInstance().setAddressDefault(newDefaultAddress, mContext.getClass().getName());
    }

    public CsAddress.CustomerAddress switchAddressBuilder(int index) {
        CsAddress.CustomerAddress.Builder builder = mData.get(index).toBuilder();
        boolean isDefault = builder.getIsDefault();
        return builder.setIsDefault(!isDefault).build();
    }

    /**
     * This only swaps the reference. The caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setData(List<CsAddress.CustomerAddress> data) {
        this.mData = data;
    }

    class ViewHolder {
        ImageView iv_is_selected_in_am_item;//是否默认图标 位置
        TextView tv_in_am_item_info;
        TextView tv_in_am_item_address;
        TextView tv_in_am_item_edit;
        TextView tv_in_am_item_delete;
        TextView tv_address_default;
    }
}
