/*
 * Gson TypeToken subclass that keeps the full generic type ArrayList<Information>, which Gson
 * needs in order to build a typed list from the JSON array.
 */
package com.jalvitro.parent.fragment;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.Information;

import java.util.ArrayList;

@SuppressWarnings("serial")
class InformationTypeToken extends TypeToken<ArrayList<Information>> {

	final InformationLoadCallback callback;

	InformationTypeToken(InformationLoadCallback callback) {
		this.callback = callback;
	}

}
