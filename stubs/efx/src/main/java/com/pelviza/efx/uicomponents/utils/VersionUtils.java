/*
 * Stand-in for com.pelviza.efx.uicomponents.utils.VersionUtils of the missing com.pelviza.efx library:
 * dotted version strings, their comparison and version conditions.
 */
package com.pelviza.efx.uicomponents.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version helpers. A version is a dotted list of numbers with an optional
 * last text qualifier, for example {@code 1.2}, {@code 1.2.0} or
 * {@code 1.2.0.beta1}. Missing numbers count as 0, so {@code 1.2} equals
 * {@code 1.2.0}.
 */
public class VersionUtils {

	/** The first version is newer than the second one. */
	public static final int NEWER = 1;
	/** The first version is older than the second one. */
	public static final int OLDER = 2;
	/** Both versions are the same. */
	public static final int EQUAL = 0;
	/** One of the versions is not a version string. */
	public static final int INVALID = -1;

	private static final Pattern PATTERN_VERSION = Pattern.compile("\\d+(\\.\\d+)*(\\.[A-Za-z0-9_\\-]+)?");
	/** One clause of a condition: an optional operator and a version, possibly ending in ".*". */
	private static final Pattern PATTERN_CLAUSE = Pattern.compile("(==|=|!=|<=|>=|<|>)?\\s*(\\*|[^\\s<>=!]+)");

	/**
	 * Returns whether the given text is a version string.
	 * 
	 * @param text The text to check.
	 * 
	 * @return {@code true} if it is a version, {@code false} otherwise.
	 */
	public static boolean isVersionString(String text) {
		return text != null && PATTERN_VERSION.matcher(text).matches();
	}

	/**
	 * Compares two versions.
	 * 
	 * @param version1 The first version.
	 * @param version2 The second version.
	 * 
	 * @return {@link #EQUAL} (0) if both are the same, {@link #NEWER} (1) if the first is newer,
	 *         {@link #OLDER} (2) if the first is older, {@link #INVALID} (-1) if one of them is
	 *         not a version string.
	 */
	public static int compareVersions(String version1, String version2) {
		if (!isVersionString(version1) || !isVersionString(version2))
			return INVALID;
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			String part1 = i < parts1.length ? parts1[i] : "0";
			String part2 = i < parts2.length ? parts2[i] : "0";
			int result;
			if (isNumber(part1) && isNumber(part2))
				result = Long.compare(Long.parseLong(part1), Long.parseLong(part2));
			else if (isNumber(part1) != isNumber(part2))
				// A qualifier sorts after the missing (0) part: 1.0.0.beta is newer than 1.0.0.
				result = isNumber(part1) ? -1 : 1;
			else
				result = part1.compareTo(part2);
			if (result != 0)
				return result > 0 ? NEWER : OLDER;
		}
		return EQUAL;
	}

	/**
	 * Returns whether the version matches the given condition. A condition is one or more
	 * clauses separated by blanks that must all hold; each clause is a version with an optional
	 * operator ({@code =}, {@code ==}, {@code !=}, {@code <}, {@code <=}, {@code >},
	 * {@code >=}; none means equal). The version of an equal or not-equal clause may end in
	 * {@code .*} to match every version starting with it, and {@code *} matches all versions.
	 * Examples: {@code 1.0.0}, {@code 1.2.*}, {@code <2.1.0}, {@code >=1.0 <1.5}.
	 * 
	 * @param version The version to check.
	 * @param condition The condition.
	 * 
	 * @return {@code true} if the version matches, {@code false} otherwise (also for an invalid
	 *         version or condition).
	 */
	public static boolean versionMatchesCondition(String version, String condition) {
		if (!isVersionString(version) || condition == null || condition.trim().isEmpty())
			return false;
		Matcher matcher = PATTERN_CLAUSE.matcher(condition.trim());
		int end = 0;
		while (matcher.find()) {
			// Only blanks may separate the clauses.
			if (!condition.trim().substring(end, matcher.start()).trim().isEmpty())
				return false;
			end = matcher.end();
			if (!clauseMatches(version, matcher.group(1) == null ? "=" : matcher.group(1), matcher.group(2)))
				return false;
		}
		return end > 0 && condition.trim().substring(end).trim().isEmpty();
	}

	/**
	 * Returns whether the version matches one condition clause.
	 */
	private static boolean clauseMatches(String version, String operator, String target) {
		boolean equal;
		if (target.equals("*") || target.endsWith(".*")) {
			if (!operator.endsWith("="))
				return false;
			String prefix = target.substring(0, target.length() - 1);
			equal = target.equals("*") || (version + ".").startsWith(prefix);
		} else {
			int result = compareVersions(version, target);
			if (result == INVALID)
				return false;
			switch (operator) {
			case "<":
				return result == OLDER;
			case "<=":
				return result != NEWER;
			case ">":
				return result == NEWER;
			case ">=":
				return result != OLDER;
			default:
				equal = result == EQUAL;
			}
		}
		return operator.equals("!=") ? !equal : equal;
	}

	/**
	 * Returns whether the text is made of digits only.
	 */
	private static boolean isNumber(String text) {
		return !text.isEmpty() && text.chars().allMatch(Character::isDigit);
	}
}
