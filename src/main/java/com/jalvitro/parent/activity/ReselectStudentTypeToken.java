/*
 * Supplies the Student type to Gson for ReselectJoinClassListener, which parses the nested
 * studentObject with it.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

class ReselectStudentTypeToken extends TypeToken<Student>{
	final ReselectJoinClassListener owner;
	ReselectStudentTypeToken(ReselectJoinClassListener owner){
		this.owner = owner;
	}
}
