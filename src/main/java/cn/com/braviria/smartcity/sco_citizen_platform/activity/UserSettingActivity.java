/*
 * Edits the signed-in user's profile (avatar, nickname, sex, birthday and signature), starting
 * from the UserInfo kept in XmlData. On start it requests a list of server file paths (request
 * 1004) and indexes them in photoKeyMap. A new avatar from the camera or album is renamed to one
 * of those keys and queued in filePath. Submitting uploads queued files one at a time (1005), and
 * once the queue is empty it sends the edited UserInfo (1006). All replies arrive through
 * getDataEventBus on the main thread, and a successful update stores the user locally, posts it on
 * the default EventBus and closes the screen.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.DialogUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.PhotoUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.view.TakePhotoDialog;
import cn.com.braviria.smartcity.sco_citizen_platform.view.WheelView;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import library.image.ImageUtils;
import library.permission.PermissionsManager;
import library.permission.PermissionsResultAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserSettingActivity extends ParentActivity {
    private static final int CHOOSE_PHOTO = 9919;
    public static final int REQUEST_CODE_CP = 2048;
    /**
     * Queue of local avatar files waiting for upload, newest first; submitFile uploads index 0 and
     * the 1005 handler removes it.
     */
    private List<String> filePath = new ArrayList<>();
    /**
     * Server file paths from the 1004 reply, keyed by their last path segment, e.g. "dir/k1" is
     * stored under "k1".
     */
    public Map<String, String> photoKeyMap = new HashMap<>();
    /**
     * Key of the chosen photo mapped to its renamed local path; its keys decide which photoKeyMap
     * paths become the head image value.
     */
    public Map<String, String> filePathPhoto = new HashMap<>();

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_head)
    private ImageView head;
    @ViewInject(R.id.et_nc)
    private EditText nc;
    @ViewInject(R.id.et_xb)
    private TextView xb;
    @ViewInject(R.id.et_csny)
    private TextView csny;
    @ViewInject(R.id.et_gxqm)
    private EditText gxqm;
    TakePhotoDialog takePhotoDialog;
    PhotoUtils photoUtils;
    private UserInfo mUserInfo;
    @ViewInject(R.id.tv_idnumber)//已认证或未实名认证
    TextView tv_idnumber;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");


    @Override
    protected Object inflateView() {
        return R.layout.activity_user_setting;
    }

    @Override
    protected void initView(View view) {
        // Must run first, because every line below reads mUserInfo, which initData loads.
        initData();
        tvTitle.setText("个人信息");
        ImageUtils.obtain(this)
                .url("http://203.0.113.15//get/" + mUserInfo.getHeadImgUrl())
                .round().display(head);
        // The listener reads takePhotoDialog only when clicked; the dialog itself is built in
        // onCreate.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoDialog.show();
            }
        });
        // PhotoUtils delivers the camera or album file here after onActivityResult forwards the
        // result to it.
        photoUtils = new PhotoUtils(this, new PhotoUtils.OnPhotoCallBack() {
            @Override
            public void onResult(boolean isResult, File file) {
                if (isResult && file != null && file.exists()) {
                    String fileId = "";
                    // Because filePathPhoto is emptied just before the loop, the first key in
                    // photoKeyMap's iteration order is taken; with no 1004 keys yet, fileId stays
                    // blank and the photo is ignored.
                    filePathPhoto.clear();
                    Set<String> pIds = photoKeyMap.keySet();
                    for (String key : pIds) {
                        if (!filePathPhoto.containsKey(key)) {
                            fileId = key;
                            break;
                        }
                    }
                    if (StringUtils.isBlank(fileId)) {
                        return;
                    }
                    try {
                        String oldPath = file.getPath();
                        // Keeps the directory and swaps the file name for the key, e.g.
                        // "/cache/IMG.jpg" with key "k1" becomes "/cache/k1", so submitFile can
                        // recover the key from file.getName().
                        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + fileId;
                        File newFile = new File(newPath);
                        if (!newFile.exists()) {
                            newFile.createNewFile();
                        }

                        file.renameTo(newFile);
                        filePathPhoto.put(fileId, newFile.getPath());

                        // Inserting at index 0 makes the newest photo both the next one uploaded
                        // and the one displayed.
                        filePath.add(0, newFile.getPath());
                        ImageUtils.obtain(UserSettingActivity.this)
                                .file(filePath.get(0))
                                .round().display(head);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A sex of 1 shows 男, 2 shows 女, and anything else shows the not-verified label, which
        // submitFile then leaves unsaved.
        if (mUserInfo.getSex() == 1) {
            xb.setText("男");
        } else if (mUserInfo.getSex() == 2) {
            xb.setText("女");
        } else {
            xb.setText("未实名认证");
        }
        // The real identity number and name are shown only for auth 1; 3 shows the under-review
        // text and any other value shows the not-verified text.
        if (mUserInfo.getAuth() == 1) {// 已审核
            tv_idnumber.setText(mUserInfo.getIdentitynumber());
            tv_name.setText(mUserInfo.getName());
        } else if (mUserInfo.getAuth() == 3) {
            tv_idnumber.setText("实名认证审核中");
            tv_name.setText("实名认证审核中");
        } else {
            tv_idnumber.setText("未实名认证");
            tv_name.setText("未实名认证");
        }
        if (StringUtils.isNotBlank(mUserInfo.getNickname())) {
            setData(nc, mUserInfo.getNickname());
        }
        if (StringUtils.isNotBlank(mUserInfo.getBirthday())) {
            csny.setText(mUserInfo.getBirthday());
        }
        csny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(csny);
            }
        });
        if (StringUtils.isNotBlank(mUserInfo.getSignature())) {
            setData(gxqm, mUserInfo.getSignature());
        }
        xb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPhotoDialog();


    }

    public void submit(View view) {
        submitFile();
    }

    public void back(View view) {
        finish();
    }

    private void initData() {
        mUserInfo = XmlData.getInstance().getUserInfo();
        // The dialog stays open until the 1004 reply, which dismisses it in getDataEventBus
        // whether or not the request succeeded.
        ProgressDialog.show(this);
        // The 1004 result fills photoKeyMap, which the photo callback needs before it can keep a
        // picked photo.
        SDK.fileAPI().getfilePath(5, "image", "jpeg").postEvent(1004);
    }

    /**
     * 上传文件
     */
    private void submitFile() {

        // A first entry of "temp" is treated the same as an empty queue.
        if (filePath.size() < 1 || filePath.get(0).equals("temp")) {//不需要传图片，直接修改用户信息
            String id = "";
            // Joins the server paths of the chosen keys with commas, e.g. key k1 mapped to
            // "dir/k1" gives "dir/k1,", and the trailing comma is then cut.
            for (String key : filePathPhoto.keySet()) {
                id += photoKeyMap.get(key) + ",";
            }
            if (StringUtils.isNotBlank(id)) {
                id = id.substring(0, id.length() - 1);
            }

            ProgressDialog.show(this);
            // The head image value is replaced only when a photo was picked; otherwise the stored
            // value is sent back unchanged.
            if (StringUtils.isNotBlank(id)) {
                mUserInfo.setHeadImgUrl(id);
            }
            mUserInfo.setNickname(nc.getText().toString());
            if (xb.getText().toString().equals("男") || xb.getText().toString().equals("女")) {
                // "男" is saved as 1 and "女" as 2; the not-verified label leaves the sex as it was.
                int sex = 1;
                if (xb.getText().toString().equals("女")) {
                    sex = 2;
                }
                mUserInfo.setSex(sex);
            }
            mUserInfo.setBirthday(csny.getText().toString());
            mUserInfo.setSignature(gxqm.getText().toString());

            SDK.api().updateUserInfo(mUserInfo).postEvent(1006);
        } else {
            File file = new File(filePath.get(0));
            ProgressDialog.show(this);
            // The file name is the photoKeyMap key set by the rename, so the matching server path
            // goes with the upload; the reply re-enters submitFile.
            SDK.fileAPI().uploadImage("image", file, photoKeyMap.get(file.getName())).postEvent(1005);
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDataEventBus(HttpEvent<String> event) {
        int requestCode = event.getRequestCode();
        if (requestCode != 1004 && requestCode != 1005 && requestCode != 1006) {
            return;
        }
        // A 1005 success leaves the dialog open, because submitFile shows it again for the next
        // upload or the update.
        if (requestCode != 1005) {
            ProgressDialog.dismiss();
        }
        // A failed reply closes the dialog and stops, which also ends an upload chain partway
        // through.
        if (event.getState() != HttpEvent.STATE_SUCCESS) {
            ProgressDialog.dismiss();
            return;
        }
        Log.d("RequestCode", "getDataEventBus: " + requestCode);
        switch (requestCode) {
            case 1004://获取图片路径

                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> paths = GsonUtil.fromJson(event.getData(), type);//图片路径数组
                photoKeyMap.clear();
                // Each path is indexed by its text after the last slash, so two paths with the
                // same last segment keep only the later one.
                for (String path : paths) {
                    String[] p = path.split("/");
                    String name = p[p.length - 1];
                    photoKeyMap.put(name, path);
                }

                break;
            case 1005://上传图片
                // Drops the uploaded head of the queue and calls submitFile again, repeating until
                // the queue is empty and the profile update is sent.
                filePath.remove(0);
                submitFile();
                break;
            case 1006://修改信息
                Type type1 = new TypeToken<RequestResult<Object>>() {
                }.getType();
                RequestResult<Object> result1 = GsonUtil.fromJson(event.getData(), type1);

                // Only status "1" counts as success: the edited user is saved to XmlData, posted
                // for other subscribers, and the screen closes.
                if (result1.getStatus().equals("1")) {

                    Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
                    XmlData.getInstance().setUserInfo(mUserInfo);

                    EventBus.getDefault().post(mUserInfo);
                    finish();
                } else {
                    showToast("提交失败");
                }

                break;
            default:
                Log.d("RequestCode", "getDataEventBus: ");


        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoUtils.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 拍照或从相册选择头像的对话框
     */
    public void initPhotoDialog() {
        takePhotoDialog = new TakePhotoDialog.Builder(this)
                .addText("拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The camera opens only after camera and storage permissions are granted;
                        // on denial a toast is shown and the dialog stays open.
                        PermissionsManager.getInstance()
                                .requestPermissionsIfNecessaryForResult(UserSettingActivity.this, new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                                    @Override
                                    public void onGranted() {
                                        photoUtils.getFromCamera();
                                        takePhotoDialog.dismiss();
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                        if (UserSettingActivity.this != null) {
                                            Toast.makeText(UserSettingActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                })
                .addText("从相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhotoDialog.dismiss();
                        photoUtils.getFromAlbum();
                    }
                })


                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhotoDialog.dismiss();
                    }
                })
                .setBgDimen(0.6f).create();

    }


    /**
     * Offers 男 and 女 on a wheel, preselects the current text, and writes the choice into xb, which
     * submitFile turns into sex 1 or 2.
     */
    public void showSexDialog() {


        List<String> strList = new ArrayList<>();
        strList.add("男");
        strList.add("女");

        DialogUtils.createNewSelectedDialog(UserSettingActivity.this, "请选择", new WheelView.OnWheelViewOkClickListener() {
            @Override
            public void onClick(View view, int resultIndex, final String resultText, List<Integer> resultIndexs, List<String> resultTexts) {


                xb.setText(resultText);


            }
        }, strList, xb.getText().toString(), false, false, true);

    }

    /**
     * 弹出日期选择框，把选中的日期写入 et
     *
     * @param et
     */
    private void pickDate(final TextView et) {
        // The picker opens on today's date, and the same Calendar is then set to the chosen date
        // before formatting.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(UserSettingActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        getDate(year, month, dayOfMonth);
                        calendar.set(Calendar.YEAR, year);
                        // DatePicker months are zero-based like Calendar.MONTH, so month index 2
                        // with day 5 formats as Y-03-05.
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        et.setText(mSimpleDateFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Date对象
     *
     * @param year  y
     * @param month m
     * @param day   d
     * @return 解析失败时为 null
     */
    public Date getDate(int year, int month, int day) {
        Date date = null;
        try {
            // Formats the fields as unpadded text such as "Y-3-5" and parses it with the
            // yyyy-MM-dd pattern; any exception is swallowed and null is returned.
            date = mSimpleDateFormat.parse(String.format("%d-%d-%d", year, month, day));
        } catch (Exception e) {

        }
        return date;
    }
}
