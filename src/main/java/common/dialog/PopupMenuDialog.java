/*
 * Shows a full-width menu dialog anchored to the bottom of the screen, with a coloured title and
 * rows built from one or more ordered maps of label to click listener. Each map forms one group,
 * and divider rows separate the groups. The newest dialog is held in a static weak reference,
 * which getDialog, dismiss and isShowing all read. The list's item-click listener dismisses the
 * dialog through that reference, and a row's own listener runs after the adapter's item listener.
 */
package common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import common.R;
import common.view.list.ListView;
import common.view.list.RecyclerView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import library.utils.DisplayUtil;

/**
 * 底部弹出菜单列表
 */
public class PopupMenuDialog {

    /**
     * A weak reference keeps this static field from holding the dialog, and with it its activity,
     * alive. Each call to show replaces it, so dismiss only ever affects the most recent dialog.
     */
    private static WeakReference<AlertDialog> reference;

    public static void show(Context context, String title, int color, LinkedHashMap<String, View.OnClickListener>... items) {
        // A context that is not an Activity shows nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogPopupTheme).create();
        reference = new WeakReference<>(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // The dialog is shown before its window content and size are set. The width is then set to
        // the screen width in pixels.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setContentView(R.layout.dialog_popup_menu);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        View contentView = dialog.getWindow().getDecorView();
        TextView titleTv = (TextView) contentView.findViewById(R.id.dialog_popup_title);
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_popup_list);

        // The rows are separated by a 1dp line in light grey.
        int margin = dp2px(context, 1);
        int borderColor = Color.parseColor("#FFCCCCCC");
        listView.setItemDecoration(margin, borderColor);
        listView.setAdapter(new ListMenuAdapter(items));
        listView.setOnRecyclerViewListener(new RecyclerView.OnRecyclerViewListener() {
            @Override
            public void onItemClick(Object view, int position) {
                // Any listener item click also closes the menu.
                super.onItemClick(view, position);
                PopupMenuDialog.dismiss();
            }
        });

        // 标题
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setBackgroundColor(color);
        titleTv.setText(title);

    }

    public static AlertDialog getDialog() {
        return reference != null ? reference.get() : null;
    }

    public static void dismiss() {
        AlertDialog dialog = reference != null ? reference.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static boolean isShowing() {
        AlertDialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * dp2px
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The result is rounded to the nearest pixel. For example, 1dp at density 1.5 gives 1.5 +
        // 0.5 = 2.0, so 2 pixels.
        return (int) (dp * scale + 0.5f);
    }

    public static final class ListMenuAdapter extends RecyclerView.BaseAdapter<MenuItemHolder> {

        private final List<KeyValue<String, View.OnClickListener>> list;

        /**
         * The maps are flattened in the order given, with each map's entries in insertion order.
         * An empty KeyValue goes between maps but not after the last one. For example, maps of 2
         * and 1 entries give four rows: a, b, divider, c. A null or empty varargs array gives an
         * empty list.
         */
        public ListMenuAdapter(LinkedHashMap<String, View.OnClickListener>... items) {
            list = new ArrayList<>();
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    for (Map.Entry<String, View.OnClickListener> entry : items[i].entrySet()) {
                        KeyValue<String, View.OnClickListener> item = new KeyValue<>();
                        item.setKey(entry.getKey());
                        item.setValue(entry.getValue());
                        list.add(item);
                    }
                    if (i < items.length - 1) {
                        //分割线
                        list.add(new KeyValue<String, View.OnClickListener>());
                    }
                }
            }
        }

        @Override
        public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            TextView item = new TextView(context);
            final int padding = dp2px(context, 8);
            item.setTextColor(Color.DKGRAY);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setBackgroundResource(R.drawable.bg_touch_white);
            item.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MenuItemHolder(item);
        }

        /**
         * Dividers and labelled rows are separate view types, so a recycled row is only bound again
         * as the kind of row it was made for.
         */
        @Override
        public int getItemViewType(int position) {
            // A null or empty label is treated as a divider, type 1. This includes an entry a
            // caller put in with an empty string as its key.
            return TextUtils.isEmpty(list.get(position).getKey()) ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(MenuItemHolder holder, final int position) {
            Context context = holder.getItem().getContext();
            KeyValue<String, View.OnClickListener> item = list.get(position);
            String key = item.getKey();
            final View.OnClickListener listener = item.getValue();
            // A divider is 8dp tall, filled grey, and gets no click listener.
            if (TextUtils.isEmpty(key)) {
                //分割线
                holder.getItem().setHeight(dp2px(context, 8));
                int borderColor = Color.parseColor("#FFCCCCCC");
                holder.getItem().setBackgroundColor(borderColor);
            } else {
                int height = DisplayUtil.getListItemMinHeight();
                holder.getItem().setMinimumHeight(height);
                holder.getItem().setText(key);
                holder.getItem().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onRecyclerViewListener != null) {
                            // The position is the one captured when the row was bound.
                            onRecyclerViewListener.onItemClick(null, position);
                        }
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }
    }

    private static final class MenuItemHolder extends ListView.ViewHolder {

        private TextView item;

        public MenuItemHolder(TextView view) {
            super(view);
            this.item = view;
        }

        public TextView getItem() {
            return item;
        }
    }

    private static class KeyValue<K, V> implements Serializable {
        private K key;

        private V value;

        public KeyValue() {
        }

        public KeyValue(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public void setKey(K key) {
            this.key = key;
        }

        public V getValue() {
            return value;
        }

        public void setValue(V value) {
            this.value = value;
        }
    }
}
