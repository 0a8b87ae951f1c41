/*
 * String tests and edits that accept null arguments without throwing, treating null as empty,
 * unequal or absent depending on the helper.
 */
package com.dalvotor.sys.common;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Only whitespace counts as blank, so "  \t" is blank although not empty.
	 */
	public static boolean isBlank(String str) {
		if (str == null)
			return true;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i)))
				return false;
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean equals(String str1, String str2) {
		// Two nulls are equal; null against any string is not.
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}

	public static boolean contains(String str, String searchStr) {
		if (str == null || searchStr == null)
			return false;
		return str.indexOf(searchStr) >= 0;
	}

	public static String replace(String text, String searchString, String replacement) {
		// Null or empty text or search string, or a null replacement, returns the text as it is.
		if (isEmpty(text) || isEmpty(searchString) || replacement == null)
			return text;
		return text.replace(searchString, replacement);
	}
}
