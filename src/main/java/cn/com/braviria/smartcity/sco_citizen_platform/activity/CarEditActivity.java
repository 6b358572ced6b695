/*
 * Screen for adding, editing or deleting one car of the signed-in user, including a horizontal
 * photo grid. It starts from the CarEntity passed in the intent, or a blank one, and fills the
 * fields. The grid lives in filePath, where existing server photos, newly taken local files and a
 * trailing "temp" add tile share one list. Upload keys fetched at start are used to rename each
 * new photo, so submitData can upload the files one by one and then send the comma-joined keys
 * with the car fields. Save and delete results arrive through EventBus by request code and close
 * the screen on success.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.CarEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.DialogUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.PhotoUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;
import common.utils.Tips;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import library.http.HttpCallback;
import library.image.ImageUtils;
import library.permission.PermissionsManager;
import library.permission.PermissionsResultAction;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarEditActivity extends ParentActivity {

    @ViewInject(R.id.btn_save)
    Button btnSave;
    @ViewInject(R.id.et_carnum)
    EditText etCarNumber;
    @ViewInject(R.id.et_carmode)
    EditText etCarMode;
    @ViewInject(R.id.et_carcolor)
    EditText etCarColor;
    @ViewInject(R.id.et_car_buytime)
    EditText etCarBuyTime;
    @ViewInject(R.id.rv_imgs)
    RecyclerView rvImgs;
    @ViewInject(R.id.ll_delete)
    private LinearLayout delete;
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.et_space_number)
    private EditText etSpaceNumber;
    private PhotoUtils photoUtils;
    /**
     * Grid and upload queue in display order. Each entry is a server URL for an existing photo, a
     * local file path for a new photo (always inserted at the head) or the "temp" add tile, which
     * is last whenever it is present.
     */
    private List<String> filePath = new ArrayList<>();
    CarEntity carEntity;

    /**
     * Maps a file name to its server path. It is filled from the car's existing photos and from
     * the keys fetched in initImageData, and submitData reads both the upload key and the saved
     * path from it.
     */
    public Map<String, String> photoKeyMap = new LinkedHashMap<>();
    /**
     * Photos that will be saved, keyed by file name. Values are the stored path for existing
     * photos and the local path for new ones; only the keys are read when building picUrl.
     */
    public Map<String, String> filePathPhoto = new LinkedHashMap<>();
    Context context;
    /**
     * Names of photos the car already had. These names are never chosen for a new photo, even
     * after that photo is deleted from the grid, because nothing removes them from this list.
     */
    private List<String> hasIds = new ArrayList<>();

    @Override
    protected Object inflateView() {
        return R.layout.activity_car_edit;
    }

    @Override
    protected void initView(View anchor) {
        context = this;
        // A missing extra means a new car; the list screen's add button passes none.
        carEntity = (CarEntity) getIntent().getSerializableExtra(RequestConstant.ENTITY_INTENT_KEY);
        if (carEntity == null) {
            carEntity = new CarEntity();
        }
        // The owner is always set from the stored user, overriding any user id in the passed
        // entity.
        carEntity.setUserId(XmlData.getInstance().getUserInfo().getId());
        // A blank id decides add versus edit here and again in submitData; the delete row is shown
        // only for an existing car.
        if (StringUtils.isBlank(carEntity.getId())) {
            title.setText("新增车辆");
        } else {
            title.setText("修改车辆");
            delete.setVisibility(View.VISIBLE);
        }
        setData(etCarNumber,carEntity.getLicenseNumber());
        setData(etCarMode,carEntity.getCarModel());
        setData(etCarColor,carEntity.getCarColor());
        setData(etCarBuyTime,carEntity.getBuy_time());
        setData(etSpaceNumber,carEntity.getParkingSpaceNumber());
        // initRecyleView fills hasIds and filePathPhoto from picUrl, which the photo callback
        // later uses to skip names that are already taken.
        initRecyleView();
        initImageData();
        initPhotoUtils();
        initListener();
    }

    private void initListener() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload chain starts only after validation, so it never runs with an empty
                // licence number.
                if (checkInput()) {
                    submitData();
                }
            }
        });
    }

    /**
     * 提交数据
     */
    private void submitData() {
        ProgressDialog.show(this);
        // Uploads the head entry, removes it on success and calls itself again; a photo already on
        // the server is only removed. Saving starts once the head is "temp" or the list is empty.
        // A failed upload stops the whole save.
        if (filePath.size() >= 1 && filePath.get(0).startsWith("http://203.0.113.15/")) {
            filePath.remove(0);
            rvImgs.getAdapter().notifyDataSetChanged();
            submitData();
        } else if (filePath.size() >= 1 && !filePath.get(0).equals("temp")) {
            File file = new File(filePath.get(0));
            // The third argument is the server key issued for this name. The photo callback
            // renamed the file to the key's last segment, so getName() finds it in photoKeyMap.
            SDK.fileAPI().uploadImage("image", file, photoKeyMap.get(file.getName()))
                    .callback(new HttpCallback<String>() {
                        @Override
                        protected void onFailure(Exception e) {
                            super.onFailure(e);
                            // No retry happens here. Pressing save again resumes from the current
                            // head of filePath, since only successful uploads are removed from the
                            // list.
                            Tips.obtain(context).warn("上传图片失败！");
                            ProgressDialog.dismiss();
                        }

                        @Override
                        protected void onSuccess(String data) {
                            super.onSuccess(data);
                            filePath.remove(0);
                            rvImgs.getAdapter().notifyDataSetChanged();
                            submitData();
                        }
                    });
        } else {
            // Builds picUrl from filePathPhoto in insertion order. For example, keys c1.jpeg and
            // k3.jpeg mapped to a/b/c1.jpeg and x/y/k3.jpeg give "a/b/c1.jpeg,x/y/k3.jpeg"; with
            // no photos the string stays empty.
            String pathStr = "";
            for (String key : filePathPhoto.keySet()) {
                pathStr = pathStr + photoKeyMap.get(key) + ",";
            }
            // Drops the trailing comma left by the loop.
            if (StringUtils.isNotBlank(pathStr)) {
                pathStr = pathStr.substring(0, pathStr.length() - 1);
            }
            String licenseNumber = etCarNumber.getText().toString().trim();
            String carModel = etCarMode.getText().toString().trim();
            String buyTime = etCarBuyTime.getText().toString().trim();
            carEntity.setBuy_time(buyTime);
            carEntity.setLicenseNumber(licenseNumber);
            carEntity.setCarModel(carModel);
            carEntity.setCarColor(etCarColor.getText().toString().trim());
            carEntity.setPicUrl(pathStr);
            ProgressDialog.show(context);
            carEntity.setParkingSpaceNumber(etSpaceNumber.getText().toString().trim());
            // Both add and update post event 1041, so getDataEventBus handles them with the same
            // status check.
            if (StringUtils.isNotBlank(carEntity.getId())) {//修改
                SDK.api().updateCarInfoById(carEntity).postEvent(1041);
            } else {
                SDK.api().insertCar(carEntity).postEvent(1041);//新增
            }
        }
    }

    /**
     * 检查输入框
     */
    private boolean checkInput() {
        // Only the licence number is required. Text made only of spaces counts as empty because of
        // trim.
        boolean isOk = false;
        if (etCarNumber.getText().toString().trim().isEmpty()) {
            Tips.obtain(this).warn("请输入车牌号");
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 获取上传图片的KEY和PATH
     */
    private void initImageData() {
        ProgressDialog.show(this);
        // Asks for five image/jpeg keys. Each key's last path segment becomes the file name given
        // to a new photo.
        SDK.fileAPI().getfilePath(5, "image", "jpeg").callback(new HttpCallback<String>() {
            @Override
            protected void onFailure(Exception e) {
                super.onFailure(e);
                // On failure photoKeyMap holds only the car's existing names, which are all in
                // hasIds. The photo callback then finds no free name and ignores photos that are
                // taken.
                Toast.makeText(CarEditActivity.this, "获取图片数据失败", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onSuccess(String data) {
                super.onSuccess(data);
                //将图片的keyMap存入到本地
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> paths = GsonUtil.fromJson(data, type);
                // The kept photos' names stay in the map. The key is the last path segment, e.g. "x/y/c.jpeg" gives "c.jpeg".
                for (String path : paths) {
                    String[] ps = path.split("/");
                    String name = ps[ps.length - 1];
                    photoKeyMap.put(name, path);
                }
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                ProgressDialog.dismiss();
            }
        });

    }

    private void initRecyleView() {
        filePath.clear();
        // A picUrl holding the literal text "null" is treated the same as having no photos.
        if (StringUtils.isNotBlank(carEntity.getPicUrl()) && !"null".equals(carEntity.getPicUrl())) {
            // Example: picUrl "a/b/c1.jpeg,a/b/c2.jpeg" gives filePath [prefix + a/b/c1.jpeg,
            // prefix + a/b/c2.jpeg, "temp"]. It also stores c1.jpeg and c2.jpeg in photoKeyMap,
            // filePathPhoto and hasIds.
            List<String> paths = StringUtils.asList(carEntity.getPicUrl(), ",");
            for (String path : paths) {
                // The URL prefix makes the adapter load these entries by URL and makes submitData
                // skip them instead of uploading them.
                filePath.add("http://203.0.113.15//get/" + path);
                String[] p = path.split("/");
                String name = p[p.length - 1];
                photoKeyMap.put(name, path);
                filePathPhoto.put(name, path);
                hasIds.add(name);
            }
            // The add tile appears only while fewer than three photos are shown.
            if (filePath.size() < 3) {
                filePath.add("temp");
            }
        } else {
            filePath.add("temp");
            filePathPhoto.clear();
        }
        LinearLayoutManager lineManager = new LinearLayoutManager(this);
        lineManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvImgs.setLayoutManager(lineManager);
        rvImgs.setAdapter(new RecycleViewAdatper());
    }

    class RecycleViewAdatper extends RecyclerView.Adapter<RecycleViewAdatper.MyViewHolder> {

        @Override
        public RecycleViewAdatper.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new RecycleViewAdatper.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, null));
        }

        @Override
        public void onBindViewHolder(RecycleViewAdatper.MyViewHolder holder, final int position) {
            // Only a "temp" entry in the last position is the add tile. Tapping it opens the
            // camera through PhotoUtils, whose result arrives in the callback set up in
            // initPhotoUtils.
            if (position == filePath.size() - 1 && filePath.get(position).equals("temp")) {
                holder.del.setVisibility(View.GONE);
                holder.photo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //获取图片路径
                        photoUtils.getFromCamera();
                    }
                });
                holder.photo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_photo));

            } else {
                holder.del.setVisibility(View.VISIBLE);
                // Entries carrying the server prefix are loaded by URL; all others are loaded as
                // local files.
                if (filePath.get(position).startsWith("http://203.0.113.15/")) {
                    ImageUtils.obtain(context).url(filePath.get(position)).scale(600, 600).display(holder.photo);
                } else {
                    ImageUtils.obtain(context).file(filePath.get(position)).scale(600, 600).display(holder.photo);
                }

                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // server images are shown with a URL prefix, so match the stored path as a suffix
                        for (String key : filePathPhoto.keySet()) {
                            if (filePath.get(position).endsWith(filePathPhoto.get(key))) {
                                filePathPhoto.remove(key);
                                break;
                            }
                        }
                        filePath.remove(position);
                        // Deleting from a full grid brings the add tile back; for example, three
                        // photos become two photos plus "temp".
                        if (filePath.size() < 3 && !filePath.contains("temp")) {
                            filePath.add("temp");
                        }
                        rvImgs.getAdapter().notifyDataSetChanged();
                    }
                });
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer receives the whole list as JSON, including any "temp" entry,
                        // together with the tapped index.
                        Intent intent = new Intent(context, ImagesShowActivity.class);
                        intent.putExtra("imgs", GsonUtil.toJson(filePath));
                        intent.putExtra("position", position);
                        intent.putExtra("type", "path");
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return filePath.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView photo;
            ImageView del;

            public MyViewHolder(View view) {
                super(view);
                photo = (ImageView) view.findViewById(R.id.iv_photo);
                del = (ImageView) view.findViewById(R.id.iv_del);
            }
        }

    }

    private void initPhotoUtils() {
        photoUtils = new PhotoUtils(this, new PhotoUtils.OnPhotoCallBack() {
            @Override
            public void onResult(boolean ret, final File file) {
                // A false ret, a null file or a file that does not exist all show the error toast.
                if (ret && file != null && file.exists()) {
                    PermissionsManager.getInstance().
                            requestPermissionsIfNecessaryForResult(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new PermissionsResultAction() {
                                        @Override
                                        public void onGranted() {
                                            //根据图片名找到ID
                                            String fileId = "";
                                            // Picks the first fetched key that is used neither by
                                            // an original photo nor by a kept photo. A new photo
                                            // deleted from the grid frees its key again, because
                                            // it leaves filePathPhoto.
                                            for (String key : photoKeyMap.keySet()) {
                                                if (!(hasIds.contains(key) || filePathPhoto.containsKey(key))) {
                                                    fileId = key;
                                                    break;
                                                }
                                            }
                                            // When no key is free, the photo is dropped without
                                            // any message.
                                            if (!StringUtils.isBlank(fileId)) {
                                                try {
                                                    String oldPath = file.getPath();
                                                    // Renames the file within the same folder; for
                                                    // example, /d/123.jpg with key k3.jpeg becomes
                                                    // /d/k3.jpeg. submitData can then look up the key by
                                                    // file name.
                                                    String newPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + fileId;
                                                    File newFile = new File(newPath);
                                                    if (!newFile.exists()) {
                                                        newFile.createNewFile();
                                                    }
                                                    file.renameTo(newFile);
                                                    filePathPhoto.put(fileId, newFile.getPath());
                                                    // New photos go to the head, so submitData uploads
                                                    // them before it reaches the server URLs and the
                                                    // trailing tile.
                                                    filePath.add(0, newFile.getPath());
                                                    // This keeps the grid at three entries: two photos
                                                    // plus "temp" plus the new photo make four, so
                                                    // "temp" is removed.
                                                    if (filePath.size() > 3) {
                                                        filePath.remove("temp");
                                                    }
                                                    rvImgs.getAdapter().notifyDataSetChanged();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDenied(String permission) {
                                            Toast.makeText(context, "获取存储设备权限失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                } else {
                    Toast.makeText(context, "获取头像出错！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera results so PhotoUtils can deliver the file to the callback set up in
        // initPhotoUtils.
        if (photoUtils != null) {
            photoUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // The fade transition also applies when the screen closes after a successful save or
        // delete.
        overridePendingTransitionFade();
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDataEventBus(HttpEvent<String> httpEvent) {
        int requestCode = httpEvent.getRequestCode();
        switch (requestCode) {
            // 1041 is save and 1042 is delete. On success, 1005 drops the head and calls
            // submitData again, leaving the dialog open because submitData shows it anyway.
            case 1005:
            case 1041:
            case 1042:
                if (requestCode != 1005) {
                    ProgressDialog.dismiss();
                }
                if (httpEvent.getState() == HttpEvent.STATE_SUCCESS) {
                    switch (requestCode) {
                        case 1005:
                            filePath.remove(0);
                            submitData();
                            break;

                        case 1041:
                            Type type = new TypeToken<RequestResult<Object>>() {
                            }.getType();
                            RequestResult<Object> result = GsonUtil.fromJson(httpEvent.getData(), type);
                            // Status "1" means success. On success the screen closes, and the list
                            // screen reloads in its onResume.
                            if (!result.getStatus().equals("1")) {
                                showToast("提交失败");
                            } else {
                                Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            break;

                        case 1042:
                            Type type1 = new TypeToken<RequestResult<Object>>() {
                            }.getType();
                            RequestResult<Object> result1 = GsonUtil.fromJson(httpEvent.getData(), type1);
                            if (!result1.getStatus().equals("1")) {
                                showToast("删除失败");
                            } else {
                                Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    // A request failure for any of the three codes closes the dialog and leaves
                    // the screen open.
                    Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    ProgressDialog.dismiss();
                }
                break;
        }
    }

    public void delete(View view) {
        // Nothing is sent until the user confirms; the cancel listener does nothing.
        DialogUtils.createAlertDialog(this, "提示", "是否确认删除", Gravity.CENTER, "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialog.show(context);
                // The result arrives as event 1042 in getDataEventBus.
                SDK.api().deleteCar(carEntity.getId()).postEvent(1042);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void back(View view) {
        finish();
    }
}
