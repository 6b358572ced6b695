/*
 * Builds and shows wheel-picker dialogs and a simple two-button alert dialog. The single-level and
 * two-level pickers inflate the same wheel layout and configure one or two WheelView instances.
 * Their cancel and submit buttons report through a WheelView.OnWheelViewOkClickListener. Both
 * pickers then pass the view and a new Dialog to showWheelViewDialog. That method makes the window
 * full-width at the bottom and re-centers it while the content view is shrunk. The alert dialog
 * uses its own layout and calls plain View.OnClickListener callbacks.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.DialogEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.DialogFlag;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.MultipleEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.view.WheelView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public final class DialogUtils {
    /**
     * Throwing here also blocks instantiation through reflection, not just through normal code.
     */
    private DialogUtils() {
        throw new RuntimeException("Don't instantiate this class");
    }

    public static Dialog dialog = null;
    private static Set<Integer> selected = new HashSet<>();

    /**
     * create Dialog
     *
     * @param entity   对话框参数
     * @param callback 确定按钮回调
     */
    public static void createNewSelectedDialog(DialogEntity entity, final WheelView.OnWheelViewOkClickListener
            callback) {
        // Unpacks the entity and delegates, so both overloads behave the same.
        createNewSelectedDialog(entity.getContext(), entity.getTitle(), callback, entity.getList(),
                entity.getResultStr(), entity.isMultiChoice(), entity.isSearchKey(), entity.isNotNull());
    }

    /**
     * create Dialog
     *
     * @param context       上下文
     * @param title         标题
     * @param callback      确定按钮回调
     * @param items         内容
     * @param defaultValues 初始值
     * @param isMultiple    是否多选 true表示多选
     * @param isSearchKey   模糊匹配 true表示有模糊匹配
     * @param isNotNull     选择是否必填 true 必填
     */
    public static void createNewSelectedDialog(final Context context, final String title, final WheelView
            .OnWheelViewOkClickListener callback, final List<String> items, final String defaultValues, final boolean
            isMultiple, boolean isSearchKey, boolean isNotNull) {
        CommonUtils.hideSoftInput(context);


        // showList holds what the wheel currently displays, either the full list or the
        // search-filtered subset. Submit reads the chosen string from showList, not from items.
        final List<String> showList = new ArrayList<>();
        final View outerView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        final TextView titleView = (TextView) outerView.findViewById(R.id.title);
        final EditText searchEditText = (EditText) outerView.findViewById(R.id.search_edit_text);
        final ImageView removeImageView = (ImageView) outerView.findViewById(R.id.remove_input);

        // In multi-select mode the given title is replaced by a fixed prompt.
        titleView.setText(isMultiple ? "点击选择(多选)" : title);
        if (isSearchKey) outerView.findViewById(R.id.search_key).setVisibility(View.VISIBLE);
        else outerView.findViewById(R.id.search_key).setVisibility(View.GONE);

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNotBlank(s.toString())) {
                    removeImageView.setVisibility(View.VISIBLE);
                    showList.clear();
                    for (String item : items) {
                        // Plain substring match, so it is case-sensitive and has no wildcard
                        // handling; typing "b" keeps "abc" but drops "ABC".
                        if (item.contains(s.toString())) {
                            showList.add(item);
                        }
                    }
                } else {
                    removeImageView.setVisibility(View.GONE);
                    showList.clear();
                    showList.addAll(items);
                }
                // The selection is reset before the new list is set, so an old index cannot point
                // past the end of a shorter filtered list.
                wv.setSeletion(0);
                wv.setItems(showList);
            }
        });

        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which restores
                // the full list and hides this button.
                searchEditText.setText("");
            }
        });

        wv.setSelectTextColor(context.getResources().getColor(R.color.text_title));
        wv.setIsMultiple(isMultiple);
        wv.setSeletion(0);

        // Inserts the "无" entry at index 0 of the caller's own list, only for optional
        // single-choice pickers that lack it. Later index math subtracts 1 to undo this shift.
        if (!isMultiple && !items.contains("无") && !isNotNull) items.add(0, "无");

        // Both branches keep the visible count equal to 2 * offset + 1 (5 with offset 2, 7 with
        // offset 3). Lists of 7 or more items get the taller wheel.
        if (items.size() < 7) {
            wv.setOffset(2);
            wv.setDisplayItemCount(5);
        } else {
            wv.setOffset(3);
            wv.setDisplayItemCount(7);
        }

        // With no default, the start row is index 2 for more than 3 items, 1 for exactly 3, and 0
        // otherwise.
        if (StringUtils.isBlank(defaultValues)) {
            if (items.size() > 3) wv.setSeletion(2);
            else if (items.size() > 2) wv.setSeletion(1);
            else wv.setSeletion(0);
        } else if (isMultiple) {
            // Multi-select defaults are a comma-separated string; "A,B" marks A and B as selected
            // and leaves the wheel at row 0.
            String[] defaults = defaultValues.split(",");
            List<String> values = new ArrayList<>();
            for (String s : defaults) {
                values.add(s);
            }
            wv.setSelectStrs(values);
            wv.setSeletion(0);
        } else {
            // The lookup runs after any "无" insertion, so the index matches the list the wheel
            // shows. An unknown default falls back to row 0.
            if (items.contains(defaultValues)) wv.setSeletion(items.indexOf(defaultValues));
            else wv.setSeletion(0);
        }
        // Seeds showList with the full list so submit can map the wheel index to an item before
        // the user types anything.
        showList.addAll(items);
        wv.setItems(items);
        final Dialog dialog = new Dialog(context, R.style.DialogForSelected);
        // 取消按钮事件
        outerView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                CommonUtils.hideSoftInput(context);
            }
        });
        // 确定按钮事件
        outerView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏软键盘
                CommonUtils.hideSoftInput(context);
                if (!isMultiple) {
                    String result;
                    int selectIndex;
                    // An index past the end, such as after a search that matched nothing, reports
                    // an empty result with index -1.
                    if (wv.getSeletedIndex() > showList.size() - 1) {
                        result = "";
                        selectIndex = -1;
                    } else {
                        result = showList.get(wv.getSeletedIndex());
                        // Indices are taken from the full items list, so a pick made while
                        // filtered still maps to its real position.
                        if (isNotNull) selectIndex = items.indexOf(result);
                        else {
                            // Subtracting 1 removes the "无" offset. With items ["无","A","B"],
                            // choosing "B" gives 2 - 1 = 1, and choosing "无" gives -1 with an
                            // empty result.
                            selectIndex = items.indexOf(result) - 1;
                            if (items.indexOf(result) == 0) result = "";
                        }
                    }
                    callback.onClick(view, selectIndex, result, null, null);
                } else {
                    // Results are collected in items order, not click order. Index comes from
                    // indexOf, so a duplicate string always reports its first position.
                    List<String> results = wv.getSelectStrs();
                    List<Integer> selectIndexs = new ArrayList<>();
                    List<String> selectValues = new ArrayList<>();
                    for (String str : items) {
                        if (results.contains(str)) {
                            selectIndexs.add(items.indexOf(str));
                            selectValues.add(str);
                        }
                    }
                    // Multi-select passes -1 and null for the single-value arguments and fills
                    // only the two lists.
                    callback.onClick(view, -1, null, selectIndexs, selectValues);

                }
                dialog.dismiss();
            }
        });
        // The listeners above are attached before the dialog is shown, so taps never reach a
        // half-wired dialog.
        showWheelViewDialog(outerView, dialog);
    }

    /**
     * 页面显示实体并点击事件逻辑
     */
    private static void showWheelViewDialog(final View outerView, final Dialog dialog) {
        // 加载样式
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called after requestWindowFeature because Android requires window features to be
        // requested before content is added.
        dialog.setContentView(outerView);
        final Window mWindow = dialog.getWindow();
        // 弹出底部
        mWindow.setGravity(Gravity.BOTTOM);
        // 输入法弹出状态自适应
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        // 宽度铺满，高度自适应
        android.view.WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(lp);
        dialog.setCancelable(true);

        // The flag makes gravity change only on a transition, not on every layout pass.
        final DialogFlag dialogFlag = new DialogFlag();
        outerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The gap is measured between the root view height and this view's height.
                int heightDiff = outerView.getRootView().getHeight() - outerView.getHeight();

                // A gap over 200 px centers the window, and a gap of 0 returns it to the bottom.
                // Gaps from 1 to 200 leave gravity as it is.
                if (heightDiff > 200) {
                    if (dialogFlag.flag) {
                        dialogFlag.flag = false;
                        mWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    }
                } else if (heightDiff == 0) {
                    if (!dialogFlag.flag) {
                        dialogFlag.flag = true;
                        mWindow.setGravity(Gravity.BOTTOM);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 封装简单对话框Dialog显示
     *
     * @param context         上下文
     * @param title           标题
     * @param message         描述
     * @param messageGravity  描述位置
     * @param acceptText      接收按钮名称
     * @param cancelText      拒绝按钮名称
     * @param acceptListener  接收点击事件
     * @param cancelListener  拒绝点击事件
     */
    public static void createAlertDialog(Context context, String title, String message, int messageGravity,
                                         String acceptText, String cancelText, final View.OnClickListener acceptListener,
                                         final View.OnClickListener cancelListener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_create_single_select, null);
        // The layout is shared with a list variant; hiding the list turns it into a plain message
        // dialog.
        view.findViewById(R.id.list_view).setVisibility(View.GONE);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        messageView.setGravity(messageGravity);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        Button okButton = (Button) view.findViewById(R.id.ok);
        // Blank button labels keep the layout's default text.
        if (StringUtils.isNotBlank(acceptText)) okButton.setText(acceptText);
        if (StringUtils.isNotBlank(cancelText)) cancelButton.setText(cancelText);
        // Only null or "" hides the title; a whitespace-only title is still shown.
        if (null == title || title.equals("")) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        if (null == message || message.equals("")) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        // A new local Dialog per call, so each button closes only the dialog it belongs to.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, layoutParams);
        // The listener runs before dismiss, so it can still read the dialog's views.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptListener != null) acceptListener.onClick(v);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) cancelListener.onClick(v);
                dialog.dismiss();
            }
        });
        // Back-press or outside-touch cancellation also calls cancelListener, but with a null
        // View, so that listener must accept null. Button clicks call dismiss, which does not
        // trigger this handler, so the listener runs once either way.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onClick(null);
                }
                Log.i("createAlertDialog", "setOnCancelListener");
            }
        });
        dialog.show();
    }

    /**
     * 二级选择列表
     *
     * @param context            上下文
     * @param title              标题
     * @param callback           确定按钮回调
     * @param multipleEntityList 两级数据
     * @param defaultValues      初始值，两级之间以逗号分隔
     */
    public static void createMultiLevelSelectDialog(final Context context, final String title, final WheelView
            .OnWheelViewOkClickListener callback, final List<MultipleEntity> multipleEntityList, final String
                                                            defaultValues) {
        // Precondition: multipleEntityList must be non-empty, because get(0) below seeds the
        // second wheel. The context must be an Activity for the display-width cast.
        CommonUtils.hideSoftInput(context);
        final List<String> wv1Items = new ArrayList<>();
        final List<String> wv2Items = new ArrayList<>();

        // 添加第一个滚轮的数据
        for (MultipleEntity multipleEntity : multipleEntityList) {
            wv1Items.add(multipleEntity.getValue());
        }

        // 添加第二个滚轮的数据
        if (!multipleEntityList.get(0).getChildren().isEmpty()) {
            for (MultipleEntity multipleEntity : multipleEntityList.get(0).getChildren()) {
                wv2Items.add(multipleEntity.getValue());
            }
        }
        // 获取屏幕的宽度
        Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        // The screen width is split evenly between the two wheels.
        int w = mDisplay.getWidth();
        final View outerView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_view, null);
        // 第一个滚轮
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w / 2, WindowManager.LayoutParams
                .WRAP_CONTENT);
        wv.setLayoutParams(params);
        // 第二个滚轮
        final WheelView wv2 = (WheelView) outerView.findViewById(R.id.wheel_view_wv2);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(w / 2, WindowManager.LayoutParams
                .WRAP_CONTENT);
        // The 2 px left margin separates the second wheel from the first.
        params2.setMargins(2, 0, 0, 0);
        wv2.setLayoutParams(params2);
        wv2.setVisibility(View.VISIBLE);
        final TextView titleView = (TextView) outerView.findViewById(R.id.title);
        titleView.setText(title);

        wv.setSelectTextColor(context.getResources().getColor(R.color.part_button_common));
        wv2.setSelectTextColor(context.getResources().getColor(R.color.part_button_common));

        wv.setOffset(2);
        wv2.setOffset(2);

        if (StringUtils.isBlank(defaultValues)) {
            if (multipleEntityList.size() > 3) wv.setSeletion(2);
            else if (multipleEntityList.size() > 2) wv.setSeletion(1);
            else wv.setSeletion(0);
            // Default selection for the second wheel is based on the first parent's child count,
            // using the same 2/1/0 rule as the first wheel.
            if (multipleEntityList.get(0).getChildren().size() > 3) wv2.setSeletion(2);
            else if (multipleEntityList.get(0).getChildren().size() > 2) wv2.setSeletion(1);
            else wv2.setSeletion(0);
        }

        if (StringUtils.isNotBlank(defaultValues)) {
            // Only the first two comma parts are used. For "A,B", the wheel selects parent A,
            // rebuilds the child list from A's children, and then selects B if it is found.
            if (defaultValues.contains(",")) {
                String[] strs = defaultValues.split(",");
                // 如果第一个值没在wv1中，直接显示默认
                if (wv1Items.indexOf(strs[0]) < 0) {
                } else {
                    wv.setSeletion(wv1Items.indexOf(strs[0]));
                    // 获取第一个选择的values
                    MultipleEntity parent = multipleEntityList.get(wv1Items.indexOf(strs[0]));
                    wv2Items.clear();
                    if (!parent.getChildren().isEmpty()) {
                        for (MultipleEntity multipleEntity : parent.getChildren()) {
                            wv2Items.add(multipleEntity.getValue());
                        }
                    }
                    // A child value not found under the chosen parent leaves the second wheel's
                    // selection unchanged.
                    if (wv2Items.indexOf(strs[1]) < 0) {
                    } else {
                        wv2.setSeletion(wv2Items.indexOf(strs[1]));
                    }
                }
            } else {
                // With no comma, only the first wheel is positioned.
                if (wv1Items.indexOf(defaultValues) < 0) {
                } else {
                    wv.setSeletion(wv1Items.indexOf(defaultValues));
                }
            }
        }

        wv.setDisplayItemCount(5);
        wv.setItems(wv1Items);
        wv2.setDisplayItemCount(5);
        wv2.setItems(wv2Items);

        // Scrolling the first wheel refills the shared wv2Items list from the new parent's
        // children and resets the second wheel to row 0. An item not found clears the second
        // wheel.
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (wv1Items.indexOf(item) < 0) {
                    wv2Items.clear();
                    wv2.setItems(wv2Items);
                } else {
                    // 获取第一个选择的values
                    MultipleEntity parent = multipleEntityList.get(wv1Items.indexOf(item));
                    wv2Items.clear();
                    if (!parent.getChildren().isEmpty()) {
                        for (MultipleEntity multipleEntity : parent.getChildren()) {
                            wv2Items.add(multipleEntity.getValue());
                        }
                    }
                    wv2.setSeletion(0);
                    wv2.setItems(wv2Items);
                }
            }
        });

        final Dialog dialog = new Dialog(context, R.style.DialogForSelected);
        // 取消按钮事件
        outerView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                CommonUtils.hideSoftInput(context);
            }
        });
        // 确定按钮事件
        outerView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideSoftInput(context);
                String result;
                // An out-of-range index or a "无" row gives "". Otherwise the result is
                // "parent,child", such as "A,B", or just "A" when the second wheel has no valid
                // row (for example, no children).
                if (wv.getSeletedIndex() > wv1Items.size() - 1 || wv1Items.get(wv.getSeletedIndex()).equals("无")) {
                    result = "";
                } else {
                    result = wv1Items.get(wv.getSeletedIndex());
                    if (wv2.getSeletedIndex() < wv2Items.size()) {
                        result += "," + wv2Items.get(wv2.getSeletedIndex());
                    }
                }
                // Only the combined string is reported; the index is always -1 and the lists are
                // null.
                callback.onClick(view, -1, result, null, null);
                dialog.dismiss();
            }
        });
        // Shares the bottom-anchored, full-width window setup with the single-level picker.
        showWheelViewDialog(outerView, dialog);
    }
}
