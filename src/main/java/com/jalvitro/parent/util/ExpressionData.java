/*
 * Holds the emoji table: eighty drawable ids in a fixed order, plus a code for each, so the code
 * at index i is drawn with the picture at index i. The constructor derives every code from its
 * position, and getExpressionMap joins the two arrays into a map from code to drawable.
 */
package com.jalvitro.parent.util;

import com.jalvitro.parent.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The emoji table. An emoji stands in message text as its code, "[e0]" to "[e79]" (the "[" + 1 to
 * 3 characters + "]" form that PhoneTextUtil.isEmojiTag accepts), and is drawn with the picture of
 * the same index.
 */
public class ExpressionData {

	/**
	 * The position of a drawable is its emoji number, so inserting or removing one in the middle
	 * renumbers every code after it and changes what stored message text shows.
	 */
	public int[] drawableIds = {
			R.drawable.expression_0, R.drawable.expression_1, R.drawable.expression_2,
			R.drawable.expression_3, R.drawable.expression_4, R.drawable.expression_5,
			R.drawable.expression_6, R.drawable.expression_7, R.drawable.expression_8,
			R.drawable.expression_9, R.drawable.expression_10, R.drawable.expression_11,
			R.drawable.expression_12, R.drawable.expression_13, R.drawable.expression_14,
			R.drawable.expression_15, R.drawable.expression_16, R.drawable.expression_17,
			R.drawable.expression_18, R.drawable.expression_19, R.drawable.expression_20,
			R.drawable.expression_21, R.drawable.expression_22, R.drawable.expression_23,
			R.drawable.expression_24, R.drawable.expression_25, R.drawable.expression_26,
			R.drawable.expression_27, R.drawable.expression_28, R.drawable.expression_29,
			R.drawable.expression_30, R.drawable.expression_31, R.drawable.expression_32,
			R.drawable.expression_33, R.drawable.expression_34, R.drawable.expression_35,
			R.drawable.expression_36, R.drawable.expression_37, R.drawable.expression_38,
			R.drawable.expression_39, R.drawable.expression_40, R.drawable.expression_41,
			R.drawable.expression_42, R.drawable.expression_43, R.drawable.expression_44,
			R.drawable.expression_45, R.drawable.expression_46, R.drawable.expression_47,
			R.drawable.expression_48, R.drawable.expression_49, R.drawable.expression_50,
			R.drawable.expression_51, R.drawable.expression_52, R.drawable.expression_53,
			R.drawable.expression_54, R.drawable.expression_55, R.drawable.expression_56,
			R.drawable.expression_57, R.drawable.expression_58, R.drawable.expression_59,
			R.drawable.expression_60, R.drawable.expression_61, R.drawable.expression_62,
			R.drawable.expression_63, R.drawable.expression_64, R.drawable.expression_65,
			R.drawable.expression_66, R.drawable.expression_67, R.drawable.expression_68,
			R.drawable.expression_69, R.drawable.expression_70, R.drawable.expression_71,
			R.drawable.expression_72, R.drawable.expression_73, R.drawable.expression_74,
			R.drawable.expression_75, R.drawable.expression_76, R.drawable.expression_77,
			R.drawable.expression_78, R.drawable.expression_79 };

	/**
	 * Sized from drawableIds so both arrays always have the same length. Field initializers run in
	 * declaration order, so drawableIds must stay declared above this line or its length would not
	 * be known here.
	 */
	public String[] names = new String[drawableIds.length];

	public ExpressionData() {
		for (int i = 0; i < drawableIds.length; i++) {
			// Index 0 gives "[e0]" and index 79 gives "[e79]". The part between the brackets stays
			// within three characters only up to index 99; "[e100]" would have four.
			names[i] = "[e" + i + "]";
		}
	}

	/**
	 * Code to picture, as PhoneTextUtil.buildEmojiText takes it.
	 */
	public Map<String, Integer> getExpressionMap() {
		// A new map is built on every call, so a caller that edits it does not change the arrays
		// or any other caller's map.
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < names.length; i++) {
			// Every code is distinct, so no entry overwrites another and the map has one entry per
			// drawable.
			map.put(names[i], drawableIds[i]);
		}
		return map;
	}
}
