/*
 * Collects a recipient's real name and ID number and, when the caller asks for them, photos of
 * both sides of the ID card, then submits them for verification and hands the checked values back.
 * Tapping a photo goes through the generated permission dispatcher to chooseUserImg, and the
 * gallery result returns to onActivityResult. upload copies the picture to the cache and sends it
 * to UpYun on a worker thread. onUploaded brings the outcome back to the UI thread and stores the
 * address in mFrontUrl or mBackUrl. confirm validates the form and sends
 * CsUser.IdCertificateRequest with both addresses.
 */
package com.belromex.app.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.upyun.library.common.UploadManager;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.utils.UpYunUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import cynonor.CsUser;

/**
 * 身份证信息: 收货人姓名、身份证号, 需要时还有正反面照片 (上传到又拍云).
 * 由 PackageDetail 以请求码 11 启动 (id_card_number, id_name, need_card_img, id_card_front,
 * id_card_back); 经 CsUser.IdCertificate 审核通过后以 RESULT_OK 返回同样的 key.
 */
@RuntimePermissions
public class IdCardActivity extends BaseActivity {
    /**
     * chooseUserImg 的类型: 正面 / 反面
     */
    public static final int TYPE_FRONT = 1;
    public static final int TYPE_BACK = 2;
    /**
     * One request code per side is how onActivityResult knows which image a picked photo belongs
     * to.
     */
    private static final int REQUEST_PICK_FRONT = 21;
    private static final int REQUEST_PICK_BACK = 22;

