/*
 * Runs in the background to read the current registration info from ZHDRegister, then writes it
 * into RootActivity's fields. The progress dialog that RootActivity shows before starting this
 * task is dismissed on both the error path and the result path.
 */
package com.meldara.code;

import com.garsatro.view.DefaultCallback;
import com.garsatro.view.ProgressHelper;
import com.meldara.code.dev.ZHDRegister;

import common.R;

class QueryRegistrationTask extends DefaultCallback
{
	final RootActivity activity;

	QueryRegistrationTask(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public Object runInBackground(Object... params)
	{
		return ZHDRegister.getRegisterInfo();
	}

	@Override
	public void onError(Exception e, Object... params)
	{
		ProgressHelper.dismissDialog();

        // On failure the three fields fall back to fixed resource texts instead of device data.
        activity.idText.setText(2131099654);
		activity.expiryText.setText(2131099658);
		activity.deviceTypeText.setText(R.string.provider_external_files);
	}

	@Override
	public void onResult(Object data, Object... params)
	{
		ProgressHelper.dismissDialog();

		activity.showDeviceInfo(data, false);
	}
}
