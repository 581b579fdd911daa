/*
 * Fetches the customer's address list from the server, keeps it in a public field of one shared
 * instance, and reports through event 58 on the default EventBus.
 */
package com.belromex.app.model;

import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import cynonor.CsAddress;

public class UserAddressManager {
    private static UserAddressManager mUserAddressManager = new UserAddressManager();//单利

    public static UserAddressManager getInstance() {
        return mUserAddressManager;
    }

    private UserAddressManager() {
    }
    public List<CsAddress.CustomerAddress> mAddressesList;
    public void getUserAddress() {
        CsAddress.GetCustomerAddressListRequest.Builder builder = CsAddress.GetCustomerAddressListRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsAddress.GetCustomerAddressListResponse>() {
            @Override
            public void onSuccess(CsAddress.GetCustomerAddressListResponse result) {
                // The list is stored, and one event 58 with true is posted for each address
                // flagged as default; an empty list, or one with no default, posts nothing.
                mAddressesList = result.getAddressesList();
                if (mAddressesList != null && mAddressesList.size() > 0) {
                    for (int x = 0; x < mAddressesList.size(); x++) {
                        CsAddress.CustomerAddress customerAddress = mAddressesList.get(x);
                        if (customerAddress.getIsDefault())
                            EventBus.getDefault().post(new BusEvent(58, true, customerAddress));
                    }
                }
            }

            @Override
            public void onFailure(int retCode, String data) {
                // Failure posts event 58 with false and no address, and leaves mAddressesList as
                // it was.
                EventBus.getDefault().post(new BusEvent(58, false));
            }
        });
    }
}
