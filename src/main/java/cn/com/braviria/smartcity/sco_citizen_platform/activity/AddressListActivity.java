/*
 * Lists the logged-in user's saved addresses. Tapping one opens the edit screen, and submit opens
 * the add screen. Each onResume clears the list and requests the first page of up to 30 addresses
 * with request code 1036, so coming back from an edit reloads the data. The EventBus handler
 * refills the shared addressList that the adapter reads and switches between the list and the
 * empty-state view. onCreate sets userinfo, using an empty id when no user is stored, and onResume
 * needs the adapter from initView to exist already.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.PageResult;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.AddressEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressListActivity extends ParentActivity {

    @ViewInject(R.id.tv_title)
    TextView title;
    @ViewInject(R.id.rv)
    private RecyclerView recyclerView;
    UserInfo userinfo;

    /**
     * The adapter reads this list directly, so it is cleared and refilled in place rather than
     * replaced.
     */
    List<AddressEntity>addressList=new ArrayList<>();


    @Override
    protected Object inflateView() {
        return R.layout.activity_address_list;
    }

    @ViewInject(R.id.ll_none)
    private LinearLayout llNone;

    @Override
    protected void initView(View view) {
        title = findView(R.id.tv_title);
        title.setText("我的地址");
        // The list stays hidden until a non-empty result arrives.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 2-pixel gap below each row as a divider.
                outRect.set(0, 0, 0, 2);

            }
        });
        queryListAdapter = new QueryListAdapter();
        recyclerView.setAdapter(queryListAdapter);
    }

    public void submit(View v) {
        startActivity(new Intent(this, AddAddressActivity.class));
    }

    public void back(View v) {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userinfo = XmlData.getInstance().getUserInfo();
        if(userinfo==null){
            userinfo=new UserInfo();
            userinfo.setId("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the rows before requesting, so stale entries do not show while the reload runs.
        addressList.clear();
        queryListAdapter.notifyDataSetChanged();
        ProgressDialog.show(this);
        // Requests page 1 with 30 rows for this user id; addresses past the first 30 are not
        // fetched.
        SDK.api().getAddrListByPage(1,30,userinfo.getId(),"").postEvent(1036);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoginEventBus(HttpEvent<String> event) {
        int code = event.getRequestCode();
        if (code != 1036) {
            return;
        }
        ProgressDialog.dismiss();
        if (event.getState() != HttpEvent.STATE_SUCCESS) {
            showToast("获取失败");
            return;
        }
        switch (code) {
            case 1036:
                Type type = new TypeToken<RequestResult<PageResult<List<AddressEntity>>>>() {
                }.getType();
                RequestResult<PageResult<List<AddressEntity>>> info = GsonUtil.fromJson(event.getData(), type);
                if (info.getStatus().equals("1")) {
                    addressList.clear();
                    // Status "1" replaces the rows with the page's entries. An empty page shows
                    // ll_none instead of the list and returns without notifying the hidden
                    // adapter.
                    addressList.addAll(info.getResult().getList());
                    if (addressList.isEmpty()) {
                        llNone.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }
                    llNone.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    queryListAdapter.notifyDataSetChanged();
                } else {
                    showToast("获取失败");
                }
                break;
        }
    }

    QueryListAdapter queryListAdapter;

    class QueryListAdapter extends RecyclerView.Adapter<QueryListAdapter.MyViewHolder> {
        @Override
        public QueryListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueryListAdapter.MyViewHolder(LayoutInflater.from(
                    AddressListActivity.this).inflate(R.layout.item_address_list, null));
        }

        @Override
        public int getItemCount() {
            return addressList.size();
        }

        @Override
        public void onBindViewHolder(QueryListAdapter.MyViewHolder holder, int position) {
            final AddressEntity addressEntity = addressList.get(position);
            holder.name.setText(addressEntity.getAddressDesc());

            // Joins estate, unit and room with no separator, e.g. "A", "2" and "301" show as
            // A2301.
            holder.address.setText(addressEntity.getResidential()+addressEntity.getUnit()+addressEntity.getRoomNumber());
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(AddressListActivity.this,AddAddressActivity.class);
                    // Passes the tapped entity as the intent extra; its id makes the add screen
                    // open in edit mode with a delete option.
                    intent.putExtra(RequestConstant.ENTITY_INTENT_KEY,addressEntity);
                    startActivity(intent);
                }
            });
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView address;
            LinearLayout ll;


            public MyViewHolder(View itemView) {
                super(itemView);
                // The name goes into tv_code and the joined address into c_name of
                // item_address_list.
                name = (TextView) itemView.findViewById(R.id.tv_code);
                address = (TextView) itemView.findViewById(R.id.c_name);
                ll= (LinearLayout) itemView.findViewById(R.id.ll);
            }
        }
    }

}
