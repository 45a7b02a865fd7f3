/*
 * Shows the agent legal terms, fetched from the server, in one text view under a toolbar. onCreate
 * caches that view in termsView before loadTerms starts the request. The callback then writes into
 * the view through getTermsView. A failed request, or an html value that is null or empty, leaves
 * the view as the layout defined it.
 */
package com.sd.huolient.agent;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import app.network.ApiCallback;
import app.network.VideoApi;

import com.sd.huolient.R;
import com.sd.huolient.beans.AgetentTiaokuanBean;
import com.sd.huolient.globalstatic.BaseActivity;

public class AgentTermsActivity extends BaseActivity
{
	private TextView termsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.agent_terms_activity);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.setToolbarTitle("法律条款");
		this.setToolbarBackClick();
		ImmersionBar.with(this).statusBarColor(R.color.dividerThin).statusBarDarkFont(true, 0.2F).navigationBarColorInt(Color.WHITE).fitsSystemWindows(true).init();
		this.termsView = this.findViewById(R.id.terms);
		loadTerms();

	}

	private void loadTerms() {
		VideoApi.getAgentTerms(this.getApplicationContext(), new ApiCallback<AgetentTiaokuanBean>(this.getApplicationContext()) {
			@Override
			public void onError(Throwable e, String msg) {
				Log.e("mamz", "onError: e:" + e + " msg:" + msg);
			}

			@Override
			public void onSuccess(AgetentTiaokuanBean response) {
				String html = response.getHtml();
				// TextUtils.isEmpty is true for null as well as for "", so both cases skip the
				// update.
				if(!TextUtils.isEmpty(html)) {
					// strip carriage returns, <br/> tags and one leading newline
					String htmlTrim = html.replaceAll("\r", "");
					htmlTrim = htmlTrim.replaceAll("<br/>", "");
					// Only a single leading newline is dropped; for example, "\n\nText" still
					// starts with one newline.
					if(htmlTrim.startsWith("\n")) {
						htmlTrim = htmlTrim.substring(1);
					}

					AgentTermsActivity.getTermsView(AgentTermsActivity.this).setText(htmlTrim);
				}
			}
		});
	}

	/**
	 * Static accessor that the anonymous callback in loadTerms uses to reach the private termsView
	 * field.
	 */
	public static TextView getTermsView(AgentTermsActivity activity) {
		return activity.termsView;
	}
}
