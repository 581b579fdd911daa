/*
 * Creates or edits one customer address and sends it to the server, walking the user through a
 * country and then a chain of region levels picked from dialogs. Each list request records in
 * mWaiting which answer it expects and keeps its AddressBundleBean in mRequestBean.
 * onEventMainThread drops events that do not match that state; while an answer reports more pages,
 * it requests the next page with the same settings, and it opens a dialog only for an answer that
 * reports none. Picking a region appends its name to mPickingNames and asks for that region's
 * children, and an empty child list ends the chain through setRegion. save checks the form, builds
 * the proto from the old address or from scratch, and sends an add or edit request whose callbacks
 * return to the UI thread.
 */
package com.belromex.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.address_new.AddressBundleBean;
import com.belromex.app.ui.activity.address_new.AddressResponBean;
import com.belromex.app.ui.activity.address_new.RegionDataManager;
import com.belromex.app.utils.BusEvent;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import cynonor.CsAddress;

/**
 * 新增/编辑收货地址. Bundle 里有 "address" (CustomerAddress) 时编辑它, 否则新增;
 * "addressListSize" 为 0 时这是第一个地址, 总是设为默认.
 * 国家和地区逐级选择: 国家 (GetCountryList) -> 省 (GetRegionList) -> 下一级 (GetRegionListByRegion),
 * 直到没有下一级.
 */
public class AddNewAddressActivity extends BaseActivity {
    /**
     * 正在等待的列表: 没有 / 国家 / 顶级地区 / 下一级地区
     */
    private static final int WAIT_NONE = 0;
    private static final int WAIT_COUNTRY = 1;
    private static final int WAIT_REGION = 2;
    private static final int WAIT_SUB_REGION = 3;
    /**
     * A background lookup the user did not start: its answer only renames the country row, and it
     * shows neither a progress dialog nor an error.
     */
    private static final int WAIT_COUNTRY_NAME = 4;
    /**
     * 每页条数
     */
    private static final int PAGE_NUM = 50;

    private View mRootView;
    private EditText mEdName;
    private EditText mEdPhone;
    private EditText mEdPostcode;
    private EditText mEdStreet;
    private EditText mEdIdCard;
    private TextView mTvCountry;
    private TextView mTvRegion;
    private CheckBox mCbDefault;

    /**
     * 编辑的地址, 新增时为 null
     */
    private CsAddress.CustomerAddress mAddress;
    /**
     * Defaults to 0 when the extra is missing, which for a new address forces the default checkbox
     * on.
     */
    private int mAddressListSize;

    /**
     * Code of the selected country. It is sent with every list request and saved on the address,
     * and after setInitView it is never empty, falling back to the account's code and then to CN.
     */
    private String mCountryCode;
    /**
     * Display name taken from the country list. It stays null until an answer supplies it, and
     * setRegion then falls back to the code.
     */
    private String mCountryName;
    /**
     * The region fields start empty (id 0) and stay so for a country without regions; save treats
     * an empty mFullRegionName as no region chosen.
     */
    private String mRegionCode = "";
    private int mRegionId;
    private String mFullRegionName = "";
    /**
     * 本次选择中已选的各级地区名
     */
    private StringBuilder mPickingNames = new StringBuilder();
    /**
     * Which answer the activity expects next. Events arriving in any other state are ignored, and
     * every finished or failed load resets this to WAIT_NONE.
     */
    private int mWaiting = WAIT_NONE;
    /**
     * The last list request sent, kept so that the next page can reuse its page number and parent
     * id.
     */
    private AddressBundleBean mRequestBean;

