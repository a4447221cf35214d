/*
 * Shows a list of news items for the signed-in parent. createContentView() inflates the layout and
 * sets up the image loader, the date formatter, the adapter and the item click listener.
 * lazyLoad() then asks NewsRequest for news using the stored child id and login name.
 * InformationLoadCallback fills informations, toggles the progress, tip and empty-state views and
 * refreshes the adapter. The package-private fields exist so those helper classes can reach them.
 */
package com.jalvitro.parent.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.NewsRequest;
import com.jalvitro.parent.bean.Information;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DateUtils;
import com.jalvitro.parent.util.ImageLoaderHelper;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class InformationFragment extends BaseFragment {
	// 主布局
	private View rootView;
	private ListView listView;
	ProgressBar progressBar;
	TextView tipView;
	ImageView noMessageImage;

	private DateUtils dateFormatter;
	private ImageLoaderHelper imageLoader;
	InformationAdapter adapter;
	/**
	 * Null until the first successful response; the adapter treats null as an empty list.
	 */
	ArrayList<Information> informations;

	@Override
	public View createContentView() {
		rootView = View.inflate(getActivity(), R.layout.fragment_information, null);

		listView = (ListView) rootView.findViewById(R.id.refresh);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar3);
		tipView = (TextView) rootView.findViewById(R.id.tv_tip);
		noMessageImage = (ImageView) rootView.findViewById(R.id.iv_nomessage);
		
		
		// The loader is initialised here, before the adapter can call loadImage() from getView().
		this.imageLoader = new ImageLoaderHelper(getActivity());
		this.imageLoader.initImageLoader();

		this.dateFormatter = new DateUtils();

		adapter = new InformationAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new InformationItemClickListener(this));

		return rootView;
	}

	@Override
	public void lazyLoad() {
		super.lazyLoad();
		
		// 加载资讯
		loadInformations();
	}

	/**
	 * 加载资讯
	 */
	private void loadInformations() {
		NewsRequest request = new NewsRequest(getActivity());
		// The child id defaults to 0 and the login name to an empty string when nothing is stored.
		request.requestNews(ConfigPrefs.getInt(getActivity(), PrefKeys.CHILD_ID, 0),
				ConfigPrefs.getString(getActivity(), PrefKeys.LOGIN_NAME, ""),
				new InformationLoadCallback(this));
	}

	class InformationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return informations != null ? informations.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return informations != null ? informations.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates item_information and keeps its views in a ViewHolder stored as
			// the row's tag; a recycled row takes its holder back from that tag instead of
			// searching again.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_information, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 图片
			if (informations.get(position) != null) {

				// Rows without img1 hide the icon with GONE, so a recycled row neither shows an
				// earlier picture nor keeps room for one.
				if (informations.get(position).img1 != null) {
					holder.icon.setVisibility(View.VISIBLE);
					imageLoader.loadImage(informations.get(position).img1,
							holder.icon);
				} else {
					holder.icon.setVisibility(View.GONE);
				}

				// 标题
				if (informations.get(position).title != null) {
					holder.titleText.setText(informations.get(position).title);
				}

				// 时间
				if (informations.get(position).createdTime != 0) {
					// createdTime is multiplied by 1000L before formatting, so a value of
					// 1500000000 is passed as 1500000000000; the long literal keeps the product
					// from overflowing int.
					holder.timeText.setText(dateFormatter.formatTime(
							informations.get(position).createdTime * 1000L,
							"yyyy年MM月dd日"));
				}

			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView icon;
			public TextView titleText;
			public TextView timeText;
		}

	}

}
