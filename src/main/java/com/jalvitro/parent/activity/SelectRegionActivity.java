/*
 * Lets the user pick a region from a server-provided list grouped by initial letter, and returns
 * the chosen name to the caller. initView wires the back button and the item click, requests the
 * location permission and starts loadAreas. The network callback parses the letter groups A to Z
 * into the shared areas list, appends an "all areas" entry under "#", sorts the list and only then
 * attaches the adapter. The adapter shows a letter header above the first row of each letter,
 * found by scanning areas, so later rows of a letter get no header if they are not next to the
 * first one.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.Area;
import com.jalvitro.parent.config.PermissionKeys;
import com.jalvitro.parent.request.AreaRequest;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.util.AreaComparator;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地区
 */
public class SelectRegionActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Filled by the request callback; the adapter and the click listener both index into it by
	 * list position.
	 */
	private ArrayList<Area> areas = new ArrayList<Area>();
	/**
	 * Created with the activity but attached only in the callback, after areas is complete and
	 * sorted.
	 */
	private AreaAdapter adapter = new AreaAdapter();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_select_region);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.lv_area);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Returns the tapped region's name under the "area" extra with result code 1, then
				// closes the screen.
				intent.putExtra("area", areas.get(position).areaName);
				setResult(1, intent);
				finish();
			}
		});
		// Request code 23 identifies this permission request; loadAreas is called right after it,
		// not from a permission result.
		checkPermissions(new String[]{PermissionKeys.LOCATION}, 23, getResources().getString(R.string.permission_location));
		loadAreas();
	}

	private void loadAreas() {
		AreaRequest areaRequest = new AreaRequest(this);
		AndroidUtil displayUtil = new AndroidUtil();
		String token = displayUtil.getToken(this);
		// Request time in whole seconds since the epoch, narrowed to int; for example
		// 1,700,000,000,000 ms becomes 1,700,000,000.
		int time = (int) (System.currentTimeMillis() / 1000);
		areaRequest.fetchAreas(token, time, new AreaRequest.Callback() {

			@Override
			public void onSuccess(String body) {
				try {
					JSONObject response = new JSONObject(body);
					int responseStatus = response.optInt("responseStatus");
					// Any other status leaves the list empty and the adapter unattached, with no
					// message.
					if (responseStatus == ApiClient.ERRORCODE_SUCCESS) {// 成功
						JSONObject responseData = response.optJSONObject("responseData");
						// Walks 'A' through 'Z' as int codes 65 to 90; each letter is a key in
						// responseData whose array holds that group's area names, and missing or
						// empty letters are skipped.
						for (int c = 'A'; c < ('Z' + 1); c++) {
							String firstName = String.valueOf((char) c);
							JSONArray item = responseData.optJSONArray(firstName);
							if (item != null && item.length() > 0) {
								for (int i = 0; i < item.length(); i++) {
									Area area = new Area(item.optString(i), firstName);
									areas.add(area);
								}
							}
						}
						// The catch-all entry takes "#" as its letter, so it forms its own header
						// group; where it lands depends on AreaComparator.
						Area area = new Area(getResources().getString(R.string.all_area), "#");
						areas.add(area);
						// Sorting happens before setAdapter, so the first bind already sees the
						// final order.
						Collections.sort(areas, new AreaComparator());
						listView.setAdapter(adapter);
					}
				} catch (Exception e) {
					// Any parse failure, including a missing responseData object that makes
					// optJSONArray throw, ends here as a data parsing error toast.
					ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.data_paring_error));
				}
			}

			@Override
			public void onNetworkError() {
				ToastManager.getInstance().showShortToast(SelectRegionActivity.this, getResources().getString(R.string.no_network));
			}

			@Override
			public void onFinish() {

			}
		});
	}

	private class AreaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (areas != null) {
				return areas.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (areas != null) {
				return areas.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			AreaViewHolder holder = null;
			if (view == null) {
				view = View.inflate(getApplicationContext(), R.layout.item_area, null);
				holder = new AreaViewHolder();
				holder.character = (TextView) view.findViewById(R.id.tv_character);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(holder);
			} else {
				holder = (AreaViewHolder) view.getTag();
			}
			// Shows the letter header only on the first row in areas with that initial; with rows
			// A, A, B, rows 0 and 2 show it and row 1 hides it, which also resets recycled rows.
			if (position == findSectionPosition(areas.get(position).firstName.charAt(0))) {
				holder.character.setVisibility(View.VISIBLE);
				holder.character.setText(areas.get(position).firstName);
			} else {
				holder.character.setVisibility(View.GONE);
			}
			holder.name.setText(areas.get(position).areaName);
			return view;
		}

		/**
		 * Linear scan that returns the index of the first area whose initial equals section, or -1
		 * if there is none; it runs once per bound row.
		 */
		private int findSectionPosition(int section) {
			int position = -1;
			for (int i = 0; i < areas.size(); i++) {
				if (areas.get(i).firstName.charAt(0) == section) {
					position = i;
					break;
				}
			}
			return position;
		}

		public class AreaViewHolder {
			public TextView character; // 首写字母
			public TextView name;
		}
	}

	@Override
	public void trackPage(Context context) {
		StatisticsReporter ga = new StatisticsReporter();
		// Reports this page under the fixed name "Select Region".
		ga.report(context, "Select Region");
	}
}
