// Stand-in for chihane.jdaddressselector.BottomDialog (JD-style address selector, which lists regions from its
// own database): a plain dialog where the user types province, city, county and street; OK hands them to the
// listener (street null when left empty). Province, city and county must be filled.
package chihane.jdaddressselector;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public class BottomDialog extends Dialog {

    private final EditText province;
    private final EditText city;
    private final EditText county;
    private final EditText street;
    private OnAddressSelectedListener listener;

    public BottomDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        province = field(root, "省份");
        city = field(root, "城市");
        county = field(root, "区县");
        street = field(root, "街道");
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    private EditText field(LinearLayout root, String hint) {
        EditText edit = new EditText(getContext());
        edit.setHint(hint);
        edit.setSingleLine(true);
        root.addView(edit);
        return edit;
    }

    private void select() {
        if (TextUtils.isEmpty(province.getText()) || TextUtils.isEmpty(city.getText())
                || TextUtils.isEmpty(county.getText())) {
            return;
        }
        Province p = new Province();
        p.name = province.getText().toString();
        City c = new City();
        c.name = city.getText().toString();
        County co = new County();
        co.name = county.getText().toString();
        Street s = null;
        if (!TextUtils.isEmpty(street.getText())) {
            s = new Street();
            s.name = street.getText().toString();
        }
        if (listener != null) {
            listener.onAddressSelected(p, c, co, s);
        }
    }

    public static BottomDialog show(Context context, OnAddressSelectedListener listener) {
        BottomDialog dialog = new BottomDialog(context);
        dialog.listener = listener;
        dialog.show();
        return dialog;
    }
}
