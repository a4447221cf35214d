/*
 * Gives Gson the Student type so JoinClassListener can turn a responseData object into one.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

class JoinClassStudentTypeToken extends TypeToken<Student>{
	final JoinClassListener owner;
	JoinClassStudentTypeToken(JoinClassListener owner){
		this.owner = owner;
	}
}
