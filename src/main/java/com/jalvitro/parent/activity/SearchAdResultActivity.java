/*
 * Shows advertisements from local storage that match a search title passed in the launching
 * intent, and opens the detail screen for the one tapped. initView sets the layout and wires the
 * back button and the list click. It then prepares the image loader and queries AdDao with the
 * stored user id and the title, and only after that attaches the adapter. The adapter and the
 * click listener both read the shared ads list by position, so the list must be assigned before
 * the adapter is set and must not change while it is shown.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.bean.Advertisement;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.db.AdDao;
import com.jalvitro.parent.util.ContentFiller;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 广告搜索结果界面
 *
 */
public class SearchAdResultActivity extends BaseActivity {

	/**
	 * Created and initialised in initView before the adapter is attached, because getView uses it
	 * to show each row's icon.
	 */
	private ImageLoaderHelper imageLoader;
	private ArrayList<Advertisement> ads;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_search_ad_result);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lvContact = (ListView) findViewById(R.id.lv_ad);
		AdAdapter adapter = new AdAdapter();
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 跳转信息详情页
				Intent intent = new Intent(SearchAdResultActivity.this, AdDetailActivity.class);
				// List positions map directly onto indices in ads, so the detail screen receives
				// the tapped row's id under the "adID" extra.
				intent.putExtra("adID", ads.get(position).id);
				startActivity(intent);
			}
		});

		imageLoader = new ImageLoaderHelper(this);
		imageLoader.initImageLoader();
		// The same title extra is used both as the header text and as the search term for the
		// query below.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title);

		AdDao dao = new AdDao(this);
		// The user id comes from preferences with a default of 0 and becomes a string by
		// concatenation with "", so an unset id is queried as "0".
		ads = dao.searchAds(ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0) + "", title);
		// Set last, so the adapter first reads ads after the query has filled it.
		lvContact.setAdapter(adapter);
	}

	public class AdAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (ads != null) {
				return ads.size();
			}
			return 10;
		}

		@Override
		public Object getItem(int position) {
			if (ads != null) {
				return ads.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			AdViewHolder holder;
			if (view == null) {
				holder = new AdViewHolder();
				// Rows are inflated once and then reused; the holder stored as the view tag spares
				// recycled rows repeated findViewById calls.
				view = View.inflate(getApplicationContext(), R.layout.item_ad, null);
				holder.icon = (ImageView) view.findViewById(R.id.iv_ad_icon);
				holder.title = (TextView) view.findViewById(R.id.tv_ad_title);
				holder.company = (TextView) view.findViewById(R.id.tv_ad_company);
				holder.labels = (LinearLayout) view.findViewById(R.id.ll_ad_labels);
				view.setTag(holder);
			} else {
				holder = (AdViewHolder) view.getTag();
			}

			imageLoader.display(ads.get(position).image, holder.icon);
			holder.title.setText(ads.get(position).title);
			holder.company.setText(ads.get(position).companyName);
			// Called on every bind, for new and recycled rows alike, with this ad's course
			// highlights as the label content.
			ContentFiller.fill(SearchAdResultActivity.this, holder.labels, ads.get(position).courseHighlights);
			return view;
		}

		public class AdViewHolder {

			ImageView icon;
			TextView title;
			TextView company;
			LinearLayout labels;
		}
	}

	@Override
	public void trackPage(Context context) {
		// Reports this page under the fixed name "Search for advertisement list".
		StatisticsReporter ga = new StatisticsReporter();
		ga.report(context, "Search for advertisement list");
	}
}
