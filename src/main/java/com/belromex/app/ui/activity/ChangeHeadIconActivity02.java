/*
 * Lets the user replace the account's head icon. A gallery pick or a camera shot is sent to the
 * system crop screen, and the 140x140 result is shown at once, written to a JPEG in the cache
 * directory and handed to UpLoadManager. The rest runs through bus events: 53 reports a failed
 * upload, 54 carries the uploaded address, which is passed to UserManager.setUserInfo as field 1,
 * and 55 carries the stored icon, which updates AccountManager and closes the screen. The loading
 * dialog opened before the upload is closed only by event 53 or 55.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.UserManager;
import com.belromex.app.net.UpLoadManager;
import com.belromex.app.ui.utils.FileUtils;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 修改头像：从相册或相机取图，裁剪成 140x140 后上传，再把地址设为用户头像
 */
public class ChangeHeadIconActivity02 extends BaseActivity {
    private static final String TAG = "ChangeHeadIconActivity02";

    /**
     * Request codes send each onActivityResult back to the step that started it: pick or shot,
     * then crop.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CROP = 3;

    private ImageView leftIv;
    private TextView leftTv;
    private TextView centerTv;
    private ImageView headIconIv;
    private Button galleryBtn;
    private Button cameraBtn;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_change_head_icon, null);
        leftIv = (ImageView) view.findViewById(R.id.iv_left);
        leftTv = (TextView) view.findViewById(R.id.tv_left);
        centerTv = (TextView) view.findViewById(R.id.tv_center);
        leftIv.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        leftTv.setText("账号设置");
        centerTv.setText("修改头像");
        headIconIv = (ImageView) view.findViewById(R.id.iv_change_head_icon);
        galleryBtn = (Button) view.findViewById(R.id.btn_head_icon_gallery);
        cameraBtn = (Button) view.findViewById(R.id.btn_head_icon_camera);
        galleryBtn.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        // Shows the icon AccountManager currently holds before any change is made.
        showHeadIcon(AccountManager.getInstance().avater);
        return view;
    }

    private void showHeadIcon(String url) {
        ImageLoader.getInstance().displayImage(url, headIconIv,
                ImageLoaderHelper.getInstance(this).getDisplayOptionsByDefultHeadIcon(3));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_left:
                onBackPressed();
                break;
            case R.id.btn_head_icon_gallery: // 打开系统相册
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intentFromGallery, REQUEST_GALLERY);
                break;
            case R.id.btn_head_icon_camera: // 打开系统相机
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its picture to a fixed file instead of returning it, and the
                // REQUEST_CAMERA branch reads the same path back, so both places must get it from
                // getCameraFile.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
                startActivityForResult(intentFromCapture, REQUEST_CAMERA);
                break;
            default:
                break;
        }
    }

    private File getCameraFile() {
        // Every shot overwrites the same head.jpg at the root of external storage.
        return new File(Environment.getExternalStorageDirectory(), "head.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GALLERY:
                // A cancelled pick, or one without data, ends the flow without any message.
                if (resultCode == RESULT_OK && data != null) {
                    cropPhoto(data.getData());
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    cropPhoto(Uri.fromFile(getCameraFile()));
                }
                break;
            case REQUEST_CROP:
                // Because cropPhoto asks for return-data, the crop screen returns the bitmap
                // inline under the "data" extra. A result with no extras or no bitmap is ignored,
                // and the old icon stays.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    Bitmap head = extras.getParcelable("data");
                    if (head != null) {
                        headIconIv.setImageBitmap(head);
                        upLoadHeadIcon(head);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 裁剪图片，1:1，140x140
     */
    private void cropPhoto(Uri uri) {
        // Uses the crop action by its string name and asks for the cropped bitmap to come back
        // inside the result intent (return-data) rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 140);
        intent.putExtra("outputY", 140);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 存成 jpg 后上传，上传成功发事件 54（图片地址）
     */
    private void upLoadHeadIcon(Bitmap head) {
        // Joins the cache directory, the user's uin and the current time, so each upload gets its
        // own file name. The result of FileUtils.getCacheDir is concatenated directly, so the file
        // lands inside that directory only if the path ends with a separator.
        File file = new File(FileUtils.getCacheDir() + AccountManager.getInstance().mUin + "headIcon"
                + System.currentTimeMillis() + "!140.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, so the upload stays as close to the cropped
            // bitmap as the format allows.
            head.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            mViewUtils.toast("保存头像失败");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The dialog stays up until event 53 or 55 arrives in onEventMainThread.
        showLoading();
        UpLoadManager.getInstance().upLoaderToUpYun(file);
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 53: // 上传失败
                closeLoading();
                mViewUtils.toast("上传头像失败");
                break;
            case 54: // 上传成功，设为头像
                // The upload only yields an address; this call stores it as the user's field 1,
                // and event 55 is what this screen waits for next.
                UserManager.getInstance().setUserInfo(1, event.getStrParam());
                break;
            case 55: // 头像已修改
                closeLoading();
                // An empty address keeps the old icon on screen but still reports success and
                // closes the screen.
                if (!TextUtils.isEmpty(event.getStrParam())) {
                    AccountManager.getInstance().avater = event.getStrParam();
                    showHeadIcon(event.getStrParam());
                }
                mViewUtils.toast("头像修改成功");
                finish();
                break;
            default:
                break;
        }
    }
}
