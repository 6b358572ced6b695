/*
 * Lets the user add or edit one relative record and delete an existing one. initView takes the
 * entity passed in the launching Intent, or a blank one, shows its stored codes as labels and
 * wires the pickers and the save button. Each picker writes its chosen index plus one back into
 * that entity as a code string. Saving validates the form, copies the typed fields into the same
 * entity and sends it with request code 1043, while delete sends only the entity id with code
 * 1044. Both replies reach the EventBus subscriber, which hides the progress dialog and finishes
 * the screen on status "1".
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.api.HttpEvent;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.RequestResult;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.RelativePeopleEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.DialogUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.GsonUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.StringUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.view.WheelView;

import com.google.gson.reflect.TypeToken;

import common.annotation.ViewInject;
import common.dialog.ProgressDialog;
import common.utils.Tips;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RelativesActivity extends ParentActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.tv_sex)
    TextView tvSex;
    @ViewInject(R.id.tv_describe)
    TextView tvDescribe;
    /**
     * Bound to the et_name input but declared as TextView; only getText and setText are used on
     * it, so the wider type is enough.
     */
    @ViewInject(R.id.et_name)
    TextView tvName;
    @ViewInject(R.id.btn_save)
    Button btnSave;
    @ViewInject(R.id.tv_type)
    TextView tvType;
    @ViewInject(R.id.ll_sex)
    LinearLayout llSex;
    @ViewInject(R.id.ll_cer_type)
    LinearLayout llCerType;
    @ViewInject(R.id.ll_type)
    LinearLayout llType;
    @ViewInject(R.id.ll_delete)
    private LinearLayout delete;
    @ViewInject(R.id.et_certificate_type)
    TextView etCerType;
    @ViewInject(R.id.et_certificate_code)
    EditText etCerCode;
    /**
     * The single record every handler shares: the pickers write codes into it, save copies the
     * text fields into it before sending, and delete reads its id. After initView it is never
     * null.
     */
    private RelativePeopleEntity relativePeopleEntity;
    /**
     * Array order defines the stored codes, because each picker stores index + 1: 男 becomes "1"
     * and 女 "2", matching initSexStr. Reordering any of these three arrays changes the codes sent
     * and breaks the reverse mapping in the init*Str helpers.
     */
    private String sexList[] = {"男", "女"};
    private String relations[] = {"父子", "母子", "夫妻", "兄弟姐妹", "亲子"};
    private String certificateTypes[] = {"身份证", "护照", "军人证"};

    @Override
    protected Object inflateView() {
        return R.layout.activity_relatives;
    }

    @Override
    protected void initView(View anchor) {
        // An entity passed by the caller means edit mode. A missing extra falls back to an empty
        // entity, whose blank id selects add mode below.
        relativePeopleEntity = (RelativePeopleEntity) getIntent().getSerializableExtra(RequestConstant.ENTITY_INTENT_KEY);
        if (relativePeopleEntity == null) {
            relativePeopleEntity = new RelativePeopleEntity();
        }
        llType.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llCerType.setOnClickListener(this);
        // A blank id counts as a new record; only edit mode makes the delete row visible.
        if (StringUtils.isBlank(relativePeopleEntity.getId())) {
            title.setText("新增亲属");
        } else {
            title.setText("编辑亲属");
            delete.setVisibility(View.VISIBLE);

        }
        // Sex, relation and certificate type are stored as codes, so each one is turned back into
        // its label before display; the name and certificate number are shown as stored.
        String sexStr = initSexStr();
        setData(tvSex, sexStr);
        String reType = initReTypeStr();
        setData(tvType, reType);
        setData(tvName, relativePeopleEntity.getRelativeName());
        String certificateTypeStr = initCertificateTypeStr();
        setData(etCerType, certificateTypeStr);
        setData(etCerCode, relativePeopleEntity.getCertificateCode());
    }

    /**
     * Maps certificate codes "1".."3" back to their labels. A blank or unknown code gives an empty
     * label, and checkData then rejects the save until a type is picked.
     */
    private String initCertificateTypeStr() {
        String certificateType = "";
        if (StringUtils.isBlank(relativePeopleEntity.getCertificateType())) {
            certificateType = "";
        } else {
            // A String switch compares with equals; the blank check above keeps a null out of it,
            // where it would throw NullPointerException.
            switch (relativePeopleEntity.getCertificateType()) {
                case "1":
                    certificateType = "身份证";
                    break;
                case "2":
                    certificateType = "护照";
                    break;
                case "3":
                    certificateType = "军人证";

                    break;
            }
        }
        return certificateType;
    }

    /**
     * Maps relation codes "1".."5" back to their labels. A blank or unknown code leaves the label
     * empty, and checkData does not require a relation.
     */
    private String initReTypeStr() {
        String relationType = "";
        if (StringUtils.isBlank(relativePeopleEntity.getRelationType())) {
            relationType = "";
        } else {
            switch (relativePeopleEntity.getRelationType()) {
                case "1":
                    relationType = "父子";
                    break;
                case "2":
                    relationType = "母子";
                    break;
                case "3":
                    relationType = "夫妻";
                    break;
                case "4":
                    relationType = "兄弟姐妹";

                    break;
                case "5":
                    relationType = "亲子";

                    break;
            }
        }
        return relationType;
    }

    /**
     * Same rule as the other two helpers: "1" gives 男, "2" gives 女, and blank or any other value
     * gives an empty label. Blank is tested first, so equals is never called on null.
     */
    private String initSexStr() {
        return StringUtils.isBlank(relativePeopleEntity.getRelativeSex()) ? "" :
                relativePeopleEntity.getRelativeSex().equals("1") ? "男" :
                        relativePeopleEntity.getRelativeSex().equals("2") ? "女" :
                                "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Typed values are copied into the entity only after validation passes; the picker
                // codes were already stored there when each choice was made.
                if (checkData()) {
                    ProgressDialog.show(getContext());
                    // The owner is taken from the signed-in user in XmlData on every save,
                    // replacing whatever user id the passed entity carried.
                    String userId = XmlData.getInstance().getUserInfo().getId();
                    String name = tvName.getText().toString().trim();
                    String describe = tvDescribe.getText().toString().trim();
                    String cerCode = etCerCode.getText().toString().trim();
                    relativePeopleEntity.setUserId(userId);
                    relativePeopleEntity.setRelativeName(name);
                    relativePeopleEntity.setRelationDesc(describe);
                    relativePeopleEntity.setCertificateCode(cerCode);
                    // Add and edit both go through insertRelatives; what is sent differs only in
                    // whether the entity already carries an id. The reply comes back as request
                    // code 1043.
                    SDK.api().insertRelatives(relativePeopleEntity).postEvent(1043);
                }
                break;
            case R.id.ll_sex:
                DialogUtils.createNewSelectedDialog(getContext(), "请选择性别", new WheelView.OnWheelViewOkClickListener() {
                    @Override
                    public void onClick(View view, int index, String item, List<Integer> selectIndexs, List<String> selectValues) {
                        tvSex.setText(item);
                        // Index 0 maps to code "1": picking 女 at index 1 stores "2", which
                        // initSexStr turns back into 女 the next time this record is edited.
                        relativePeopleEntity.setRelativeSex("" + (index + 1));
                    }
                }, Arrays.asList(sexList), tvSex.getText().toString(), false, false, true);
                break;
            case R.id.ll_type:
                DialogUtils.createNewSelectedDialog(getContext(), "亲属关系", new WheelView.OnWheelViewOkClickListener() {
                    @Override
                    public void onClick(View view, int index, String item, List<Integer> selectIndexs, List<String> selectValues) {
                        tvType.setText(item);
                        // Relation codes run 1 to 5 in the order of relations; for example 夫妻 at
                        // index 2 is stored as "3".
                        relativePeopleEntity.setRelationType("" + (index + 1));
                    }
                }, Arrays.asList(relations), tvType.getText().toString(), false, false, true);
                break;
            case R.id.ll_cer_type:
                DialogUtils.createNewSelectedDialog(getContext(), "证件类型", new WheelView.OnWheelViewOkClickListener() {
                    @Override
                    public void onClick(View view, int index, String item, List<Integer> selectIndexs, List<String> selectValues) {
                        etCerType.setText(item);
                        // checkData tests the label shown here, while the code stored alongside it
                        // is what gets sent; picking 护照 at index 1 stores "2".
                        relativePeopleEntity.setCertificateType("" + (index + 1));
                    }
                }, Arrays.asList(certificateTypes), etCerType.getText().toString(), false, false, true);
                break;
        }
    }

    private Context getContext() {
        return this;
    }

    private boolean checkData() {
        // Sex is checked on the entity's stored code, the other fields on the text in their views.
        // The first missing field shows a warning and stops the save, so no request is sent.
        if (relativePeopleEntity.getRelativeSex() == null || relativePeopleEntity.getRelativeSex().isEmpty()) {
            Tips.obtain(getContext()).warn("请选择性别");
            return false;
        } else if (tvName.getText().toString().isEmpty()) {
            Tips.obtain(getContext()).warn("请输入亲属姓名");
            return false;
        }else if (etCerType.getText().toString().isEmpty()) {
            Tips.obtain(getContext()).warn("请选择亲属证件类型");
            return false;
        }else if (etCerCode.getText().toString().isEmpty()) {
            Tips.obtain(getContext()).warn("请输入亲属证件号码");
            return false;
        } else {
            return true;
        }
    }

    public void back(View view) {
        finish();
    }

    public void delete(View view) {
        // Deletion needs confirmation. The second listener has an empty body, so choosing 取消 sends
        // nothing.
        DialogUtils.createAlertDialog(this, "提示", "是否确认删除", Gravity.CENTER, "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialog.show(getContext());
                // Only the id is sent; the reply arrives as request code 1044.
                SDK.api().deleteRelatives(relativePeopleEntity.getId()).postEvent(1044);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Handles both save (1043) and delete (1044) replies on the main thread. Every reply hides the
     * progress dialog; when state is not 1, the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDataEventBus(HttpEvent<String> eventObject) {
        Type type;
        RequestResult<Object> result;
        switch (eventObject.getRequestCode()) {
            case 1044:
            case 1043:
                // A transport failure (any state other than HttpEvent.STATE_SUCCESS) shows a
                // generic toast without parsing the body, for both request codes.
                if (eventObject.getState() != HttpEvent.STATE_SUCCESS) {
                    Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    ProgressDialog.dismiss();
                } else {
                    ProgressDialog.dismiss();
                    // The outer check already handled failure; this inner switch only picks the
                    // message for save or delete.
                    switch (eventObject.getRequestCode()) {
                        case 1043:
                            type = new TypeToken<RequestResult<Object>>() {
                            }.getType();
                            result = GsonUtil.fromJson(eventObject.getData(), type);
                            // The body is read as a generic RequestResult and only its status
                            // string matters: "1" is the one value treated as success, and any
                            // other status leaves the form open for another try.
                            if (!result.getStatus().equals("1")) {
                                showToast("提交失败");
                            } else {
                                Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            break;
                        case 1044:
                            type = new TypeToken<RequestResult<Object>>() {
                            }.getType();
                            result = GsonUtil.fromJson(eventObject.getData(), type);
                            if (!result.getStatus().equals("1")) {
                                showToast("删除失败");
                            } else {
                                Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            break;
                    }
                }
                break;
        }
    }

}
