package com.jalvitro.parent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	/**
	 * firstLoad keeps h from doing anything until d runs. lazyPending makes lazyLoad run at most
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
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		if (firstLoad) {
			firstLoad = false;
			// h runs here once with F(), after firstLoad is cleared, so its handling takes effect.
			h(F());
		}
	}

	public View createContentView() {
		return null;
	}

	// Runs once, the first time the fragment becomes visible to the user.
	public void lazyLoad() {
	}
	
	@Override
	public void h(boolean isVisibleToUser) {
		super.h(isVisibleToUser);
		if (!firstLoad) {
			if (isVisibleToUser && lazyPending) {
				lazyPending = false;
				lazyLoad();
			}
			if (F()) {
				onVisible();
			} else {
				onInvisible();
			}
		}
	}

	@Override
	public void I() {
		super.I();
		com.c.a.g.a("MainScreen");
		onPageShown();
	}

	@Override
	public void J() {
		super.J();
		com.c.a.g.b("MainScreen");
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
