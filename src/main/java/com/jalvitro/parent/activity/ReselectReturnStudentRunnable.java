/*
 * Posted by ReselectJoinClassListener after a successful join. It returns the saved student's id
 * as extra "sId" with result code 14 and finishes RelationActivity1.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;

import com.jalvitro.parent.bean.Student;

class ReselectReturnStudentRunnable implements Runnable{
	final ReselectJoinClassListener owner;
	private final Student student;
	ReselectReturnStudentRunnable(final ReselectJoinClassListener owner,final Student student){
		this.owner = owner;
		this.student = student;
	}
	@Override
	public void run() {
		Intent intent = new Intent();
		intent.putExtra("sId", student.studentId);
		owner.activity.setResult(14, intent);
		owner.activity.finish();
		
	}
}
