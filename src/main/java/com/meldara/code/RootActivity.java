/*
 * Registration screen: shows the device type, serial and expiry, regroups the typed code as the
 * user types, and runs RegisterDeviceTask on submit. initViews looks up the views and is called
 * from both onCreate and onConfigurationChanged, so the package-visible fields that the tasks
 * write into are re-bound after a configuration change. QueryRegistrationTask starts in initChild
 * and again after each configuration change. Each time it runs behind a progress dialog that the
 * task dismisses.
 */
package com.meldara.code;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garsatro.utils.CommonUtils;
import com.garsatro.view.ChildActivity;
import com.garsatro.view.MessageSource;
import com.garsatro.view.PageSelectListener;
import com.garsatro.view.ProgressHelper;
import com.meldara.code.dev.HdDevice;
import com.meldara.code.dev.RegisterInfo;

import common.R;

import java.text.SimpleDateFormat;

public class RootActivity extends ChildActivity implements PageSelectListener
{
	TextView deviceTypeText;
	TextView idText;
	TextView expiryText;
	EditText codeInput;
	private Button submitButton;
	private Button exitButton;
	/**
	 * Set by RegisterDeviceTask while a registration runs and cleared in its callbacks; submit
	 * clicks do nothing while it is true.
	 */
	boolean registering = false;
	/**
	 * Set on the first exit click so that later clicks do not repeat the close and exit.
	 */
	boolean exiting = false;

	@Override
	public void selectPage(int page)
	{

	}

	@Override
	protected void initChild(String title, int drawable, Activity parent, Object... params)
	{
		ProgressHelper.showDialog(getSelf(), 2131099661);
		executeTask(new QueryRegistrationTask(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The typed code is saved before initViews replaces the layout and is put back afterwards.
		// Putting it back runs the watcher again, which regroups it.
		String code = codeInput.getText().toString();

		initViews();

		codeInput.setText(code);

		ProgressHelper.showDialog(getSelf(),
				2131099661);
		executeTask(new QueryRegistrationTask(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initViews();

		int result = HdDevice.checkZhdDevice();
		if (result <= 0)
		{
		}
	}

	private void initViews()
	{
		setContentView(cn.com.braviria.smartcity.R.layout.bg_launcher_1);
		deviceTypeText = (TextView) findViewById(R.id.abc_action_menu_item_layout);
		idText = (TextView) findViewById(R.id.abc_action_menu_layout);
		expiryText = (TextView) findViewById(R.id.abc_action_mode_bar);
		codeInput = (EditText) findViewById(R.id.abc_action_mode_close_item_material);
		codeInput.addTextChangedListener(new TextWatcher()
		{
			// false while the text is being rewritten by this watcher
			private boolean reformatting = true;

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			public void onTextChanged(CharSequence arg0, int start, int before,
					int count)
			{
			}

			public void afterTextChanged(Editable editable)
			{
				// setText below calls afterTextChanged again synchronously. With the flag cleared,
				// that nested call only sets it back to true, so the rewrite does not loop.
				if (reformatting)
				{

					String text = codeInput.getText().toString().replace(" ", "");

					// Empty input is left as it is and the flag stays true.
					if (text == null || text.length() <= 0)
					{
						return;
					}
					char[] chars = text.toCharArray();
					StringBuilder sb = new StringBuilder("");
                    // group the code in blocks of three characters
                    for (int i = 0; i < chars.length; i++) 
                    {
                    	// A space goes before every third character after the first, so ABCDEFG
                    	// becomes ABC DEF G.
                    	if (i != 0 && i % 3 == 0)
                    	{
                    		sb.append(" ");
                    	}
                         sb.append(chars[i]);
                    }

					reformatting = false;
					codeInput.setText(sb.toString());
					// Moves the cursor to the end of the regrouped text so that typing continues
					// there.
					codeInput.setSelection(sb.length());
				}
				else
				{
					reformatting = true;
				}
			}
		});
		submitButton = (Button) findViewById(R.id.abc_activity_chooser_view);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!registering)
				{
					executeTask(new RegisterDeviceTask(RootActivity.this));
				}
			}
		});
		exitButton = (Button) findViewById(R.id.abc_activity_chooser_view_list_item);
		exitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
 				if (!exiting)
 				{
 					exiting = true;
 					// closeChild runs before System.exit ends the process.
 					closeChild();
 					System.exit(0);
 				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills the three fields from a RegisterInfo. RegisterDeviceTask passes useTip true and
	 * QueryRegistrationTask passes false, so the success or failure tip appears only after a
	 * registration attempt. The serial is always written; expiry and type are written only when
	 * the info is valid, and otherwise fall back to fixed texts.
	 */
	void showDeviceInfo(Object data, boolean useTip)
	{
		RegisterInfo info = (RegisterInfo) data;

        idText.setText(CommonUtils.getFormattedString(getSelf(),
                2131099650, info.serial));

		if (info.valid)
		{
			if (useTip)
			{
				showTip(new MessageSource(2131099664));
			}

			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");

			// A valid info without a date leaves the expiry text as it was.
			if (info.date != null)
			{
				expiryText.setText(CommonUtils.getFormattedString(getSelf(), 2131099655, dateFmt
						.format(info.date)));
			}

			String identifier = info.deviceType.getLabel();
			// An iHand 20 label on a device whose Build.MODEL is EFT_H2 is shown as EFT H2
			// instead.
			if (identifier.equals("iHand 20") && Build.MODEL.equals("EFT_H2"))
			{
				deviceTypeText.setText(CommonUtils.getFormattedString(getSelf(),
                        2131099657, "EFT H2"));
			}
			else
				deviceTypeText.setText(CommonUtils.getFormattedString(getSelf(),
                        2131099657, identifier));
		}
		else
		{
			if (useTip)
			{
				showTip(new MessageSource(2131099663));
			}

            expiryText.setText(2131099658);
			deviceTypeText.setText(R.string.provider_external_files);
		}
	}
}
