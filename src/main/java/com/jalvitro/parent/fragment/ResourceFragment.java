/*
 * Shows a list of ads below a header that holds a slogan image and horizontal subject and grade
 * selectors. lazyLoad sends the version stored for the current region to ResourceRequest. A reply
 * with a version overwrites the stored image URL, subject list, grade list and version in
 * preferences and caches the parsed ads through AdDao. A reply with an empty version loads the
 * cached ads instead. Either way the header is then rebuilt from preferences. Choosing a subject,
 * a grade, or an area returned by SelectRegionActivity re-queries AdDao with all four filters and
 * replaces the shared ads list that AdAdapter draws from.
 */
package com.jalvitro.parent.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.AdDetailActivity;
import com.jalvitro.parent.activity.SearchAdActivity;
import com.jalvitro.parent.activity.SelectRegionActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.bean.Advertisement;
import com.jalvitro.parent.bean.Label;
import com.jalvitro.parent.api.ResourceRequest;
import com.jalvitro.parent.custom.ResizeableImageView;
import com.jalvitro.parent.db.AdDao;
import com.jalvitro.parent.util.ContentFiller;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceFragment extends BaseFragment{
	private AdAdapter adapter = new AdAdapter();
	private AndroidUtil deviceHelper = new AndroidUtil();
	private ResizeableImageView sloganImage;
	private ImageLoaderHelper imageLoader;
	private TextView areaText;
	private LinearLayout subjectGradeLayout,gradeContainer,subjectContainer;
	/**
	 * Always replaced as a whole by a fetch or a query, never edited in place, and followed by
	 * notifyDataSetChanged so the adapter and the row click handler see the same list.
	 */
	private ArrayList<Advertisement> ads; 
	private HorizontalScrollView gradeScroll;
	private HorizontalScrollView subjectScroll;
	/**
	 * Each filter stays null until the user picks a value, so early queries pass null for the
	 * filters not yet chosen.
	 */
	private String subjectName,gradeName,areaName;
	private ProgressBar progressBar;
	private String regionId;

	/**
	 * The request carries the stored version, the device id and the current time in whole seconds,
	 * so the server can tell whether the client's data is current.
	 */
	private void fetchResources(final String currentVersion){
		ResourceRequest resourceRequest = new ResourceRequest(getActivity());
		resourceRequest.fetch(currentVersion, deviceHelper.getDeviceId(getActivity()),
				(int) (System.currentTimeMillis() / 1000), new ResourceRequest.ResourceCallback() {
				@Override
				public void onStart() {
					progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onNoNetwork() {
					ToastManager.getInstance().showShortToast(getActivity(), getActivity().getResources().getString(R.string.no_network));
				}
				@Override
				public void onSuccess(String responseString) {
					progressBar.setVisibility(View.GONE);
					try {
						JSONObject responseJson = new JSONObject(responseString);
						// optInt yields 0 when the key is missing, so a missing status is compared
						// as 0.
						int status = responseJson.optInt("responseStatus");
						if (status == ApiClient.ERRORCODE_SUCCESS) {
							// 0: success
							JSONObject responseData = responseJson
									.optJSONObject("responseData");
							String version = responseData.optString("version");
							// An empty version leaves preferences untouched and shows the ads
							// already cached for this region.
							if(version==null||version.equals("")){
								AdDao dao = new AdDao(getActivity());
								ads = dao.loadCachedAds(regionId);
								adapter.notifyDataSetChanged();
							}else{
								// Save resource data version
								ConfigPrefs.putString(getActivity(), "resource_version"+regionId, version);

								// Save top image
								ConfigPrefs.putString(getActivity(), "resource_top_image", 
										responseData.optString("topImage"));

								// Save subject array
								JSONArray subjectArray = responseData.optJSONArray("subjectArray");
								// Stores the array as a comma-joined string: ["Math","Art"] prints
								// as ["Math","Art"], the substring drops the brackets, and
								// removing quotes leaves Math,Art, which restoreCachedResources
								// splits on commas. An empty array becomes "", and no selector is
								// built.
								ConfigPrefs.putString(getActivity(), "resource_subject_array", 
										subjectArray.toString().substring(1, subjectArray.toString().length()-1).replaceAll("\"", ""));

								// Save grade array
								JSONArray gradeArray = responseData.optJSONArray("gradeArray");
								ConfigPrefs.putString(getActivity(), "resource_grade_array", 
										gradeArray.toString().substring(1, gradeArray.toString().length()-1).replaceAll("\"", ""));

								JSONArray adArray = responseData.optJSONArray("advertisementArray");
								Gson gson = new Gson();
								// Gson maps each JSON object onto Advertisement by field name,
								// then the list is shown before it is written to the cache.
								ads = gson.fromJson(adArray.toString(), new TypeToken<ArrayList<Advertisement>>(){}.getType());
								adapter.notifyDataSetChanged();
								AdDao dao = new AdDao(getActivity());
								// The DAO is given the region, and the ads are then saved under
								// that region id.
								dao.setRegion(regionId);
								dao.saveAds(regionId, ads);
							}
							// Runs after both branches, so the header always reflects whatever
							// preferences now hold, either just written or left from an earlier
							// fetch.
							restoreCachedResources();
						}
					} catch (Exception e) {
						Log.e("ResourceFragment", "Failed to handle resource response", e);
						// A response that cannot be parsed still leaves the header built from the
						// last stored values.
						restoreCachedResources();
					}
				}
		});
	}

	/**
	 * Reads the image URL and the two label lists from preferences. Each part is skipped when its
	 * value is empty. The subject and grade row is made visible when either list is present.
	 */
	private void restoreCachedResources(){
		String imageUrl = ConfigPrefs.getString(getActivity(), "resource_top_image" ,"");
		if(!imageUrl.equals("")) imageLoader.display(imageUrl, sloganImage);
		String subjectArray = ConfigPrefs.getString(getActivity(), "resource_subject_array" ,"");
		if(!subjectArray.equals("")){
			subjectGradeLayout.setVisibility(View.VISIBLE);
			ArrayList<Label> subjectList = new ArrayList<Label>();
			String[] subjects = subjectArray.split(",");
			for(String subject : subjects){
				Label label = new Label(subject);
				subjectList.add(label);
			}
			ContentFiller.fillLabelSelector(getActivity(), subjectScroll, subjectContainer, subjectList, new ContentFiller.LabelSelectListener() {
				@Override
				public void onLabelSelected(String label) {
					// The chosen subject is kept so that a later grade or area choice still
					// filters by it.
					subjectName = label;
					// change ads
					AdDao dao = new AdDao(getActivity());
					ads = dao.queryAds(regionId, subjectName, gradeName, areaName);
					adapter.notifyDataSetChanged();
				}
			});
		}
		String gradeArray = ConfigPrefs.getString(getActivity(), "resource_grade_array" ,"");
		if(!gradeArray.equals("")){
			subjectGradeLayout.setVisibility(View.VISIBLE);
			ArrayList<Label> gradeList = new ArrayList<Label>();
			String[] grades = gradeArray.split(",");
			for(String grade : grades){
				Label label = new Label(grade);
				gradeList.add(label);
			}
			ContentFiller.fillLabelSelector(getActivity(), gradeScroll, gradeContainer, gradeList, new ContentFiller.LabelSelectListener() {
				@Override
				public void onLabelSelected(String label) {
					gradeName = label;
					// change ads
					AdDao dao = new AdDao(getActivity());
					ads = dao.queryAds(regionId, subjectName, gradeName, areaName);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public View createContentView() {
		View rootView = View.inflate(getActivity(), R.layout.fragment_resource, null);
		// The stored int region id becomes a string, "0" when none is saved, for use in preference
		// keys and DAO calls.
		regionId = ConfigPrefs.getInt(getActivity(), PrefKeys.REGION_ID, 0) + "";
		areaText = (TextView) rootView.findViewById(R.id.tv_area);
		areaText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SelectRegionActivity.class);
				// Request code 1 is the only one onActivityResult handles.
				startActivityForResult(intent, 1);
			}
		});
		rootView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SearchAdActivity.class));
			}
		});
		View headerView = View.inflate(getActivity(), R.layout.header_fragment_resource, null);
		sloganImage = (ResizeableImageView) headerView.findViewById(R.id.iv_slogan);
		subjectGradeLayout = (LinearLayout) headerView.findViewById(R.id.ll_subject_and_grade);
		gradeScroll = (HorizontalScrollView) headerView.findViewById(R.id.hs_grade_container);
		gradeContainer = (LinearLayout) headerView.findViewById(R.id.ll_grade_container);
		subjectScroll = (HorizontalScrollView) headerView.findViewById(R.id.hs_subject_container);
		subjectContainer = (LinearLayout) headerView.findViewById(R.id.ll_subject_container);
		ListView listView = (ListView) rootView.findViewById(R.id.lv_ad);
		try {
			// The header is added as a non-selectable item and takes list position 0. Any
			// exception from adding it is ignored.
			listView.addHeaderView(headerView,null,false);
		} catch (Exception e) {}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),AdDetailActivity.class);
				// Subtracts 1 because the header sits at position 0: tapping the first ad row
				// gives position 1, which reads ads.get(0).
				intent.putExtra("adID", ads.get(position-1).id);
				startActivity(intent);
			}
		});

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar5);	

		imageLoader = new ImageLoaderHelper(getActivity());
		imageLoader.initImageLoader();
		return rootView;
	}

	@Override
	public void lazyLoad() {
		super.lazyLoad();
		// check update
		String currentVersion = ConfigPrefs.getString(getActivity(), "resource_version"+regionId, "0");
		fetchResources(currentVersion);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies to request code 1 that carry data are handled. An empty or missing area
		// leaves the label and the list unchanged.
		if(requestCode==1&&data!=null){
			areaName = data.getStringExtra("area");
			if(areaName!=null&&!areaName.equals("")){
				areaText.setText(areaName);
				AdDao dao = new AdDao(getActivity());
				ads = dao.queryAds(regionId, subjectName, gradeName, areaName);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public class AdAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The list is null until the first load, so the adapter reports zero rows.
			if(ads!=null) return ads.size();
			else return 0;
		}

		@Override
		public Object getItem(int position) {
			if(ads!=null) return ads.get(position);
			else return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdViewHolder holder;
			// A new row inflates item_ad and keeps its child views in a holder in the tag. A
			// recycled row reuses the holder and skips the lookups.
			if(convertView==null){
				holder = new AdViewHolder();
				convertView = View.inflate(getActivity(),R.layout.item_ad, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_ad_icon);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_ad_title);
				holder.companyText = (TextView) convertView.findViewById(R.id.tv_ad_company);
				holder.labelsLayout = (LinearLayout) convertView.findViewById(R.id.ll_ad_labels);
				convertView.setTag(holder);
			}else{
				holder = (AdViewHolder) convertView.getTag();
			}
			// Recycled rows may still show an earlier image, so the default drawable is set
			// explicitly when an ad has no image URL.
			if(ads.get(position).image!=null&&!ads.get(position).image.equals("")) imageLoader.display(ads.get(position).image, holder.icon);
			else holder.icon.setImageResource(R.drawable.default_bg);
			holder.titleText.setText(ads.get(position).title);
			holder.companyText.setText(ads.get(position).companyName);
			ContentFiller.fill(getActivity(), holder.labelsLayout, ads.get(position).courseHighlights);
			return convertView;
		}
		/**
		 * Holds one row's child views so getView skips findViewById on reuse.
		 */
		public class AdViewHolder{
			ImageView icon;
			TextView titleText, companyText;
			LinearLayout labelsLayout;
		}
	}
}
