/*
 * Lists the signed-in user's cars and opens the edit screen, either for a tapped car or for a new
 * one. Each time the screen resumes, it clears the list and requests the first page of up to 30
 * cars, so returning from an edit shows fresh data. The reply arrives through EventBus under
 * request code 1036 and fills carList. The adapter renders each car with its licence number,
 * colour, model and first photo.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.PageResult;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.CarEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import library.image.ImageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarListActivity extends ParentActivity {
    @ViewInject(R.id.rv)
    private RecyclerView recyclerView;
    private QueryListAdapter queryListAdapter;

    @ViewInject(R.id.tv_title)
    TextView title;
    @ViewInject(R.id.ll_none)
    private LinearLayout llNone;
    List<CarEntity> carList = new ArrayList<>();
    /**
     * Falls back to a user with an empty id in onCreate, so the list request still goes out when
     * no user is stored.
     */
    UserInfo userinfo;

    @Override
    protected Object inflateView() {
        return R.layout.activity_car_list;
    }

    @Override
    protected void initView(View anchor) {
        title = findView(R.id.tv_title);
        title.setText("我的车辆");
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 2 px gap under every row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 2);
            }
        });
        queryListAdapter = new QueryListAdapter();
        recyclerView.setAdapter(queryListAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userinfo = XmlData.getInstance().getUserInfo();
        if (userinfo == null) {
            userinfo = new UserInfo();
            userinfo.setId("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first hides old rows while loading. Page 1 with a size of 30 means any cars
        // beyond the thirtieth are not listed.
        carList.clear();
        queryListAdapter.notifyDataSetChanged();
        ProgressDialog.show(this);
        SDK.api().getCarListByPage(1, 30, userinfo.getId(), "").postEvent(1036);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoginEventBus(HttpEvent<String> httpEvent) {
        int requestCode = httpEvent.getRequestCode();
        switch (requestCode) {
            case 1036:
                ProgressDialog.dismiss();
                if (httpEvent.getState() == HttpEvent.STATE_SUCCESS) {
                    Type type = new TypeToken<RequestResult<PageResult<List<CarEntity>>>>() {
                    }.getType();
                    RequestResult<PageResult<List<CarEntity>>> result = GsonUtil.fromJson(httpEvent.getData(), type);


                    // Status "1" means success; any other status keeps the list cleared and shows
                    // a toast.
                    if (!result.getStatus().equals("1")) {
                        showToast("获取失败");
                    } else {
                        carList.clear();
                        carList.addAll(result.getResult().getList());

                        // An empty result shows the placeholder view instead of the list.
                        if (carList.isEmpty()) {
                            llNone.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            llNone.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            queryListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showToast("获取失败");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starting the edit screen with no entity makes it add a new car.
     */
    public void submit(View view) {
        startActivity(new Intent(this, CarEditActivity.class));
    }

    public void back(View view) {
        finish();
    }

    class QueryListAdapter extends RecyclerView.Adapter<QueryListAdapter.MyViewHolder> {
        @Override
        public QueryListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new QueryListAdapter.MyViewHolder(LayoutInflater.from(CarListActivity.this).inflate(R.layout.item_car_list, null));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final CarEntity carEntity = carList.get(position);
            holder.name.setText(carEntity.getLicenseNumber());
            holder.detail.setText(carEntity.getCarColor() + "  " + carEntity.getCarModel());
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CarListActivity.this, CarEditActivity.class);
                    // CarEditActivity reads this back with getSerializableExtra under the same
                    // key.
                    intent.putExtra(RequestConstant.ENTITY_INTENT_KEY, carEntity);
                    startActivity(intent);
                }
            });
            // The placeholder is set first because holders are reused. Without it, a row with no
            // photo could keep another car's image.
            holder.imageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pic));
            //有图片要显示图片
            List<String> urls = StringUtils.asList(carEntity.getPicUrl(), ",");
            if (urls.size() > 0) {
                // Only the first path is shown, with the same URL prefix the edit screen uses for
                // its existing photos.
                ImageUtils.obtain(CarListActivity.this).url("http://203.0.113.15//get/" + urls.get(0)).scale(600, 600).display(holder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            return carList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView detail;
            LinearLayout ll;
            ImageView imageView;


            public MyViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.tv_code);
                detail = (TextView) itemView.findViewById(R.id.c_name);
                ll = (LinearLayout) itemView.findViewById(R.id.ll);
                imageView = (ImageView) itemView.findViewById(R.id.node_icon);
            }
        }
    }
}
