/*
 * Process-wide singleton that holds the customer's address list and wraps three address requests
 * sent through NetEngine: list, delete and set default. None of them returns a result. Each posts
 * a BusEvent on the default EventBus from its success or failure callback, tagged 107, 105 or 106,
 * and subscribers elsewhere react to it. Only the list request changes mAddressesList. The delete
 * and set-default requests leave the local list untouched, so screens must reload it to see their
 * effect.
 */
package com.belromex.app.ui.activity.address_manager;

import android.text.TextUtils;

import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import cynonor.CsAddress;

public class AddressManager {
    private static AddressManager sAddressManager = new AddressManager();

    private AddressManager() {
    }

    public static AddressManager getInstance() {
        return sAddressManager;
    }

    /**
     * Stays null until the first list request. It is public and read directly by
     * AddressManagerAdapter.
     */
    public LinkedList<CsAddress.CustomerAddress> mAddressesList;

    /*
  获取用户地址列表
 */
    public void getCustomerAddressListRequest(int pageNum, String searchKey) {
        // Page 1, or a first call, replaces the list with a new empty one before the response
        // comes in. Later pages append to it. For example, page 1 followed by page 2 gives page-1
        // items followed by page-2 items.
        if (mAddressesList == null || pageNum == 1) {
            mAddressesList = new LinkedList<>();
        }
        CsAddress.GetCustomerAddressListExRequest.Builder builder = CsAddress.GetCustomerAddressListExRequest.newBuilder();
        builder.setPageNum(pageNum);
        builder.setLocalecode("zh_CN");
        // The search key is only sent when it is neither null nor empty.
        if (!TextUtils.isEmpty(searchKey)) {
            builder.setKey(searchKey);
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsAddress.GetCustomerAddressListExResponse>() {
            @Override
            public void onSuccess(CsAddress.GetCustomerAddressListExResponse response) {
                boolean more = response.getMore();
                List<CsAddress.CustomerAddress> addressesList = response.getAddressesList();
                // Default addresses are moved to the head. For example, a response [A, B(default),
                // C] yields B, A, C. A default address on a later page still goes before the
                // earlier pages' items.
                for (int i = 0; i < addressesList.size(); i++) {
                    CsAddress.CustomerAddress customerAddress = addressesList.get(i);
                    boolean isDefault = customerAddress.getIsDefault();
                    if (isDefault) {
                        mAddressesList.addFirst(customerAddress);
                    } else {
                        mAddressesList.add(customerAddress);
                    }

                }
                int count = response.getCount();
                // Reports success together with the server's more flag and count, so subscribers
                // can decide whether to ask for the next page.
                EventBus.getDefault().post(new BusEvent(107, true, more, count));
            }

            @Override
            public void onFailure(int errId, String errDesc) {
                // The failure text is the error id concatenated with the description, for example
                // 12 and "x" give "12x".
                EventBus.getDefault().post(new BusEvent(107, false, false, errId + errDesc));
            }
        });
    }

    /*
      删除地址
     */
    public void deletAddressRequest(int addressID) {
        final CsAddress.DelCustomerAddressRequest.Builder builder = CsAddress.DelCustomerAddressRequest.newBuilder();
        builder.setAddressId(addressID);
        // Only the address id is sent, and the local list is not changed.
        NetEngine.postRequest(builder, new INetEngineListener<CsAddress.DelCustomerAddressResponse>() {
            @Override
            public void onSuccess(CsAddress.DelCustomerAddressResponse response) {
                EventBus.getDefault().post(new BusEvent(105, true));
            }

            @Override
            public void onFailure(int errId, String errDesc) {
                EventBus.getDefault().post(new BusEvent(105, false));

            }
        });
    }

    /*
     * 切换用户默认地址
     */
    public void setAddressDefault(final CsAddress.CustomerAddress address, final String className) {
        final CsAddress.EditCustomerAddressRequest.Builder builder1 = CsAddress.EditCustomerAddressRequest.newBuilder();
        // The whole address is sent, and its isDefault value is chosen by the caller (the adapter
        // flips it).
        builder1.setAddress(address);
        NetEngine.postRequest(builder1, new INetEngineListener<CsAddress.EditCustomerAddressResponse>() {
            @Override
            public void onSuccess(CsAddress.EditCustomerAddressResponse response) {
                LogUtils.e("我是请求是否默认成功");
                // The region and country code are taken from the address that was sent, not from
                // the response.
                AccountManager.getInstance().mRegionId = address.getRegionId();
                AccountManager.getInstance().mCountryCode = address.getCountryCode();
                // className is passed through so subscribers can tell which screen made the
                // request.
                EventBus.getDefault().post(new BusEvent(106, true, className));
            }

            @Override
            public void onFailure(int errId, String errDesc) {
                EventBus.getDefault().post(new BusEvent(106, false, className));
            }
        });
    }
}