    /**
     * Binds the views, fills the form from an edited address if there is one, and starts the
     * background country-name lookup before returning the inflated layout.
     */
    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_add_new_address, null);
        mRootView.findViewById(R.id.iv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        mEdName = (EditText) mRootView.findViewById(R.id.ed_address_name);
        mEdPhone = (EditText) mRootView.findViewById(R.id.ed_address_phone);
        mEdPostcode = (EditText) mRootView.findViewById(R.id.ed_address_postcode);
        mEdStreet = (EditText) mRootView.findViewById(R.id.ed_address_street);
        mEdIdCard = (EditText) mRootView.findViewById(R.id.ed_address_id_card);
        mTvCountry = (TextView) mRootView.findViewById(R.id.tv_address_country);
        mTvRegion = (TextView) mRootView.findViewById(R.id.tv_address_region);
        mCbDefault = (CheckBox) mRootView.findViewById(R.id.cb_address_default);
        mRootView.findViewById(R.id.rl_address_country).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_address_region).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_save_address).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getExtras is null when the intent carries no extras, which leaves this as a new
            // address.
            mAddress = (CsAddress.CustomerAddress) extras.getSerializable("address");
        }
        mAddressListSize = getIntent().getIntExtra("addressListSize", 0);
        TextView title = (TextView) mRootView.findViewById(R.id.tv_center);
        if (mAddress != null) {
            title.setText(R.string.address_edit_title);
            mEdName.setText(mAddress.getName());
            mEdPhone.setText(mAddress.getPhone());
            mEdPostcode.setText(mAddress.getPostcode());
            mEdStreet.setText(mAddress.getStreet());
            mEdIdCard.setText(mAddress.getIdCard());
            mCbDefault.setChecked(mAddress.getIsDefault());
            mCountryCode = mAddress.getCountryCode();
            // The region fields are copied so that saving without reopening the picker keeps the
            // old region.
            mRegionCode = mAddress.getRegion();
            mRegionId = mAddress.getRegionId();
            mFullRegionName = mAddress.getFullRegionName();
            mTvRegion.setText(mFullRegionName);
        } else {
            title.setText(R.string.address_add_title);
        }
        // 第一个地址总是默认地址
        if (mAddress == null && mAddressListSize == 0) {
            mCbDefault.setChecked(true);
            mCbDefault.setEnabled(false);
        }
        // A new address, or an edited one without a country code, takes the account's country, or
        // CN if the account has none.
        if (TextUtils.isEmpty(mCountryCode)) {
            mCountryCode = TextUtils.isEmpty(AccountManager.getInstance().mCountryCode)
                    ? "CN" : AccountManager.getInstance().mCountryCode;
        }
        // The code is shown until the answer to requestCountryName replaces it with a name.
        mTvCountry.setText(mCountryCode);
        requestCountryName();
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_address_country:
                requestCountries(1);
                break;
            case R.id.rl_address_region:
                // Every region pick starts again from the top level, so names from an earlier pick
                // are dropped.
                mPickingNames = new StringBuilder();
                requestRegions(1);
                break;
            case R.id.btn_save_address:
                save();
                break;
        }
    }

    /***************** 国家和地区 *****************/

    private void requestCountries(int page) {
        showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE, null);
        requestCountryList(WAIT_COUNTRY, page);
    }

    /** The country row shows the name that the country list gives the code. */
    private void requestCountryName() {
        requestCountryList(WAIT_COUNTRY_NAME, 1);
    }

    /** A page of the country list, which also names the country of mCountryCode. */
    private void requestCountryList(int waiting, int page) {
        mWaiting = waiting;
        mRequestBean = new AddressBundleBean();
        mRequestBean.setIsCountryType(true);
        mRequestBean.setCouSntryCode(mCountryCode);
        mRequestBean.setPage(page);
        mRequestBean.setNum(PAGE_NUM);
        RegionDataManager.getInstance().getCountryListData(mRequestBean);
    }

    /**
     * Requests the top-level regions of the current country; the answer arrives as event 103 with
     * getRegionInfoList filled.
     */
    private void requestRegions(int page) {
        showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE, null);
        mWaiting = WAIT_REGION;
        mRequestBean = new AddressBundleBean();
        mRequestBean.setIsCountryType(false);
        mRequestBean.setCouSntryCode(mCountryCode);
        mRequestBean.setPage(page);
        mRequestBean.setNum(PAGE_NUM);
        RegionDataManager.getInstance().getRegionListData(mRequestBean);
    }

    /**
     * Requests the children of one region. The class name passed along comes back as the event's
     * string parameter, so answers meant for other screens are ignored.
     */
    private void requestSubRegions(String parentId, int page) {
        showProgressDiaLog(SweetAlertDialog.PROGRESS_TYPE, null);
        mWaiting = WAIT_SUB_REGION;
        mRequestBean = new AddressBundleBean();
        mRequestBean.setParentId(parentId);
        mRequestBean.setPage(page);
        mRequestBean.setNum(PAGE_NUM);
        RegionDataManager.getInstance().getRegionListByRegionData(mRequestBean, getClass().getName());
    }

    /**
     * Receives list answers from RegionDataManager through the bus. For example, picking a new
     * country sets WAIT_REGION and sends page 1. An answer with more pages asks for page 2 while
     * mWaiting stays WAIT_REGION. The answer without more pages closes the progress dialog and
     * either shows the region dialog or, if its list is empty, makes the country itself the
     * region.
     */
    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 103://国家或顶级地区
                if (mWaiting == WAIT_COUNTRY_NAME) {
                    mWaiting = WAIT_NONE;
                    // A failed lookup leaves the code on screen; no error is shown for this
                    // background load.
                    String name = event.getBooleanParam() ? ((AddressResponBean) event.getParam()).getCurrentRegionName() : null;
                    if (!TextUtils.isEmpty(name)) {
                        mCountryName = name;
                        mTvCountry.setText(name);
                    }
                    return;
                }
                // Drops a 103 answer when no country or region list is awaited, for example after
                // a failure has reset the state.
                if (mWaiting != WAIT_COUNTRY && mWaiting != WAIT_REGION) {
                    return;
                }
                if (!event.getBooleanParam()) {
                    requestFailed();
                    return;
                }
                AddressResponBean bean = (AddressResponBean) event.getParam();
                // The country and region lists come back with the same event type; the filled
                // list tells which one this is.
                if (mWaiting == WAIT_COUNTRY && bean.getDirectoryCountryInfos() != null) {
                    if (bean.isHasMore()) {
                        requestCountries(mRequestBean.getPage() + 1);
                    } else {
                        dissMissProgressDiaLog();
                        mWaiting = WAIT_NONE;
                        showCountryDialog(bean.getDirectoryCountryInfos());
                    }
                } else if (mWaiting == WAIT_REGION && bean.getRegionInfoList() != null) {
                    if (bean.isHasMore()) {
                        requestRegions(mRequestBean.getPage() + 1);
                    } else {
                        dissMissProgressDiaLog();
                        mWaiting = WAIT_NONE;
                        if (bean.getRegionInfoList().isEmpty()) {
                            // A country without regions: the country itself is the region.
                            setRegion(null);
                        } else {
                            showRegionDialog(bean.getRegionInfoList());
                        }
                    }
                }
                break;
            case 104://下一级地区
                if (mWaiting != WAIT_SUB_REGION) {
                    return;
                }
                if (!event.getBooleanParam()) {
                    requestFailed();
                    return;
                }
                if (!getClass().getName().equals(event.getStrParam())) {
                    return;
                }
                AddressResponBean subBean = (AddressResponBean) event.getParam();
                // Paging keeps the same parent id, taken from the stored request.
                if (subBean.isHasMore()) {
                    requestSubRegions(mRequestBean.getParentId(), mRequestBean.getPage() + 1);
                    return;
                }
                dissMissProgressDiaLog();
                mWaiting = WAIT_NONE;
                List<CsAddress.DirectoryRegionInfo> subList = subBean.getRegionInfoList();
                if (subList == null || subList.isEmpty()) {
                    // 没有下一级, 最后选的就是地址的地区
                    setRegion(mPickedRegion);
                } else {
                    showRegionDialog(subList);
                }
                break;
        }
    }

    /**
     * Resets mWaiting first so that late answers are ignored, then turns the open progress dialog
     * into an error before dismissing it.
     */
    private void requestFailed() {
        mWaiting = WAIT_NONE;
        changeDiagLogAlertType(SweetAlertDialog.ERROR_TYPE, getString(R.string.String_for_store_dialog_request_fail));
        dissMissProgressDiaLog(600);
    }

    /**
     * Lists the countries by name in the answer's order, so the clicked index maps straight back
     * into countries.
     */
    private void showCountryDialog(final List<CsAddress.DirectoryCountryInfo> countries) {
        String[] names = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            names[i] = countries.get(i).getCountryName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.address_choose_country)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CsAddress.DirectoryCountryInfo country = countries.get(which);
                        // Picking the same country again keeps the current region and does not
                        // reload the regions.
                        boolean changed = !country.getCountryCode().equals(mCountryCode);
                        mCountryCode = country.getCountryCode();
                        mCountryName = country.getCountryName();
                        mTvCountry.setText(mCountryName);
                        // A new country clears the region, which belongs to the old one.
                        if (changed) {
                            mRegionCode = "";
                            mRegionId = 0;
                            mFullRegionName = "";
                            mTvRegion.setText("");
                            mPickingNames = new StringBuilder();
                            // Starts the region chain for the new country at once.
                            requestRegions(1);
                        }
                    }
                })
                .show();
    }

    /**
     * The region chosen in the latest dialog; when its child list comes back empty, it becomes the
     * address's region.
     */
    private CsAddress.DirectoryRegionInfo mPickedRegion;

    private void showRegionDialog(final List<CsAddress.DirectoryRegionInfo> regions) {
        final List<CsAddress.DirectoryRegionInfo> list = new ArrayList<>(regions);
        String[] names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getRegionName();
        }
        new AlertDialog.Builder(this)
                .setTitle(mPickingNames.length() == 0 ? getString(R.string.address_choose_region) : mPickingNames.toString())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPickedRegion = list.get(which);
                        // Names are joined with no separator, so picking A and then B gives AB as
                        // the full region name.
                        mPickingNames.append(mPickedRegion.getRegionName());
                        // Each pick asks for that region's children; only an empty answer ends the
                        // chain.
                        requestSubRegions(mPickedRegion.getRegionId(), 1);
                    }
                })
                .show();
    }

    /**
     * 选定地址的地区; null 表示国家没有地区
     */
    private void setRegion(CsAddress.DirectoryRegionInfo region) {
        if (region == null) {
            mRegionCode = "";
            mRegionId = 0;
            // With no regions, the country's name, or its code if the name never arrived, stands
            // in as the full region name, so save's region check passes.
            mFullRegionName = mCountryName != null ? mCountryName : mCountryCode;
        } else {
            mRegionCode = region.getRegionCode();
            try {
                // A region id that is not a number is saved as 0.
                mRegionId = Integer.parseInt(region.getRegionId());
            } catch (NumberFormatException e) {
                mRegionId = 0;
            }
            // The accumulated pick names become both the displayed and the saved full name.
            mFullRegionName = mPickingNames.toString();
        }
        mTvRegion.setText(mFullRegionName);
    }

    /***************** 保存 *****************/

    private void save() {
        // Name, phone, region and street are required, checked in that order; the first missing
        // one is reported and nothing is sent. Postcode and ID card may be empty.
        String name = mEdName.getText().toString().trim();
        String phone = mEdPhone.getText().toString().trim();
        String street = mEdStreet.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.address_input_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.address_input_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mFullRegionName)) {
            Toast.makeText(this, R.string.address_input_region, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(street)) {
            Toast.makeText(this, R.string.address_input_street, Toast.LENGTH_SHORT).show();
            return;
        }
        // When editing, the build starts from the old proto, so fields this form does not show
        // keep their values.
        CsAddress.CustomerAddress.Builder builder = mAddress != null
                ? mAddress.toBuilder() : CsAddress.CustomerAddress.newBuilder();
        builder.setName(name)
                .setPhone(phone)
                .setPostcode(mEdPostcode.getText().toString().trim())
                .setStreet(street)
                .setCountryCode(mCountryCode)
                .setRegion(mRegionCode == null ? "" : mRegionCode)
                .setRegionId(mRegionId)
                .setFullRegionName(mFullRegionName)
                .setIdCard(mEdIdCard.getText().toString().trim())
                .setIsDefault(mCbDefault.isChecked());
        final CsAddress.CustomerAddress address = builder.build();
        showLoading();
        // With no edited address this is an add, otherwise an edit; both success paths end in
        // saved and both failures in saveFailed.
        if (mAddress == null) {
            CsAddress.AddCustomerAddressRequest.Builder request = CsAddress.AddCustomerAddressRequest.newBuilder();
            request.setAddress(address);
            NetEngine.postRequest(request, new INetEngineListener<CsAddress.AddCustomerAddressResponse>() {
                @Override
                public void onSuccess(CsAddress.AddCustomerAddressResponse response) {
                    saved(address);
                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    saveFailed(errMsg);
                }
            });
        } else {
            CsAddress.EditCustomerAddressRequest.Builder request = CsAddress.EditCustomerAddressRequest.newBuilder();
            request.setAddress(address);
            NetEngine.postRequest(request, new INetEngineListener<CsAddress.EditCustomerAddressResponse>() {
                @Override
                public void onSuccess(CsAddress.EditCustomerAddressResponse response) {
                    saved(address);
                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    saveFailed(errMsg);
                }
            });
        }
    }

    /**
     * Applies the result through runOnUiThread because it is called from the network callbacks.
     */
    private void saved(final CsAddress.CustomerAddress address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
                // The default address decides the account's region, as when it is switched in
                // the address list.
                if (address.getIsDefault()) {
                    AccountManager.getInstance().mRegionId = address.getRegionId();
                    AccountManager.getInstance().mCountryCode = address.getCountryCode();
                }
                Toast.makeText(AddNewAddressActivity.this, R.string.address_save_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Keeps the screen open so the user can retry, and appends the server's message to the failure
     * text.
     */
    private void saveFailed(final String errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
                Toast.makeText(AddNewAddressActivity.this, getString(R.string.address_save_fail) + errMsg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
