/*
 * Captures the Student type for Gson: a TypeToken subclass records its generic argument, and
 * BindRelationListener deserializes with it.
 */
package com.jalvitro.parent.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Student;

class BindRelationStudentTypeToken extends TypeToken<Student>{
	final BindRelationListener owner;
	BindRelationStudentTypeToken(final BindRelationListener owner){
		this.owner = owner;
	}
}
