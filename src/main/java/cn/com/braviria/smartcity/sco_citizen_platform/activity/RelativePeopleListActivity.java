/*
 * Lists the signed-in user's relatives and leads to RelativesActivity for adding or viewing one.
 * onCreate loads the stored user, and each onResume posts a list request tagged 1036.
 * getLoginEventBus fills relativeList from the reply and switches between the list and an empty
 * placeholder. QueryListAdapter renders relativeList directly, so the list must be updated before
 * notifying it. Because the request runs in onResume, the list refreshes whenever the user returns
 * from RelativesActivity.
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
import cn.com.braviria.smartcity.sco_citizen_platform.bean.RelativePeopleEntity;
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

/**
 * 我的亲属列表
 */
public class RelativePeopleListActivity extends ParentActivity {
    @ViewInject(R.id.rv)
    private RecyclerView recyclerView;
    @ViewInject(R.id.ll_none)
    private LinearLayout llNone;
    /**
     * Backing data for QueryListAdapter; replaced wholesale on each successful reply.
     */
    List<RelativePeopleEntity> relativeList = new ArrayList<>();
    private QueryListAdapter queryListAdapter;
    /**
     * Never null after onCreate; without a stored user it holds an empty id.
     */
    UserInfo userinfo;
    @ViewInject(R.id.tv_title)
    TextView title;

    @Override
    protected Object inflateView() {
        return R.layout.activity_relative_people;
    }

    @Override
    protected void initView(View view) {
        title = findView(R.id.tv_title);
        title.setText("我的亲属");
        // Kept hidden until a reply decides between the list and the placeholder.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 2-pixel gap below every row, serving as a divider.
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
        // The fallback gives onResume an id to pass when no user is stored, so the request is
        // still sent with an empty id.
        if(userinfo==null){
            userinfo = new UserInfo();
            userinfo.setId("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProgressDialog.show(this);
        // Asks for page 1 with 30 as the size argument; no further pages are requested here.
        SDK.api()
                .getRelativesListByPage(1,30,userinfo.getId(),"")
                .postEvent(1036);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoginEventBus(HttpEvent<String> event) {
        int requestCode = event.getRequestCode();
        // Only tag 1036 is handled, so replies meant for other screens are skipped.
        if (requestCode == 1036) {
            ProgressDialog.dismiss();
            if (event.getState() == HttpEvent.STATE_SUCCESS) {
                switch (requestCode) {
                    case 1036:
                        Type type = new TypeToken<RequestResult<PageResult<List<RelativePeopleEntity>>>>() {
                        }
                                .getType();
                        RequestResult<PageResult<List<RelativePeopleEntity>>> requestResult = GsonUtil.fromJson(event.getData(), type);
                        if (requestResult.getStatus().equals("1")) {
                            // Clearing first means a reload replaces rather than appends, so
                            // returning after an edit shows each relative once.
                            relativeList.clear();
                            relativeList.addAll(requestResult.getResult().getList());
                            // In the empty case the adapter is not notified, because the list view
                            // is hidden and the placeholder is shown.
                            if (relativeList.isEmpty()) {
                                llNone.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                llNone.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                queryListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast("获取失败");
                        }
                        break;
                }
            } else {
                showToast("获取失败");
            }
        }

    }

    /**
     * Opens RelativesActivity with no entity extra; the row click below passes one. The public
     * View-parameter signature matches what a layout onClick attribute requires.
     */
    public void submit(View view) {
        startActivity(new Intent(this,RelativesActivity.class));
    }

    public void back(View view) {
        finish();
    }

    /**
     * Reads relativeList from the enclosing activity, so getItemCount always reflects the latest
     * reply.
     */
    class QueryListAdapter extends RecyclerView.Adapter<QueryListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(RelativePeopleListActivity.this).inflate(R.layout.item_address_list, null));
        }

        @Override
        public int getItemCount() {
            return relativeList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // final so the click listener can capture the entity bound to this position.
            final RelativePeopleEntity relative = relativeList.get(position);
            holder.name.setText(relative.getRelativeName());
            holder.detail.setText(relative.getRelationDesc());
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RelativePeopleListActivity.this, RelativesActivity.class);
                    // The whole entity travels as an extra under the shared key, so
                    // RelativesActivity can show the chosen relative.
                    intent.putExtra(RequestConstant.ENTITY_INTENT_KEY, relative);
                    startActivity(intent);
                }
            });
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name, detail;
            LinearLayout ll;

            public MyViewHolder(View view) {
                super(view);
                // The row layout ids come from item_address_list: tv_code holds the relative's
                // name and c_name the relation description.
                name = (TextView) view.findViewById(R.id.tv_code);
                detail = (TextView) view.findViewById(R.id.c_name);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }
        }
    }
}
