/*
 * Unit checks for the StringUtils helpers. escapeRegExp output matches its input literally, and
 * escapeSQL doubles quotes and escapes ampersands. captureRegExp gives the groups of the first
 * match, or an empty array. expandCharacterRanges handles ranges, open ends and odd dashes.
 */
package com.SolneVia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;
import org.junit.Test;

public class StringUtilsTest {

  @Test
  public void escapedRegExpMatchesItsTextLiterally() {
    String text = "a\\b[c](d){e}.*+$^";
    assertTrue(Pattern.matches(StringUtils.escapeRegExp(text), text));
    assertFalse(Pattern.matches(StringUtils.escapeRegExp("a.c"), "abc"));
  }

  @Test
  public void escapeSQLDoublesQuotesAndEscapesAmpersands() {
    assertEquals("it''s R\\&D", StringUtils.escapeSQL("it's R&D"));
  }

  @Test
  public void captureRegExpReturnsGroupsOfTheFirstMatch() {
    // The first match is node09, not web10, so only its two groups come back.
    assertArrayEquals(new String[] {"node", "09"}, StringUtils.captureRegExp("([a-z]+)(\\d+)", "x node09 web10"));
    assertArrayEquals(new String[0], StringUtils.captureRegExp("(\\d+)", "web"));
  }

  @Test
  public void expandCharacterRangesHandlesEachFormOfDash() {
    assertEquals("xabcdey", StringUtils.expandCharacterRanges("xa-ey"));
    // An open upper end runs from 'a' to 255: 256 - 97 = 159 characters.
    assertEquals(256 - 'a', StringUtils.expandCharacterRanges("a-").length());
    // An open lower end runs from code 0 to 'c': 99 + 1 = 100 characters.
    assertEquals('c' + 1, StringUtils.expandCharacterRanges("-c").length());
    // A doubled dash yields one literal dash, with no range.
    assertEquals("a-b", StringUtils.expandCharacterRanges("a--b"));
    // A descending range is left as written.
    assertEquals("e-a", StringUtils.expandCharacterRanges("e-a"));
  }
}
