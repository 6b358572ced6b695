/*
 * Sets up the launcher screen: after the parent setup it applies the bg_launcher layout and adds
 * RootActivity as a tab.
 */
package com.meldara.code;

import android.os.Bundle;

import cn.com.braviria.smartcity.R;

import com.garsatro.view.ParentActivity;

public class FrameworkActivity extends ParentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setLayout(R.layout.bg_launcher);

		addTab(RootActivity.class, common.R.id.abc_action_bar_view_list_nav_layout, true);
	}
}
