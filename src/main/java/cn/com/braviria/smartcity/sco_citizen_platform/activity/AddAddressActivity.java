/*
 * Edits one address for the logged-in user: either a new one, or one passed in the intent under
 * ENTITY_INTENT_KEY. Text fields and a bottom region picker fill a single shared AddressEntity.
 * submit sends an update when the entity has an id and an insert otherwise, both tagged with
 * request code 1035. delete sends request code 1042. getLoginEventBus receives the HTTP results
 * through EventBus and finishes the screen when the status is "1".
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.AddressEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.DialogUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import common.dialog.ProgressDialog;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddAddressActivity extends ParentActivity {
    private TextView title;
    private EditText etname, etSsdq, etXq, etDy, etfh;
    private LinearLayout delete;

    /**
     * The single record shared by the form, the region dialog and the requests; whether it has an
     * id decides between add and edit.
     */
    private AddressEntity addressEntity;
    private BottomDialog bottomDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        addressEntity = (AddressEntity) getIntent().getSerializableExtra(RequestConstant.ENTITY_INTENT_KEY);
        // Without an extra the screen starts a fresh entity, which has no id and so later takes
        // the insert path.
        if (addressEntity == null) {
            addressEntity = new AddressEntity();
        }
        UserInfo userinfo = XmlData.getInstance().getUserInfo();
        // With no stored user the entity gets an empty user id rather than null.
        if(userinfo==null){
            userinfo=new UserInfo();
            userinfo.setId("");
        }
        addressEntity.setUserId(userinfo.getId());
        initView();
    }



    @Override
    protected Object inflateView() {
        // The layout is set directly in onCreate, and views are looked up in the private initView,
        // so this returns null and initView(View) stays empty.
        return null;
    }

    @Override
    protected void initView(View view) {

    }

    private void initView() {
        title = findView(R.id.tv_title);
        title.setText("新增地址");
        delete = findView(R.id.ll_delete);
        etname = findView(R.id.et_username);
        setEditValue(etname, addressEntity.getAddressDesc());
        etSsdq = findView(R.id.et_szdq);
        // A new address has no region yet: the field keeps its hint rather than showing "null".
        setEditValue(etSsdq, addressEntity.getProvince() == null ? "" : addressEntity.getProvince() + addressEntity.getCity() + addressEntity.getArea() + addressEntity.getStreet());
        etXq = findView(R.id.et_xq);
        setEditValue(etXq, addressEntity.getResidential());
        etDy = findView(R.id.et_dy);
        setEditValue(etDy, addressEntity.getUnit());
        etfh = findView(R.id.et_fh);
        setEditValue(etfh, addressEntity.getRoomNumber());
        etSsdq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reference is kept so the selection callback can dismiss it after a
                // pick.
                bottomDialog=BottomDialog.show(AddAddressActivity.this, new OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelected(Province province, City city, County county, Street street) {
                        addressEntity.setProvince(province.name);
                        addressEntity.setCity(city.name);
                        addressEntity.setArea(county.name);
                        // A region may end without a street; the empty string keeps "null" out of
                        // the joined region text.
                        if (street != null) {
                            addressEntity.setStreet(street.name);
                        } else {
                         addressEntity.setStreet("");
                        }
                        etSsdq.setText(addressEntity.getProvince()+addressEntity.getCity()+addressEntity.getArea()+addressEntity.getStreet());
                        bottomDialog.dismiss();
                    }
                });
            }
        });
        // An existing id turns the screen into edit mode: the title changes and the delete row is
        // shown.
        if (StringUtils.isNotBlank(addressEntity.getId())) {
            title.setText("编辑地址");
            delete.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Blank values leave the field as it is, so its hint stays visible.
     */
    public void setEditValue(EditText edit, String value) {
        if (StringUtils.isNotBlank(value))
            edit.setText(value);
    }

    /**
     * Copies the typed fields into the entity before sending; the region fields were already set
     * by the picker callback.
     */
    public void submit(View v) {
        addressEntity.setAddressDesc(getText(etname));
        addressEntity.setResidential(getText(etXq));
        addressEntity.setUnit(getText(etDy));
        addressEntity.setRoomNumber(getText(etfh));
        ProgressDialog.show(this);
        if (StringUtils.isNotBlank(addressEntity.getId())) {
            // Update and insert share code 1035, so one branch of the handler reports either save.
            SDK.api().updateAddrById(addressEntity).postEvent(1035);
        } else {
            SDK.api().inserAddr(addressEntity).postEvent(1035);
        }

    }


    public void back(View v) {
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoginEventBus(HttpEvent<String> event) {
        int code = event.getRequestCode();
        if (code != 1035 && code != 1042) {
            return;
        }
        ProgressDialog.dismiss();
        if (event.getState() != HttpEvent.STATE_SUCCESS) {
            showToast("提交失败");
            return;
        }
        switch (code) {
            case 1035:
                Type type = new TypeToken<RequestResult<Object>>() {
                }.getType();
                RequestResult<Object> info = GsonUtil.fromJson(event.getData(), type);
                // Only the status "1" counts as success; any other status shows the failure toast
                // and keeps the form open.
                if (info.getStatus().equals("1")) {
                    Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
                    this.finish();
                } else {
                    showToast("提交失败");
                }
                break;
            case 1042:
                Type type1 = new TypeToken<RequestResult<Object>>() {
                }.getType();
                RequestResult<Object> info1 = GsonUtil.fromJson(event.getData(), type1);
                if (info1.getStatus().equals("1")) {
                    Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
                    this.finish();
                } else {
                    showToast("删除失败");
                }
                break;
        }
    }

    public void delete(View v) {
        // Asks for confirmation first: only the confirm button shows the progress dialog and sends
        // deleteAddr with code 1042, and cancel does nothing.
        DialogUtils.createAlertDialog(this, "提示", "是否确认删除", Gravity.CENTER, "确定", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressDialog.show(AddAddressActivity.this);
                        SDK.api().deleteAddr(addressEntity.getId()).postEvent(1042);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

    }
}
