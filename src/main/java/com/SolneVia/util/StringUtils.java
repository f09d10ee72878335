package com.SolneVia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Commonly used additional String utilities that are not available in the Java library.
 * 
 */

public final class StringUtils {
  private StringUtils() {}

  /**
 * Escapes common Regular Expression reserved characters.
 * 
 * <p>
 * If a reserved character is found, a back-slash will be placed in front. Use this
 * function to prepare user defined strings for Regular Expression pattern matching
 * functions. It effectively tells the RegExp pattern matching engine that you want
 * subsequent characters to be exactly what they are.
 * </p>
 * 
 * <ul>
 * <li>'\' - escapes the escape character. Converts to '\\'</li>
 * <li>'[' - escapes the open square bracket. Converts to '\['</li>
 * <li>']' - escapes the close square bracket. Converts to '\]'</li>
 * <li>'(' - escapes the open parenthesis. Converts to '\('</li>
 * <li>')' - escapes the close parenthesis. Converts to '\)'</li>
 * <li>'{' - escapes the open brace. Converts to '\{'</li>
 * <li>'}' - escapes the close brace. Converts to '\}'</li>
 * <li>'.' - escapes the period. Converts to '\.'</li>
 * <li>'*' - escapes the asterisk. Converts to '\*'</li>
 * <li>'+' - escapes the plus symbol. Converts to '\+'</li>
 * <li>'$' - escapes the dollar sign. Converts to '\$'</li>
 * <li>'^' - escapes the carrot symbol. Converts to '\^'</li>
 * </ul>
 * 
 * <p>Not escaped:</p>
 * <ul>
 * <li>':'</li>
 * <li>','</li>
 * <li>'='</li>
 * <li>'!'</li>
 * <li>'%'</li>
 * <li>'&amp;'</li>
 * <li>'#'</li>
 * <li>'~'</li>
 * <li>'@'</li>
 * </ul>
 * @param str String to be escaped
 * @return Regular Expression pattern escaped string 
 */
  public static String escapeRegExp(String str) {

    return str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\[", "\\\\[").replaceAll(
        "\\]", "\\\\]").replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)")
        .replaceAll("\\{", "\\\\{").replaceAll("\\}", "\\\\}").replaceAll("\\.",
            "\\\\.").replaceAll("\\*", "\\\\*").replaceAll("\\+", "\\\\+").replaceAll(
            "\\$", "\\\\\\$").replaceAll("\\^", "\\\\^");
  }

  /**
   * Escapes common SQL reserved characters.
   * <p>
   * Single quotes are doubled and a back-slash is placed in front of '&amp;'.
   * </p>
   * @param str String to be escaped
   * @return SQL escaped string 
   */
  public static String escapeSQL(String str) {
    return str.replaceAll("'", "''").replaceAll("&", "\\\\&");
  }

  /**
   * Useful for retrieving pieces of information from a URL or string.
   * 
   * <p>The pattern string should mark the substrings to be captured with capturing
   * groups (parentheses) at the place where the required substrings occur. Only the
   * first match is used.</p>
   * 
   * @param pattern Regular Expression pattern to be matched.
   * @param str The string from which to capture data.
   * @return String array containing all captured substrings, or an empty array if the
   * pattern does not match. Order of results is left to right as grouped by the regular
   * expression.
   */
  public static String[] captureRegExp(String pattern, String str) {
    Matcher matcher = Pattern.compile(pattern).matcher(str);

    if (!matcher.find()) {
      return new String[0];
    }
    String[] matches = new String[matcher.groupCount()];

    for (int i = 0; i < matches.length; i++) {
      matches[i] = matcher.group(i + 1);
    }

    return matches;
  }

  /**
   * Expands Character Ranges.
   * 
   * <p>Ranges are defined using a dash (-). For example, a-f would expand to the
   * characters between a and f. A range with a start but no end (a trailing dash) runs
   * from the start character up to character 255. A range with an end but no start (a
   * leading dash) runs from character 0 up to the end character. A double dash (--)
   * stands for a literal dash. A range whose start is greater than its end is kept as
   * written.</p>
   * 
   * @param range Ranges of characters.
   * @return An expanded String of all characters referred to in <code>range</code>.
   */
  public static String expandCharacterRanges(String range) {
    if (range.equals("-")) {
      return "-"; // This is really just the dash;
    }
    int index = 0, lastRangeEnd = 0;
    String retval = "";
    while (-1 != (index = range.indexOf('-', lastRangeEnd))) {
      if (range.length() > index + 1 && range.charAt(index + 1) == '-') {
        if (index > lastRangeEnd) {
          retval = retval + range.substring(lastRangeEnd, index) + "-";
        } else {
          retval += "-";
        }
        lastRangeEnd = index + 2;
        continue;
      } else if (index > lastRangeEnd + 1) {
        retval += range.substring(lastRangeEnd, index - 1);
      }

      if (range.length() == index + 1) { // The range is all the way to this one.
        for (int i = range.charAt(index - 1); i <= 255; i++) {
          retval += (char) i;
        }
        lastRangeEnd = index + 1;
      } else if (range.length() > index) {
        if (index == 0) { // Starts at 0
          for (int i = 0; i <= range.charAt(index + 1); i++) {
            retval += (char) i;
          }
        } else {
          if (range.charAt(index - 1) <= range.charAt(index + 1)) {
            for (int i = range.charAt(index - 1); i <= range.charAt(index + 1); i++) {
              retval += (char) i;
            }
          } else {
            retval += range.substring(index - 1, index + 2); // Reversed range: kept as written.
          }
        }
        lastRangeEnd = index + 2;
      }
    }

    return retval + range.substring(lastRangeEnd);
  }
}
