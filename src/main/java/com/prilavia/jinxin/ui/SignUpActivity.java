/*
 * Collects the final sign-up details for a phone number that SmsCodeActivity has already verified:
 * an optional avatar photo, a nickname, a province and city, and a password typed twice. Each row
 * opens another screen for its value, and onActivityResult writes what comes back into the
 * matching TextView or into areaBean, so the TextViews themselves hold the form state. The finish
 * button checks those TextViews, shows a loading dialog and starts SignUpTask. SignUpTask uploads
 * the avatar if one was chosen and then sends the user-info request through serviceHelper. The
 * reply arrives in imServiceHelperCallback, which caches the user, posts a LoginEvent and closes
 * the screen.
 */
package com.prilavia.jinxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AreaBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UploadBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.LoginEvent;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.HttpRequest;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignUpActivity extends GenericActivity implements View.OnClickListener {

    RelativeLayout signUpHeadLayout, signUpNickNameLayout, signUpLocateLayout;
    RelativeLayout signUpPasswordLayout, signUpPasswordAssureLayout;
    Button signUpFinish;

    RoundedImageView userheadIv;
    TextView signUpNickName, signUpLocate, signUpPassword, signUpPasswordAssure;

    private ImageButton backBtn;
    private TextView title;

    /**
     * Phone number handed over by the previous screen under sign_up_cellphone_no and sent with the
     * user-info request; stays null if the intent carried no extras.
     */
    private String cellphone;

    /**
     * onActivityResult tells the camera and crop/picker results apart by these request codes,
     * while the area and typed-value screens are recognised by their result codes 1 and 5 instead.
     */
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_IMAGE_CROP = 3;

    /**
     * Avatar target, created empty in the image cache folder before the camera or picker starts
     * and then filled by that app; a non-null value is what makes SignUpTask upload an avatar.
     */
    private File currentPhotoFile;

    /**
     * Holds the names and ids returned by ProvinceActivity; the names are only for display, and
     * only the ids are sent to the server.
     */
    private AreaBean areaBean;

    @Override
    protected int getContentViewResId() {
        return R.layout.sign_up_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backBtn = (ImageButton) findViewById(R.id.backIv);
        backBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.main_title);

        signUpHeadLayout = (RelativeLayout) findViewById(R.id.signUpHeadLayout);
        signUpNickNameLayout = (RelativeLayout) findViewById(R.id.signUpNickNameLayout);
        signUpLocateLayout = (RelativeLayout) findViewById(R.id.signUpLocateLayout);
        signUpPasswordLayout = (RelativeLayout) findViewById(R.id.signUpPasswordLayout);
        signUpPasswordAssureLayout = (RelativeLayout) findViewById(R.id.signUpPasswordAssureLayout);
        signUpFinish = (Button) findViewById(R.id.signUpFinish);

        userheadIv = (RoundedImageView) findViewById(R.id.userheadIv);
        signUpNickName = (TextView) findViewById(R.id.signUpNickName);
        signUpLocate = (TextView) findViewById(R.id.signUpLocate);
        signUpPassword = (TextView) findViewById(R.id.signUpPassword);
        signUpPasswordAssure = (TextView) findViewById(R.id.signUpPasswordAssure);

        backBtn.setOnClickListener(this);
        signUpHeadLayout.setOnClickListener(this);
        signUpNickNameLayout.setOnClickListener(this);
        signUpLocateLayout.setOnClickListener(this);
        signUpPasswordLayout.setOnClickListener(this);
        signUpPasswordAssureLayout.setOnClickListener(this);
        signUpFinish.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cellphone = extras.getString("sign_up_cellphone_no");
        }

        backBtn.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.signUp));

        // Starts with all fields null, so if no area is picked SignUpTask sends null province and
        // city ids.
        areaBean = new AreaBean();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                // The camera wrote the full photo into currentPhotoFile, and the crop reads and
                // writes that same uri, so the file ends up holding the 150x150 JPEG crop.
                Uri uri = Uri.fromFile(currentPhotoFile);
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 150);
                intent.putExtra("outputY", 150);
                intent.putExtra("scale", true);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(intent, REQUEST_IMAGE_CROP);
            } else if (requestCode == REQUEST_IMAGE_CROP) {
                // Some crop or picker apps ignore EXTRA_OUTPUT and only return a content uri; the
                // file still being empty (length 0) shows this, and the image is copied in so
                // later steps can rely on currentPhotoFile.
                if (data != null && data.getData() != null && currentPhotoFile.length() == 0) {
                    FileUtil.copyUriToFile(this, data.getData(), currentPhotoFile);
                }
                // Shows the avatar decoded from the file, not from the returned intent, since
                // return-data was set to false.
                setPic(userheadIv, currentPhotoFile.getPath());
            }
        } else if (resultCode == 1) {
            // area picked in ProvinceActivity
            Bundle extras = data.getExtras();
            String city = extras.getString("cityName");
            String cityCode = extras.getString("cityId");
            String province = extras.getString("provinceName");
            String provinceCode = extras.getString("provinceId");

            areaBean.city = city;
            areaBean.cityId = cityCode;
            areaBean.province = province;
            areaBean.provinceId = provinceCode;

            // Shows the province and the city separated by one space; for example province A and
            // city B display as "A B".
            StringBuilder builder = new StringBuilder();
            builder.append(province).append(" ").append(city);
            signUpLocate.setText(builder.toString());
        } else if (resultCode == 5) {
            // value typed in TypeInActivity
            Bundle extras = data.getExtras();
            // TypeInActivity returns the key it was given under typeInKey and the value under that
            // same key, matching the bundles built in onClick; for example typeInKey equal to
            // typeInPassKey fills the password field.
            String typeInKey = extras.getString("typeInKey");
            String value = extras.getString(typeInKey);
            if (typeInKey.equals("typeInNameKey")) {
                signUpNickName.setText(value);
            } else if (typeInKey.equals("typeInPassKey")) {
                signUpPassword.setText(value);
            } else if (typeInKey.equals("typeInPassAssureKey")) {
                signUpPasswordAssure.setText(value);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every row and button shares this handler, and it branches on the view id.
        switch (v.getId()) {
            case R.id.backIv:
                this.finish();
                break;

            case R.id.signUpHeadLayout:
                createDialog();
                break;

            case R.id.signUpNickNameLayout:
                // The current text goes under the same key as typeInKey so the input screen can
                // prefill it, with an empty string as the fallback; the reply comes back with
                // result code 5.
                Bundle nickNameBundle = new Bundle();
                nickNameBundle.putString("typeInKey", "typeInNameKey");
                nickNameBundle.putString("typeInItemKey", getResources().getString(R.string.nickName));
                if (signUpNickName.getText() != null) {
                    nickNameBundle.putString("typeInNameKey", signUpNickName.getText().toString());
                } else {
                    nickNameBundle.putString("typeInNameKey", "");
                }
                UICommon.INSTANCE.showActivityForResult(this, TypeInActivity.class, 5,
                        nickNameBundle);
                break;

            case R.id.signUpLocateLayout:
                // ProvinceActivity answers with result code 1, which onActivityResult handles.
                UICommon.INSTANCE.showActivityForResult(this, ProvinceActivity.class, 1);
                break;

            case R.id.signUpPasswordLayout:
                Bundle passBundle = new Bundle();
                passBundle.putString("typeInKey", "typeInPassKey");
                passBundle.putString("typeInItemKey", getResources().getString(R.string.password));
                if (signUpPassword.getText() != null) {
                    passBundle.putString("typeInPassKey", signUpPassword.getText().toString());
                } else {
                    passBundle.putString("typeInPassKey", "");
                }
                UICommon.INSTANCE.showActivityForResult(this, TypeInActivity.class, 5, passBundle);
                break;

            case R.id.signUpPasswordAssureLayout:
                Bundle passABundle = new Bundle();
                passABundle.putString("typeInKey", "typeInPassAssureKey");
                passABundle.putString("typeInItemKey", getResources()
                        .getString(R.string.passwordAssure));
                if (signUpPasswordAssure.getText() != null) {
                    passABundle.putString("typeInPassAssureKey", signUpPasswordAssure.getText()
                            .toString());
                } else {
                    passABundle.putString("typeInPassAssureKey", "");
                }
                UICommon.INSTANCE.showActivityForResult(this, TypeInActivity.class, 5,
                        passABundle);
                break;

            case R.id.signUpFinish:
                // The checks run in form order and stop at the first failure, so the user sees one
                // toast at a time.
                String nickName = signUpNickName.getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    JinXinToast.showToast(this, R.string.nickNameMustNotNull, 2500);
                    return;
                }

                String locate = signUpLocate.getText().toString();
                if (TextUtils.isEmpty(locate)) {
                    JinXinToast.showToast(this, R.string.locateMustNotNull, 2500);
                    return;
                }

                String password = signUpPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    JinXinToast.showToast(this, R.string.passwordMustNotNull, 2500);
                    return;
                }

                String passwordAssure = signUpPasswordAssure.getText().toString();
                if (TextUtils.isEmpty(passwordAssure)) {
                    JinXinToast.showToast(this, R.string.passwordAssureMustNotNull, 2500);
                    return;
                }

                // Both entries must match character for character.
                if (!password.equals(passwordAssure)) {
                    JinXinToast.showToast(this, R.string.passwordNotEqual, 2500);
                    return;
                }

                // Stored in the inherited loadingDialog so that imServiceHelperCallback or
                // SignUpTask can dismiss it.
                loadingDialog = SpotsDialog.show(this, R.style.SignUpingMsgDilaog, true, null);
                SignUpTask task = new SignUpTask();
                // Parameter order is password, confirmation, nickname; SignUpTask reads them by
                // position.
                task.execute(password, passwordAssure, nickName);
                break;

            default:
                break;
        }
    }

    /***
     * 创建对话框
     */
    private void createDialog() {
        // Item 0 starts the camera and item 1 starts the picker, matching the which checks below.
        String[] cameraArr = new String[] { "手机拍照", "相册选择" };
        new AlertDialog.Builder(SignUpActivity.this).setItems(cameraArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Without an app that can take photos, choosing the camera does nothing.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        try {
                            // A failure to create the file leaves currentPhotoFile null, and the
                            // camera is then not launched.
                            currentPhotoFile = createImageFile();
                        } catch (IOException ignored) {
                            currentPhotoFile = null;
                        }
                        if (currentPhotoFile != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(currentPhotoFile));
                            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                        }
                    }
                } else if (which == 1) {
                    // If creation fails here, the exception is ignored and currentPhotoFile keeps
                    // whatever value it had before.
                    try {
                        currentPhotoFile = createImageFile();
                    } catch (IOException ignored) {
                    }
                    if (currentPhotoFile != null) {
                        Uri uri = Uri.fromFile(currentPhotoFile);
                        // The picker is given the crop extras itself, and its result comes back as
                        // REQUEST_IMAGE_CROP, so it skips the separate crop step used after the
                        // camera.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 150);
                        intent.putExtra("outputY", 150);
                        intent.putExtra("scale", true);
                        intent.putExtra("noFaceDetection", true);
                        intent.putExtra("return-data", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        startActivityForResult(intent, REQUEST_IMAGE_CROP);
                    }
                }

            }
        }).show();
    }

    private File createImageFile() throws IOException {
        // Names follow "JPEG_" plus the yyyyMMdd_HHmmss time plus "_", then createTempFile adds a
        // unique suffix and ".jpg", so two photos taken in the same second still get different
        // files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", FileUtil.getImageCacheFile());
        log("TestIn", "createImageFile : " + image.getPath());
        return image;
    }

    private void setPic(ImageView imageView, String path) {
        // Uses the view's current laid-out size as the target for downsampling.
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(path, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // The larger ratio is used so that both sides fit; for example a 600x450 image in a
        // 150x150 view gives max(4, 3) = 4.
        int scaleFactor = Math.max(photoW / targetW, photoH / targetH);

        bmOptions.inJustDecodeBounds = false;
        // The second decode loads the pixels downsampled by this factor, so a factor of 4 turns
        // 600x450 into about 150x112, and values of 1 or less keep the full size.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions); // 要资源的文件路径
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void imServiceHelperCallback(ResultData rd) {
        super.imServiceHelperCallback(rd);
        // Results from serviceHelper are routed here by msgId and apiId.
        if (rd != null) {
            int msgId = rd.getMsgId();
            int apiId = rd.getApiId();
            switch (msgId) {
                case 8449:
                    // user info response
                    if (apiId == 24) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        UserBean userBean = (UserBean) rd.getData();
                        // If ret is not 0 the dialog closes but the screen stays open with no
                        // message.
                        if (userBean != null && userBean.getRet() == 0) {
                            JinXinToast.showToast(this, "登录成功", 2500);
                            // The user is cached before LoginEvent is posted, so subscribers that
                            // react to the event can read it.
                            UserCacheImp.instance().setUserBean(userBean);
                            EventBus.getDefault().post(new LoginEvent());
                            finish();
                        }
                    }
                    break;

                // This message id is treated as failure whatever the apiId is.
                case 8450:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    JinXinToast.showToast(this, R.string.signUpFailed, 2500);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs the upload and the request off the main thread; its outcome reaches the activity only
     * through imServiceHelperCallback.
     */
    private class SignUpTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                String url = null;
                // The avatar is uploaded first because its returned address goes into the
                // user-info request.
                if (currentPhotoFile != null) {
                    HttpRequest request = HttpRequest.post("http://img.s.example/upload/");
                    request.part("file", currentPhotoFile.getName(), currentPhotoFile);
                    request.part("fileExt", ".jpg");
                    if (request.ok()) {
                        UploadBean uploadBean = HttpParseJsonUtil.getInstance().toUploadObject(
                                request.body());
                        if (uploadBean != null && uploadBean.getState() == 0) {
                            // url stays null if the upload fails or the state is not 0, and
                            // registration then continues without an avatar.
                            url = uploadBean.getContent().getData();
                        }
                    }
                }

                String province = null;
                String city = null;
                if (areaBean != null) {
                    province = areaBean.provinceId;
                    city = areaBean.cityId;
                }
                // params[0] and params[1] are the password and its confirmation, and params[2] is
                // the nickname; the password's length is sent as well.
                serviceHelper.userInfo(
                        UrlBuildUtil.getUserInfo(),
                        UrlBuildUtil.getUserInfo(cellphone, params[0], params[1], params[0].length(),
                                params[2], url, null, province, city, null));
            } catch (Exception e) {
                // Any exception ends the task with no request sent, so the dialog is closed here
                // because no callback will arrive to close it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            return null;
        }
    }
}
