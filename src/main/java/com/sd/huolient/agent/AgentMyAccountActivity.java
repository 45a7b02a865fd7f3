/*
 * Shows the agent_money_record_activity layout with the default status bar; it adds no data
 * loading of its own.
 */
package com.sd.huolient.agent;

import android.os.Bundle;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

public class AgentMyAccountActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_money_record_activity);
		initStatusBarDefault();
	}

}
