/*
 * Recognizes mask[...] and ftf:regex[...] field format expressions, extracts their content, and
 * splits a regex into its parenthesized groups.
 */
package rs.rensania.pezar.factory.field.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFieldFormatUtil {
	
	/**
	 * Unlike the regex forms, a mask takes no ftf: prefix, and its greedy group runs to the last
	 * closing bracket.
	 */
	private static final String MASK_EXPRESSION = "mask\\[(.+)\\]";
	private static final String PREFIX = "ftf:";
	/**
	 * The first form needs at least one parenthesized group inside the brackets; the second form
	 * accepts any non-empty content.
	 */
	private static final String REGEX_EXPRESSION1 = PREFIX + "regex\\[(.*(\\(.+\\).*))+\\]";
	private static final String REGEX_EXPRESSION2 = PREFIX + "regex\\[(.+)\\]";
	private static final String REGEX_PATTERN = "(\\(.+?\\))";
	
	public static boolean isMaskExpression (String expression) {
		return expression.matches(MASK_EXPRESSION);
	}
	
	public static String getMaskFormat (String expression) {
		Matcher m = Pattern.compile(MASK_EXPRESSION).matcher(expression);
		
		if (m.find()) {
			return m.group(1);
		} else {
			throw new IllegalArgumentException("Bad mask expression format: "+expression);
		}
	}
	
	public static boolean isRegexExpression (String expression) {
		return expression.matches(REGEX_EXPRESSION1) || expression.matches(REGEX_EXPRESSION2);
	}
	
	/**
	 * For example, ftf:regex[(\d{3})-(\d{4})] returns (\d{3})-(\d{4}) unchanged. By contrast,
	 * ftf:regex[\d+] has no group and comes back wrapped as (\d+).
	 */
	public static String getRegexFormat (String expression) {
		Matcher m = Pattern.compile(REGEX_EXPRESSION1).matcher(expression);
		
		if (m.find()) {
			return m.group(1);
		}
		
		m = Pattern.compile(REGEX_EXPRESSION2).matcher(expression);
		if (m.find()) {
			return "("+m.group(1)+")";
		} else {
			throw new IllegalArgumentException("Bad regex expression format: "+expression);
		}
	}

	/**
	 * The lazy group pattern ends each match at the next closing parenthesis. So the first example
	 * gives (\d{3}) and (\d{4}), and the second gives (\d+).
	 */
	public static List<String> getRegexPatterns (String expression) {
		List<String> patterns = new ArrayList<>();
		String regex = getRegexFormat(expression);
		Matcher m;
	
		m = Pattern.compile(REGEX_PATTERN).matcher(regex);
		while (m.find()) {
			patterns.add(m.group(1));
		}
		
		if (patterns.size() == 0)
			patterns.add(regex);
		
		return patterns;
	}
}
