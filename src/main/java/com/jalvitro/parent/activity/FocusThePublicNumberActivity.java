/*
 * Page with a back link and an enter button that shares the Intent's "url" extra to WeChat through
 * ShareHelper, closing the page when the helper calls back.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jalvitro.parent.R;
import com.jalvitro.parent.util.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

//关注公众号
public class FocusThePublicNumberActivity extends BaseActivity {
	
	
	@Override
	public void initData() {

	}
	@Override
	public void initLayout() {
		super.initLayout();
		setContentView(R.layout.activity_focus_the_public_number);

		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		((Button) findViewById(R.id.bt_enter)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The URL is read on each tap; a missing extra passes null to the share call.
				String url = getIntent().getStringExtra("url");
				//申请分享到微信
				ShareHelper shareHelper = new ShareHelper(FocusThePublicNumberActivity.this);
				// The listener lets ShareHelper end this page once sharing is done.
				shareHelper.share(url,SHARE_MEDIA.WEIXIN,new FocusThePublicNumberActivity.CloseListener() {
					@Override
					public void close() {
						finish();
					}
				});
			}
		});
	}

	@Override
	public void reportPageView(Context context) {
	
	}

	/**
	 * Callback used by ShareHelper to close this page.
	 */
	public interface  CloseListener {
		public void close();
	}
}
