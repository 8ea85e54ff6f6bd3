/*
 * Tests OIMBuilder by writing through TestBuilder into a ByteArrayOutputStream. setUp opens a
 * fresh builder for each test, and closeAndRead closes it and decodes UTF-8, so each expected text
 * is the whole output. The tests pin the layout rules: a line holds at most 85 columns, indent
 * counted, each indent level is two spaces, lines end in CRLF, the quote character is chosen from
 * the content, and long text is wrapped or split. They also check the argument checks and the two
 * quote rules.
 */
package com.ibm.nex.builder.oim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.emf.common.util.Enumerator;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests OIMBuilder and its quote rules through a small
 * subclass that writes into memory.
 */
public class OIMBuilderTest {

	/**
	 * The caller's part: keywords from a table, and a delimited string
	 * written a quoted line at a time.
	 */
	private static class TestBuilder extends OIMBuilder {

		TestBuilder(OutputStream outputStream) {
			super(outputStream);
		}

		@Override
		protected String getTokenText(int literalKeyword) {
			// Index 0 gives CREATE and index 1 gives DESCRIPTION.
			return new String[] { "CREATE", "DESCRIPTION" }[literalKeyword];
		}

		@Override
		public void writeKeywords(int keywordToken, OIMBuilderSeparator separatorAfterKeywords, Object... arguments) throws IOException {
			writeKeywords(getTokenText(keywordToken), separatorAfterKeywords, arguments);
		}

		@Override
		public void writeDelimitedString(int keywordToken, String string, OIMBuilderSeparator trailingSeparator) throws IOException {
			writeDelimitedString(getTokenText(keywordToken), string, trailingSeparator);
		}

		@Override
		public void writeDelimitedString(String string, OIMBuilderSeparator trailingSeparator) throws IOException {
			StringBuilder line = new StringBuilder();
			// split drops trailing empty strings, so "a\n" gives one line. A null string throws
			// NullPointerException here, which delimitedStringErrorReachesTheCaller expects to see
			// wrapped.
			String[] lines = string.split("\n");
			for (int i = 0; i < lines.length - 1; i++) {
				processDelimitedStringToken(line, lines[i], false);
				processDelimitedStringToken(line, "\n", true);
			}
			// Unlike ExampleScript, the last line is written directly and not through the line
			// buffer.
			writeQuotedString(lines[lines.length - 1]);
			writeSeparator(trailingSeparator);
		}
	}

	private ByteArrayOutputStream output;
	private TestBuilder builder;

	@Before
	public void setUp() throws IOException {
		output = new ByteArrayOutputStream();
		builder = new TestBuilder(output);
		builder.open();
	}

	private String closeAndRead() throws IOException {
		builder.close();
		// Reading before close would miss the text, since the builder writes to the stream only at
		// close.
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String repeat(char character, int count) {
		return String.valueOf(character).repeat(count);
	}

	@Test
	public void openEncodesUtf8AndCloseFlushesAndClosesTheStream() throws IOException {
		boolean[] closed = { false };
		// close is overridden so it is recorded while the bytes stay readable.
		builder = new TestBuilder(new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		output = (ByteArrayOutputStream) builder.getOutputStream();
		builder.open();
		builder.writeString("caf\u00e9");
		assertEquals(0, output.size());
		assertEquals("caf\u00e9", closeAndRead());
		// é takes two bytes in UTF-8, so the four characters make five bytes.
		assertEquals(5, output.size());
		assertTrue(closed[0]);
	}

	@Test
	public void plainOutputIndentsAtColumnZeroAndEndsLinesInCrlf() throws IOException {
		Enumerator enumerator = new Enumerator() {
			public String getName() { return "name"; }
			public int getValue() { return 0; }
			public String getLiteral() { return "LIT"; }
		};
		// One indent level gives the two leading spaces of "  A".
		builder.increaseIndent();
		builder.writeString("A");
		builder.writeColon();
		builder.writeCharacter('b');
		builder.writeComma();
		builder.writeInteger(7);
		builder.writePipe();
		builder.writeFloat(1.5f);
		builder.writeSpace();
		builder.writeLeftParen();
		builder.writeEnumerator(enumerator);
		builder.writeRightParen();
		builder.writeSemi();
		builder.writeCommaSpace();
		builder.writeEquals();
		// A null separator writes nothing.
		builder.writeSeparator(null);
		builder.writeSeparator(OIMBuilderSeparator.SPACE);
		assertEquals(0, builder.getLine());
		// Column 22 is the length of "  A:b,7|1.5 (LIT);, = ", the two indent spaces included.
		assertEquals(22, builder.getColumn());
		builder.writeSeparator(OIMBuilderSeparator.NEWLINE);
		builder.writeString("C");
		builder.writeCRLF();
		assertEquals(2, builder.getLine());
		assertEquals(0, builder.getColumn());
		assertEquals("  A:b,7|1.5 (LIT);, = \r\n  C\r\n", closeAndRead());
	}

	@Test
	public void longTextIsReflowedOnWhiteSpaceAndIndented() throws IOException {
		builder.setIndent(1);
		// The first line is 2 indent spaces plus 16 "word " units, 82 columns. One more "word"
		// would reach 86, past 85, so the text breaks there and the line keeps its trailing space.
		builder.writeString("word ".repeat(30).trim());
		String[] lines = closeAndRead().split("\r\n");
		assertEquals(2, lines.length);
		assertEquals("  " + "word ".repeat(16), lines[0]);
		assertEquals("  " + "word ".repeat(14).trim(), lines[1]);
	}

	@Test
	public void tokenLongerThanALineIsRefused() throws IOException {
		try {
			// 86 characters exceed 85 columns. With indent 1, 84 characters plus 2 spaces also
			// make 86.
			builder.writeString(repeat('x', 86));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("larger than the maximum line length"));
		}
		builder.setIndent(1);
		try {
			builder.writeString(repeat('x', 84));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("plus an indent of 1"));
		}
	}

