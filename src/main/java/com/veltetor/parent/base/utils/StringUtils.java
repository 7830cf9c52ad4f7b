/*
 * Static text helpers for number formatting, newline and format-character cleanup, null-tolerant
 * checks, URL encoding, a Korean final-consonant test and string-resource lookup. The lookups go
 * through an application that setApplication must supply before first use.
 */
package com.veltetor.parent.base.utils;

import android.app.Application;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	public static final String EMPTY = "";
	private static Application application;

	/**
	 * 천단위 콤마 처리
	 * @param count 콤마 처리할 숫자
	 * @return 콤마가 추가된 문자열
	 */
	public static String formatCount(long count) {
		return new DecimalFormat("#,###,###").format(count);
	}

	public static String removeTrailingNewline(String str) {
		String result;
		if (isEmpty(str)) {
			result = EMPTY;
		} else {
			// Only one trailing newline is cut, so "a\n\n" becomes "a\n".
			result = str.endsWith("\n") ? str.substring(0, str.lastIndexOf("\n")) : str;
		}
		return result;
	}

	/**
	 * For example formatLimited(99, 150) gives "99+", while formatLimited(99, 99) gives "99".
	 */
	public static String formatLimited(int limitedCount, int count) {
		return count > limitedCount ? limitedCount + "+"
				: String.valueOf(count);
	}

	public static String collapseDoubleNewlines(String str) {

		if (isEmpty(str)) {
			return EMPTY;
		}

		// A single replace is not enough: "\n\n\n" becomes "\n\n" after one pass and "\n" after
		// the second, so the loop runs until no pair remains.
		while (str.contains("\n\n")) {
			str = str.replace("\n\n", "\n");
		}

		return str;
	}

	public static String normalizeText(String str) {
		return collapseDoubleNewlines(removeFormatChars(str));
	}

	public static String replaceNewlinesWithSpace(String str) {
		if (isEmpty(str)) {
			return EMPTY;
		}

		return str.replace('\n', ' ');
	}

	public static String collapseNewlineSpaces(String str) {
		if (isEmpty(str)) {
			return EMPTY;
		}

		while (str.contains("\n \n")) {
			str = str.replace("\n \n", "\n");
		}

		return str;
	}

	public static int safeLength(String str) {
		return str == null ? 0 : str.length();
	}

	public static Spanned getSpannedString(@StringRes int textId) {
		return Html.fromHtml(getString(textId));
	}

	public static String getString(@StringRes int textId) {
		return application.getString(textId);
	}

	public static String getFormattedString(@StringRes int resId, Object... formatArgs) {
		return application.getString(resId, formatArgs);
	}

	public static String emptyIfNull(String s) {
		return TextUtils.isEmpty(s) ? EMPTY : s;
	}

	public static String trimOrEmpty(String s) {
		return s == null ? EMPTY : s.trim();
	}

	/**
	 * If encoding throws, the input is returned unchanged.
	 */
	public static String urlEncode(String url) {
		String encodedUrl = url;
		try {
			encodedUrl = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}

		return encodedUrl;
	}

	public static String replaceSpacesWithNbsp(String text) {
		// No-break spaces keep the words joined, so the text does not wrap at those spaces.
		return TextUtils.isEmpty(text) ? text : text.replace(" ", "\u00a0");
	}

	public static void setApplication(Application app) {
		application = app;
	}

	public static boolean isEmpty(CharSequence sequence) {
		return TextUtils.isEmpty(sequence);
	}

	/**
	 * Expects non-empty text. Hangul syllables U+AC00 to U+D7A3 are laid out with 28
	 * final-consonant slots per vowel, and slot 0 means none, so a non-zero remainder means a
	 * final consonant. For example U+AC01 gives 1 and true, and U+AC00 gives 0 and false; a last
	 * character outside the block gives false.
	 */
	public static boolean hasBatchim(String text) {

		char lastChar = text.charAt(text.length() - 1);
		if (lastChar < 0xAC00 || lastChar > 0xD7A3) {
			return false;
		}

		return (lastChar - 0xAC00) % 28 > 0;
	}

	/**
	 * 두개의 문자열이 Null일때도 체크
	 * @param str1
	 * @param str2
	 * @return 하나의 문자열만 null일 경우 false 반환
	 */
	public static boolean equalsNullSafe(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}

		if (str1 == null || str2 == null) {
			return false;
		}

		return str1.equals(str2);
	}

	public static boolean isNotEmpty(CharSequence sequence) {
		return !TextUtils.isEmpty(sequence);
	}

	public static String removeFormatChars(String s) {

		if (TextUtils.isEmpty(s)) {
			return EMPTY;
		}

		// 유니코드 형식 문자(Cf) 제거
		Pattern pattern = Pattern.compile("[\\p{Cf}]");
		Matcher matcher = pattern.matcher(s);

		return matcher.replaceAll("");
	}

	/**
	 * Only newlines and tabs are collapsed, each run to a single one of itself; unlike the other
	 * helpers this method does not accept null.
	 */
	public static String collapseWhitespace(String value) {
		value = value.replaceAll("\n{1,}", "\n");
		value = value.replaceAll("\t{1,}", "\t");
		return value;
	}
}
