package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

/**
 * Gson target type for a single Student, holding its owner listener.
 */
class StudentTypeToken1 extends TypeToken<Student>{
	final JoinClassListener1 owner;
	StudentTypeToken1(JoinClassListener1 owner){
		this.owner = owner;
	}
}
