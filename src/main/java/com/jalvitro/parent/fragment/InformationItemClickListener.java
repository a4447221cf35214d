/*
 * Opens InformationDetailActivity for the tapped news item, passing its networkConnections value
 * as the "url" extra; rows exist only while fragment.informations is non-null, because the adapter
 * counts null as zero.
 */
package com.jalvitro.parent.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalvitro.parent.activity.InformationDetailActivity;

class InformationItemClickListener implements AdapterView.OnItemClickListener {

	final InformationFragment fragment;

	InformationItemClickListener(InformationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(fragment.getActivity(), InformationDetailActivity.class);
		intent.putExtra("url", fragment.informations.get(position).networkConnections);
		fragment.startActivity(intent);
	}
}
