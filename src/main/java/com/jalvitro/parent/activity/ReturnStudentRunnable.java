/*
 * Posted by JoinClassListener 700 ms after a join succeeds. It hands the new student's id back as
 * extra "sId" with result code -5 and finishes RelationActivity.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;

import com.jalvitro.parent.bean.Student;

class ReturnStudentRunnable implements Runnable{
	final JoinClassListener owner;
	private final Student student;
	ReturnStudentRunnable(JoinClassListener owner, Student student){
		this.owner = owner;
		this.student = student;
	}
	@Override
	public void run() {
		Intent intent = new Intent();
		intent.putExtra("sId", student.studentId);
		owner.activity.setResult(-5, intent);
		owner.activity.finish();
		
	}
}
