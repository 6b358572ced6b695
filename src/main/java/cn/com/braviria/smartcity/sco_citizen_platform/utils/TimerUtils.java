package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The SMS-code countdown: while it runs the view is disabled and shows the seconds left; at the end its own text
 * comes back and it can be tapped again.
 */
public class TimerUtils extends CountDownTimer {

    private final TextView view;
    private final CharSequence text;

    public TimerUtils(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
    }
}
