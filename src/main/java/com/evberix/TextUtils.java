/*
 * Static string helpers that treat null, whitespace-only text and the text "null" in any case as
 * blank, returning a default, 0 or "" instead of failing.
 */
package com.evberix;

import android.graphics.Color;

import java.util.List;

public class TextUtils {

	public static int parseColorOr(String color, int defaultColor){
		int retColor = defaultColor;
		if(isBlank(color)){
			retColor = defaultColor;
		} else {
			try{
				retColor = Color.parseColor(color);
			} catch(IllegalArgumentException e){
				retColor = defaultColor;
			}
		}
		return retColor;
	}

	public static String normalizeSpaces(String val){
		if(TextUtils.isBlank(val)){
			return "";
		}
		// Only runs of spaces collapse; tabs and newlines inside the text stay.
		return val.trim().replaceAll(" +", " ");
	}

	public static boolean isEmptyList(List list){
		return list == null || list.size()==0;
	}

	public static boolean isBlank(String val){
		return val == null || val.trim().equalsIgnoreCase("null") || val.trim().equals("") || val.trim().isEmpty();
	}

	public static int parseIntOrZero(String val){
		if(isBlank(val)){
			return 0;
		}
		int ret = 0;
		try{
			// The text is not trimmed first, so " 5" passes isBlank but fails parsing and yields
			// 0.
			ret = Integer.parseInt(val);
		}catch(NumberFormatException e){
			ret = 0;
		}
		return ret;
	}
}
