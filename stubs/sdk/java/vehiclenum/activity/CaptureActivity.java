// Stand-in for vehiclenum.activity.CaptureActivity (camera plate-number recognition, a device): a plain screen
// where the plate is typed; OK returns it as RESULT_OK with the plate in extra "result".
package vehiclenum.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    /** The recognised plate as an event. */
    public static class plateResult {
        private final String result;

        public plateResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText plate = new EditText(this);
        plate.setHint("车牌号");
        plate.setSingleLine(true);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = plate.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("result", text));
                finish();
            }
        });
        root.addView(plate);
        root.addView(ok);
        setContentView(root);
    }
}
