/*
 * Opens ChildMessageActivity for the tapped child, passing the Student at that position in
 * MineFragment.students as the serialized "student" extra; the position indexes the same list
 * ChildrenAdapter shows.
 */
package com.jalvitro.parent.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalvitro.parent.activity.ChildMessageActivity;

import java.io.Serializable;

class ChildItemClickListener implements AdapterView.OnItemClickListener {

	final MineFragment fragment;

	ChildItemClickListener(MineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(fragment.getActivity(), ChildMessageActivity.class);
		intent.putExtra("student", (Serializable) fragment.students.get(position));
		fragment.startActivity(intent);

	}
}