	@Test
	public void quotedStringsChooseTheirQuote() throws IOException {
		// The single quote is the default, a double quote is used when the text holds a single
		// quote, and when both occur single quotes are used with the inner single quote doubled.
		assertEquals("'abc'", builder.createQuotedString("abc"));
		assertEquals("\"it's\"", builder.createQuotedString("it's"));
		assertEquals("'it''s \"x\"'", builder.createQuotedString("it's \"x\""));
		builder.setIndent(1);
		builder.writeQuotedString("plain");
		builder.writeQuotedString("KEY", "it's", OIMBuilderSeparator.NEWLINE);
		// The second argument lists characters that force quoting, so "a b" is quoted and "ab" is
		// not.
		builder.writeString("a b", " ");
		builder.writeString("ab", " ");
		assertEquals("'plain'KEY \"it's\"\r\n  'a b'ab", closeAndRead());
	}

	@Test
	public void quotedStringTooLongForTheLineIsSplitOrMoved() throws IOException {
		builder.writeString(repeat('a', 10));
		// 10 a's, the opening quote and 74 b's fill 85 columns. 85 b's follow, then the last 41
		// b's with the closing quote, 200 in all.
		builder.writeQuotedString(repeat('b', 200));
		builder.writeCRLF();
		builder.writeString(repeat('c', 80));
		// 80 columns plus 6 for "'dddd'" would be 86, so the quoted string moves whole to the next
		// line.
		builder.writeQuotedString("dddd");
		String[] lines = closeAndRead().split("\r\n");
		assertEquals(repeat('a', 10) + "'" + repeat('b', 74), lines[0]);
		assertEquals(repeat('b', 85), lines[1]);
		assertEquals(repeat('b', 41) + "'", lines[2]);
		assertEquals(repeat('c', 80), lines[3]);
		assertEquals("'dddd'", lines[4]);
	}

	@Test
	public void keywordsAreWrittenWithTheirArgumentsAndSeparator() throws IOException {
		// Arguments follow the keyword separated by spaces, and the int 1 is written as its text.
		builder.writeKeywords("MAP", OIMBuilderSeparator.SPACE, "A", 1);
		builder.writeKeywords("END");
		builder.writeCRLF();
		builder.writeKeywords(0, OIMBuilderSeparator.NEWLINE, "X");
		// A null separator leaves nothing after 'd'.
		builder.writeQuotedString(1, "d", null);
		assertEquals("MAP A 1 END\r\nCREATE X\r\nDESCRIPTION 'd'", closeAndRead());
	}

	@Test
	public void nullKeywordArgumentNamesItsIndex() throws IOException {
		try {
			builder.writeKeywords("MAP", "A", null);
			fail();
		} catch (RuntimeException e) {
			// Arguments are counted from zero, so null, the second argument, is index 1.
			assertEquals("Error generating OEF keyword: MAP argument 1 is null", e.getMessage());
		}
	}

	@Test
	public void delimitedStringFollowsItsKeyword() throws IOException {
		builder.writeDelimitedString("DESCRIPTION", "one\ntwo", OIMBuilderSeparator.NEWLINE);
		assertEquals("DESCRIPTION 'one\r'\r\n'two'\r\n", closeAndRead());
	}

	@Test
	public void delimitedStringErrorReachesTheCaller() throws IOException {
		try {
			// The int overload reaches the String-keyword overload, which reports the keyword and
			// keeps the NullPointerException from split as the cause.
			builder.writeDelimitedString(1, null, null);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Error writing keyword 'DESCRIPTION'", e.getMessage());
			assertTrue(e.getCause() instanceof NullPointerException);
		}
	}