    private View mRootView;
    private EditText mEdName;
    private EditText mEdNumber;
    private ImageView mImgFront;
    private ImageView mImgBack;
    private boolean mNeedCardImg;
    /**
     * An empty string, not null, means no photo yet. confirm passes both values to generated
     * protobuf setters, which throw on null, and both confirm and showImage test for emptiness.
     */
    private String mFrontUrl = "";
    private String mBackUrl = "";

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_id_card, null);
        mRootView.findViewById(R.id.iv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.tv_center)).setText(R.string.id_card_title);
        mEdName = (EditText) mRootView.findViewById(R.id.ed_id_name);
        mEdNumber = (EditText) mRootView.findViewById(R.id.ed_id_number);
        mImgFront = (ImageView) mRootView.findViewById(R.id.img_id_front);
        mImgBack = (ImageView) mRootView.findViewById(R.id.img_id_back);
        mImgFront.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_id_confirm).setOnClickListener(this);

        Intent intent = getIntent();
        mEdName.setText(intent.getStringExtra("id_name"));
        mEdNumber.setText(intent.getStringExtra("id_card_number"));
        // Photos are required unless the caller passes false explicitly; with false the photo row
        // is hidden and confirm skips the photo check.
        mNeedCardImg = intent.getBooleanExtra("need_card_img", true);
        // nonNull turns an absent extra into "", keeping the two address fields non-null from the
        // start.
        mFrontUrl = nonNull(intent.getStringExtra("id_card_front"));
        mBackUrl = nonNull(intent.getStringExtra("id_card_back"));
        mRootView.findViewById(R.id.ll_id_images).setVisibility(mNeedCardImg ? View.VISIBLE : View.GONE);
        showImage(mImgFront, mFrontUrl);
        showImage(mImgBack, mBackUrl);
        return mRootView;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private void showImage(ImageView imageView, String url) {
        // With no address yet, the view keeps whatever the layout shows instead of loading
        // anything.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, imageView,
                    ImageLoaderHelper.getInstance(this).getDisplayOptions());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                finish();
                break;
            case R.id.img_id_front:
                // The dispatcher calls chooseUserImg only once the permission is granted, asking
                // the user first if needed; onRequestPermissionsResult at the end forwards the
                // answer so that a granted request carries on.
                IdCardActivityPermissionsDispatcher.chooseUserImgWithPermissionCheck(this, TYPE_FRONT);
                break;
            case R.id.img_id_back:
                IdCardActivityPermissionsDispatcher.chooseUserImgWithPermissionCheck(this, TYPE_BACK);
                break;
            case R.id.btn_id_confirm:
                confirm();
                break;
        }
    }

    /**
     * 从相册选一张身份证照片
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void chooseUserImg(int type) {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentFromGallery, type == TYPE_FRONT ? REQUEST_PICK_FRONT : REQUEST_PICK_BACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are dropped before the request code is even
        // looked at.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_FRONT) {
            upload(data.getData(), TYPE_FRONT);
        } else if (requestCode == REQUEST_PICK_BACK) {
            upload(data.getData(), TYPE_BACK);
        }
    }

    /**
     * Copies the picked image into the cache and uploads it; the address that comes back replaces
     * that side's image.
     */
    private void upload(final Uri uri, final int type) {
        // onUploaded closes this dialog for every outcome, including a failed copy.
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String side = type == TYPE_FRONT ? "front" : "back";
                // The file name is fixed per side, so a new pick for the same side overwrites the
                // previous copy.
                File file = new File(getCacheDir(), "idcard_" + side + ".jpg");
                try {
                    // The picked URI is a content URI, so its bytes are read through the
                    // ContentResolver and written to a real file that the uploader can open.
                    InputStream in = getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                } catch (IOException | RuntimeException e) {
                    onUploaded(type, false, String.valueOf(e.getMessage()));
                    return;
                }
                // The file's size and MD5 hash go into the policy and signature, so both must be
                // taken after the copy has finished.
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("file_size", file.length());
                paramsMap.put("file_hash", UpYunUtils.md5Hex(file));
                // Puts each picture under /idcard/<uin>/ with the time in milliseconds and the
                // side, e.g. uin 42 and the back side give /idcard/42/<millis>_back.jpg.
                String saveKey = "/idcard/" + AccountManager.getInstance().mUin + "/"
                        + System.currentTimeMillis() + "_" + side + ".jpg";
                Map<String, Object> upParamsMap = new HashMap<>();
                upParamsMap.put("signature", UpYunUtils.getSignature(paramsMap, Constants.secret));
                upParamsMap.put("policy", UpYunUtils.getPolicy(paramsMap));
                upParamsMap.put("bucket", Constants.bucket);
                upParamsMap.put("save-key", saveKey);
                UploadManager.getInstance().blockUpload(file, upParamsMap, Constants.secret,
                        new UpCompleteListener() {
                            @Override
                            public void onComplete(boolean isSuccess, String result) {
                                LogUtils.d("id card upload " + isSuccess + " " + result);
                                // The picture's address is the save-key on the image host, as UpLoadManager
                                // builds it; result is the uploader's answer.
                                onUploaded(type, isSuccess, isSuccess ? Constants.WebWiewUrl.IMAGE_URL_OFFICIAL + saveKey : result);
                            }
                        }, null);
            }
        }).start();
    }

    /**
     * Called from the worker thread or the upload callback, so every view and field change is
     * posted to the UI thread. result is the error text added to the toast on failure, and the
     * picture address on success.
     */
    private void onUploaded(final int type, final boolean isSuccess, final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
                if (!isSuccess) {
                    Toast.makeText(IdCardActivity.this, getString(R.string.id_card_upload_fail) + result,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (type == TYPE_FRONT) {
                    // Only a successful upload replaces that side's address; a failure keeps any
                    // earlier picture.
                    mFrontUrl = result;
                    showImage(mImgFront, mFrontUrl);
                } else {
                    mBackUrl = result;
                    showImage(mImgBack, mBackUrl);
                }
            }
        });
    }

    /**
     * 检查并提交身份证信息
     */
    private void confirm() {
        final String name = mEdName.getText().toString().trim();
        // Upper-casing lets a lowercase check letter x pass the pattern, and the upper-cased form
        // is what gets sent and returned.
        final String number = mEdNumber.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.id_card_input_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // 18 位 (最后一位可为 X) 或老的 15 位
        if (!number.matches("\\d{17}[\\dX]|\\d{15}")) {
            Toast.makeText(this, R.string.String_please_input_id_card_num, Toast.LENGTH_SHORT).show();
            return;
        }
        // When photos aren't needed the addresses may be empty; they are sent anyway, which the
        // non-null fields allow.
        if (mNeedCardImg && (TextUtils.isEmpty(mFrontUrl) || TextUtils.isEmpty(mBackUrl))) {
            Toast.makeText(this, R.string.id_card_need_images, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        CsUser.IdCertificateRequest.Builder builder = CsUser.IdCertificateRequest.newBuilder();
        builder.setName(name).setIdcard(number).setIdcardFrontImage(mFrontUrl).setIdcardBackImage(mBackUrl);
        // Both callbacks touch views or finish the activity, so they hop to the UI thread instead
        // of relying on the thread NetEngine uses.
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.IdCertificateResponse>() {
            @Override
            public void onSuccess(CsUser.IdCertificateResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Intent intent = new Intent();
                        // Returns the same extra keys the caller passed in, now holding the
                        // trimmed, upper-cased number and the uploaded addresses.
                        intent.putExtra("id_card_number", number);
                        intent.putExtra("id_name", name);
                        intent.putExtra("id_card_front", mFrontUrl);
                        intent.putExtra("id_card_back", mBackUrl);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Toast.makeText(IdCardActivity.this, getString(R.string.id_card_check_fail) + errMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required: without it the dispatcher never learns the answer and a granted
        // tap would not open the gallery.
        IdCardActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
