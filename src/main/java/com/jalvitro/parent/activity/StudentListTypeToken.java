/*
 * Carries the full ArrayList<Student> generic type to Gson, which a plain class literal cannot
 * express, for the duplicate-name list in JoinClassListener.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

import java.util.ArrayList;

class StudentListTypeToken extends TypeToken<ArrayList<Student>>{
	final JoinClassListener owner;
	StudentListTypeToken(JoinClassListener owner){
		this.owner = owner;
	}
}
