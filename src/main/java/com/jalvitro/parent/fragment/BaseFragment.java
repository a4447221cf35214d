package com.jalvitro.parent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

	/**
	 * firstLoad keeps setUserVisibleHint idle until onActivityCreated runs. lazyPending makes lazyLoad run at most
	 * once.
	 */
	private boolean firstLoad = true;
	private boolean lazyPending = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The default createContentView returns null.
		return createContentView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (firstLoad) {
			firstLoad = false;
			// Runs once with getUserVisibleHint(), after firstLoad is cleared, so its handling takes effect.
			setUserVisibleHint(getUserVisibleHint());
		}
	}

	public View createContentView() {
		return null;
	}

	// Runs once, the first time the fragment becomes visible to the user.
	public void lazyLoad() {
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!firstLoad) {
			if (isVisibleToUser && lazyPending) {
				lazyPending = false;
				lazyLoad();
			}
			if (getUserVisibleHint()) {
				onVisible();
			} else {
				onInvisible();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		onPageShown();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		onPageHidden();
	}

	public void onPageShown() {
		
	}

	public void onPageHidden() {
		
	}

	public void onVisible() {

	}

	public void onInvisible() {

	}
}
