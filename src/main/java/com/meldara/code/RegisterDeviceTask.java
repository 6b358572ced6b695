/*
 * Checks the code typed into RootActivity against the length of the serial shown in its ID field,
 * submits it to ZHDRegister, and reports the outcome through a RegisterState status. Status 1
 * means success, 0 means the register call failed, and negative values mean length mismatches. The
 * activity's registering flag is set when the background work starts and is cleared in both
 * callbacks; the submit button checks it before starting another task.
 */
package com.meldara.code;

import com.garsatro.view.DefaultCallback;
import com.garsatro.view.MessageSource;
import com.garsatro.view.ProgressHelper;
import com.meldara.code.dev.RegisterState;
import com.meldara.code.dev.ZHDRegister;

class RegisterDeviceTask extends DefaultCallback
{
	final RootActivity activity;

	RegisterDeviceTask(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public Object runInBackground(Object... params) throws InterruptedException
	{
		activity.registering = true;

		RegisterState state = new RegisterState();
		state.status = 0;
		state.info = null;

		// The ID text is expected to be a label, a full-width colon, then the serial. Only when
		// there is exactly one such colon is the serial length taken, so label：1234567 gives 7.
		String idStr = activity.idText.getText().toString().trim();
		int idLength = 0;
		if (idStr != null)
		{
			String[] splits = idStr.split("：");
			if (splits.length == 2)
			{
				idLength = splits[1].length();
			}
		}

		// Spaces added by the input formatter are removed before counting, so 21 characters typed
		// as seven groups of three pass.
		String codeStr = activity.codeInput.getText().toString().replace(" ", "");

		// A 7-character serial needs a 21-character code and an 8-character serial needs a
		// 24-character code. Any other length, including 0 when the colon is missing, gives -3.
		if (idLength == 7)
		{
			if (codeStr == null || codeStr.length() != 21)
			{
				state.status = -1;
				return state;
			}
		}
		else if (idLength == 8)
		{
			if (codeStr == null || codeStr.length() != 24)
			{
				state.status = -2;
				return state;
			}
		}
		else
		{
			state.status = -3;
			return state;
		}

		if (ZHDRegister.register(codeStr))
		{
			// After a successful register the task waits one second before it reads the info
			// again.
			Thread.sleep(1000);
			state.status = 1;
			state.info = ZHDRegister.getRegisterInfo();
		}
		else
		{
			state.status = 0;
		}

		return state;
	}

	@Override
	public void onError(Exception e, Object... params)
	{
		ProgressHelper.dismissDialog();

		activity.showTip(new MessageSource(2131099663));

		activity.registering = false;
	}

	@Override
	public void onResult(Object data, Object... params)
	{
		ProgressHelper.dismissDialog();

		RegisterState state = (RegisterState) data;
		// Each status has its own tip; a status outside the known values reuses the generic
		// failure message.
		if (state.status > 0)
		{
			activity.showDeviceInfo(state.info, true);
		}
		else if (state.status == 0)
		{
			activity.showTip(new MessageSource(2131099663));
		}
		else if (state.status == -1)
		{
			activity.showTip(new MessageSource(2131099652));
		}
		else if (state.status == -2)
		{
			activity.showTip(new MessageSource(2131099653));
		}
		else if (state.status == -3)
		{
			activity.showTip(new MessageSource(2131099654));
		}
		else
		{
			activity.showTip(new MessageSource(2131099663));
		}

		activity.registering = false;
	}
}
