/*
 * Collects a feedback text plus up to three photos and submits them as one opinion record. On
 * start it asks the file service for upload paths (request 1004) and stores them in photoKeyMap
 * under their last path segment. Each photo picked through PhotoUtils is renamed to a key no other
 * photo uses, so its file name later finds its upload path. filePath drives the horizontal list,
 * with a trailing "temp" entry standing for the add-photo tile. Submitting uploads the front photo
 * (1005); each upload reply removes that photo and calls submitFile again until only the tile or
 * nothing is left, and then the opinion goes out with the comma-joined upload paths (1006).
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.Opinion;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.PhotoUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.image.ImageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportActivity extends ParentActivity {

    private static final int CHOOSE_PHOTO = 9919;
    /**
     * 2 << 10 evaluates to 2048.
     */
    public static final int REQUEST_CODE_CP = 2 << 10;

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;

    @ViewInject(R.id.et)
    private EditText et;

    @ViewInject(R.id.rv)
    private RecyclerView recycleView;

    private Opinion opinion;

    /**
     * Local paths in display order, newest first, ending with the "temp" placeholder while fewer
     * than three photos are held. The adapter's item count is this list's size.
     */
    private List<String> filePath = new ArrayList<>();

    private Uri imageUri;

    /**
     * File name (the last segment of a server path) to the full path, refilled by each 1004 reply.
     */
    public Map<String, String> photoKeyMap = new HashMap<>();

    /**
     * Keys already given to picked photos, mapped to their renamed local paths. A key missing from
     * here is free for the next photo.
     */
    public Map<String, String> filePathPhoto = new HashMap<>();
    PhotoUtils photoUtils;

    @Override
    protected Object inflateView() {
        return R.layout.activity_report;
    }

    @Override
    protected void initView(View anchor) {
        tvTitle.setText("意见反馈");
        //设置recycleView
        LinearLayoutManager lineManager = new LinearLayoutManager(this);
        lineManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleView.setLayoutManager(lineManager);
        // The list starts with just the placeholder, so only the add-photo tile shows at first.
        filePath.add("temp");
        recycleView.setAdapter(new RecycleViewAdatper());
        photoUtils = new PhotoUtils(this, new PhotoUtils.OnPhotoCallBack() {
            @Override
            public void onResult(boolean success, File photo) {
                if (!success || photo == null || !photo.exists()) {
                    return;
                }
                String fileId = "";
                // Takes the first key, in HashMap iteration order, that no photo is using yet. If
                // the paths reply has not arrived or every key is taken, fileId stays blank and
                // the picked photo is dropped.
                for (String key : photoKeyMap.keySet()) {
                    if (!filePathPhoto.containsKey(key)) {
                        fileId = key;
                        break;
                    }
                }
                if (StringUtils.isBlank(fileId)) {
                    return;
                }
                try {
                    String path = photo.getPath();
                    // Renames the file within its own folder to the key name, e.g.
                    // .../dir/pick.jpg becomes .../dir/k1 for key k1, so submitFile can look up
                    // the upload path with file.getName().
                    String newPath = path.substring(0, path.lastIndexOf("/")) + "/" + fileId;
                    File newFile = new File(newPath);
                    if (!newFile.exists()) {
                        newFile.createNewFile();
                    }
                    photo.renameTo(newFile);
                    filePathPhoto.put(fileId, newFile.getPath());
                    // New photos go to the front so the placeholder stays last. Two photos plus
                    // the tile make three entries; a third photo makes four, and removing "temp"
                    // leaves three photos and no tile.
                    filePath.add(0, newFile.getPath());
                    if (filePath.size() > 3) {
                        filePath.remove("temp");
                    }
                    recycleView.getAdapter().notifyDataSetChanged();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs after super.onCreate, so the request for upload paths goes out as the
        // screen opens, with the progress dialog shown until its reply.
        initData();
    }

    public void submit(View view) {
        // Only the text is required; photos are optional.
        if (StringUtils.isBlank(et.getText().toString())) {
            showToast("请填写反馈意见");
        } else {
            submitFile();
        }
    }

    public void back(View view) {
        finish();
    }

    private void initData() {
        opinion = new Opinion();
        opinion.setUserId(XmlData.getInstance().getUserInfo().getId());
        ProgressDialog.show(this);
        SDK.fileAPI().getfilePath(5, "image", "jpeg").postEvent(1004);
    }


    private void submitFile() {
        // Uploads one photo per call: the front entry, unless it is the placeholder. Its upload
        // path is looked up in photoKeyMap by the renamed file name.
        if (filePath.size() >= 1 && !filePath.get(0).equals("temp")) {
            File file = new File(filePath.get(0));
            ProgressDialog.show(this);
            SDK.fileAPI().uploadImage("image", file, photoKeyMap.get(file.getName())).postEvent(1005);
        } else {
            // No photos are left to upload. Uploaded photos were removed only from filePath, so
            // filePathPhoto still holds every photo's key; their upload paths are joined, e.g.
            // keys a and b give "pa,pb," and the trailing comma is cut to "pa,pb". With no photos
            // the string stays empty.
            String key = "";
            for (String k : filePathPhoto.keySet()) {
                key = key + photoKeyMap.get(k) + ",";
            }
            if (StringUtils.isNotBlank(key)) {
                key = key.substring(0, key.length() - 1);
            }
            ProgressDialog.show(this);
            opinion.setOpinion(et.getText().toString());
            opinion.setPicUrl(key);
            SDK.api().insertOpinion(opinion).postEvent(1006);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDataEventBus(HttpEvent<String> eventObject) {
        Type type;
        if (eventObject.getRequestCode() == 1004 ||
                eventObject.getRequestCode() == 1005 ||
                eventObject.getRequestCode() == 1006) {
            // A successful upload keeps the dialog up because submitFile is about to start the
            // next request; a failed one still dismisses it below.
            if (eventObject.getRequestCode() != 1005) {
                ProgressDialog.dismiss();
            }
            if (eventObject.getState() != HttpEvent.STATE_SUCCESS) {
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                ProgressDialog.dismiss();
            } else {
                Log.d("RequestCode", "getDataEventBus: " + eventObject.getRequestCode());
                switch (eventObject.getRequestCode()) {
                    case 1004:
                        type = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> paths = GsonUtil.fromJson(eventObject.getData(), type);
                        // Each reply replaces the whole key set; the key is the text after the
                        // last slash, so "x/y/k1" is stored under "k1".
                        photoKeyMap.clear();
                        for (String path : paths) {
                            String[] p = path.split("/");
                            String name = p[p.length - 1];
                            photoKeyMap.put(name, path);
                        }
                        break;
                    case 1005:
                        // The photo just uploaded is the front entry, so removing index 0 exposes
                        // the next one for the following submitFile call.
                        filePath.remove(0);
                        recycleView.getAdapter().notifyDataSetChanged();
                        submitFile();
                        break;
                    case 1006:
                        type = new TypeToken<RequestResult<Object>>() {
                        }.getType();
                        RequestResult<Object> result = GsonUtil.fromJson(eventObject.getData(), type);
                        // Status "1" is the only success value; any other status keeps the form
                        // open.
                        if (!result.getStatus().equals("1")) {
                            showToast("提交失败");
                        } else {
                            showToast("感谢您的宝贵意见");
                            finish();
                        }
                        break;
                    default:
                        Log.d("RequestCode", "getDataEventBus: ");
                        break;
                }

            }
        }

    }

    class RecycleViewAdatper extends RecyclerView.Adapter<RecycleViewAdatper.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ReportActivity.this).inflate(R.layout.item_photo, null));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {//设置数据
            // Only the last item can be the add-photo tile; it hides the delete icon and opens the
            // album instead of the viewer.
            if (position == filePath.size() - 1 && filePath.get(position).equals("temp")) {
                holder.del.setVisibility(View.GONE);
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoUtils.getFromAlbum();
                    }
                });
                holder.photo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_photo));
            } else {
                holder.del.setVisibility(View.VISIBLE);
                ImageUtils.obtain(ReportActivity.this).file(filePath.get(position)).scale(600, 600).display(holder.photo);
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dropping the photo's entry from filePathPhoto frees its key for the next
                        // picked photo and keeps its path out of picUrl.
                        for (String key : filePathPhoto.keySet()) {
                            if (filePathPhoto.get(key).equals(filePath.get(position))) {
                                filePathPhoto.remove(key);
                                break;
                            }
                        }
                        filePath.remove(position);
                        // Deleting from a full list of three photos brings the tile back.
                        if (filePath.size() < 3 && !filePath.contains("temp")) {
                            filePath.add("temp");
                        }
                        recycleView.getAdapter().notifyDataSetChanged();
                    }
                });
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ReportActivity.this, ImagesShowActivity.class);
                        // The viewer gets the whole list as JSON together with the tapped index.
                        intent.putExtra("imgs", GsonUtil.toJson(filePath));
                        intent.putExtra("position", position);
                        intent.putExtra("type", "path");
                        startActivity(intent);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {//设置item数量
            return filePath.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView photo, del;

            public MyViewHolder(View view) {
                super(view);
                photo = (ImageView) view.findViewById(R.id.iv_photo);
                del = (ImageView) view.findViewById(R.id.iv_del);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album results are forwarded so PhotoUtils can hand the picked file to the callback set
        // in initView.
        photoUtils.onActivityResult(requestCode, resultCode, data);
    }
}