	@Test
	public void indentCannotGoBelowZero() throws IOException {
		builder.setIndent(2);
		builder.increaseIndent();
		builder.increaseIndent(2);
		builder.decreaseIndent();
		// 2 + 1 + 2 - 1 = 4. Lowering by 4 then reaches 0, and a further decrease throws while
		// leaving 0.
		assertEquals(4, builder.getIndent());
		builder.decreaseIndent(4);
		try {
			builder.decreaseIndent();
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(0, builder.getIndent());
		}
		// Three levels of two spaces give six.
		assertEquals("      ", OIMBuilder.getIndentString(3));
		try {
			OIMBuilder.getIndentString(-1);
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void isStringQuotedNeedsTheSameQuoteAtBothEnds() {
		assertTrue(builder.isStringQuoted("'a'"));
		assertTrue(builder.isStringQuoted("\"a\""));
		assertFalse(builder.isStringQuoted("'a\""));
		assertFalse(builder.isStringQuoted("a"));
		// A lone quote is expected to count as unquoted, even though its first and last characters
		// are the same.
		assertFalse(builder.isStringQuoted("'"));
	}

	@Test
	public void fitChecksCountTheColumnQuotesAndPendingText() throws IOException {
		// At column 80 a plain string fits up to 5 characters, and a quoted one up to 3 since its
		// two quotes add 2. Pending text in the StringBuilder takes one more column.
		builder.writeString(repeat('x', 80));
		assertTrue(builder.canStringFitOnLine("abcde"));
		assertFalse(builder.canStringFitOnLine("abcdef"));
		assertTrue(builder.canQuotedStringFitOnLine("abc"));
		assertFalse(builder.canQuotedStringFitOnLine("abcd"));
		assertFalse(builder.canStringFitOnLine(new StringBuilder("x"), "abcde"));
		assertFalse(builder.canQuotedStringFitOnLine(new StringBuilder("x"), "abc"));
	}

	@Test
	public void splitMultiLineStringStartsAtTheCurrentColumn() throws IOException {
		builder.writeString(repeat('x', 10));
		String string = repeat('a', 200);
		// From column 10, the first quoted piece holds 85 - 10 - 2 = 73, a middle one 85 - 2 = 83,
		// and the rest is 200 - 73 - 83 = 44. Unquoted pieces hold 75, 85 and 40.
		String[] quoted = builder.splitMultiLineString(string, true);
		assertArrayEquals(new String[] { repeat('a', 73), repeat('a', 83), repeat('a', 44) }, quoted);
		String[] unquoted = builder.splitMultiLineString(string, false);
		assertArrayEquals(new String[] { repeat('a', 75), repeat('a', 85), repeat('a', 40) }, unquoted);
		assertArrayEquals(new String[] { "short" }, builder.splitMultiLineString("short", true));
	}

	@Test
	public void layoutQuestionsCheckTheirArguments() {
		// Each call breaks one argument check, and the failure message gives the index of any call
		// that did not throw.
		Runnable[] calls = {
			() -> builder.isStringQuoted(null),
			() -> builder.canStringFitOnLine(null),
			() -> builder.splitMultiLineString(null, 85, 0, 0),
			() -> builder.splitMultiLineString("a", 0, 0, 0),
			() -> builder.splitMultiLineString("a", 85, -1, 0),
			() -> builder.splitMultiLineString("a", 85, 0, -1),
			() -> builder.splitMultiLineString("a", 2, 0, 1),
		};
		for (int i = 0; i < calls.length; i++) {
			try {
				calls[i].run();
				fail("call " + i);
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}

	@Test
	public void databaseObjectNameIsQuotedForLowerCaseOrSqlCharacters() {
		// Lower case and a '/' force quoting, while a space does not.
		QuoteRule rule = new DatabaseObjectNameQuoteRule();
		assertFalse(rule.isQuoteRequired("SALES.CUSTOMERS"));
		assertTrue(rule.isQuoteRequired("Sales"));
		assertTrue(rule.isQuoteRequired("A/B"));
		assertFalse(rule.isQuoteRequired("A B"));
	}

	@Test
	public void mapAssignmentOperandAddsItsOwnCharacters() {
		// Unlike the database object name rule, this rule also quotes a space and a comma.
		QuoteRule rule = new MapAssignmentOperandQuoteRule();
		assertFalse(rule.isQuoteRequired("CITY"));
		assertTrue(rule.isQuoteRequired("city"));
		assertTrue(rule.isQuoteRequired("A B"));
		assertTrue(rule.isQuoteRequired("A,B"));
	}
}
