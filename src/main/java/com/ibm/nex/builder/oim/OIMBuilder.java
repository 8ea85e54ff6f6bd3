package com.ibm.nex.builder.oim;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.emf.common.util.Enumerator;

public abstract class OIMBuilder {
	
	public static final String COPYRIGHT = "\ufffd Copyright Acme Ltd. 2008, 2009"; //$NON-NLS-1$
	public static final int DEFAULT_MAX_OUTPUT_LINE_LENGTH = 85;
	public static final String DELIMITERS = " \t\n\r\f"; //$NON-NLS-1$
	public static final int MIN_QUOTED_STRING_LENGTH = 3;
	public static final String SLASHES = "//"; //$NON-NLS-1$
	
	public static String LITERAL_INDENT = "  "; //$NON-NLS-1$
	
	/**
	 * Gets the indent string based on the supplied number of indents.
	 * @param numIndents The number of indents.
	 * @return The indent string based on the supplied number of indents.
	 */
	public static String getIndentString(int numIndents) {
		if (numIndents < 0) {
			throw new IllegalArgumentException("numIndents cannot be less than 0."); //$NON-NLS-1$
		}
		
		// Each level adds LITERAL_INDENT. Example: 3 levels of the two-space default give 6
		// spaces. Zero levels give an empty string.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < numIndents; i++) {
			builder.append(LITERAL_INDENT);
		}
		
		return builder.toString();
	}
	
	protected static final String CRLF = "\r\n"; //$NON-NLS-1$
	protected static final char CARRIAGE_RETURN = '\r';
	protected static final char LINEFEED = '\n';

	/**
	 * This holds pending text appended by the keyword and quoting methods. write() flushes it as
	 * one string and then empties it.
	 */
	protected StringBuilder builder = new StringBuilder();

	protected int line = 0;
	protected int column = 0;
	protected int indent = 0;
	
	protected OutputStream outputStream;
	protected BufferedWriter writer;
	
	public OIMBuilder(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public int getLine() {
		return line;
	}
	
	public int getColumn() {
		return column;
	}
	
	public int getMaxOutputLineLength() {
		return DEFAULT_MAX_OUTPUT_LINE_LENGTH;
	}

	public int getIndent() {
		return indent;
	}
	
	public void setIndent(int indent) {
		this.indent = indent;
	}
	
	/**
	 * Modifies the indent by the supplied indentChange amount.
	 * @param indentChange The amount by which to add or remove indents.
	 */
	public void modifyIndent(int indentChange) {
		// The check runs before the change, so a rejected call leaves the indent as it was.
		if (indent + indentChange < 0) {
			throw new IllegalArgumentException("modifyIndent cannot change the indent to a number less than 0."); //$NON-NLS-1$
		}
		
		indent += indentChange;
	}
	
	public void increaseIndent() {
		modifyIndent(1);
	}
	
	public void increaseIndent(int indentCount) {
		modifyIndent(indentCount);
	}
	
	public void decreaseIndent() {
		modifyIndent(-1);
	}
	
	public void decreaseIndent(int indentCount) {
		// A negative count increases the indent.
		modifyIndent(-indentCount);
	}
	
	public void open() throws IOException {
		// The output is always encoded as UTF-8. writer stays null until open runs, so every write
		// must come after it.
		this.writer = new BufferedWriter(new OutputStreamWriter(this.outputStream, Charset.forName("UTF-8"))); //$NON-NLS-1$
	}
	
	public void close() throws IOException {
		// Closing the BufferedWriter flushes pending output and also closes the wrapped output
		// stream.
		writer.close();
	}
	
	public void writeCRLF() throws IOException {
		// writeToFile first advances column by 2, and the reset below then clears it. The line
		// ending is always CRLF, whatever the platform.
		writeToFile(CRLF);
		line += 1;
		column = 0;
	}
	
	public void writeString(String string) throws IOException {
		write(string);
	}
	
	public void writeString(String string, String delimiters) throws IOException {
		write(string, delimiters);
	}
	
	public void writeCharacter(char character) throws IOException {
		write(new Character(character).toString());
	}
	
	public void writeInteger(int integer) throws IOException {
		write(new Integer(integer).toString());
	}
	
	public void writeFloat(float value) throws IOException {
	    write(new Float(value).toString());
	}
	
	/**
	 * Writes keyword tokens separated by spaces.
	 * 
	 * @param keywordToken The keyword token to write.
	 * @throws IOException
	 */
	public abstract void writeKeywords(int keywordToken, OIMBuilderSeparator separatorAfterKeywords, Object... arguments) throws IOException;
	
	/**
	 * Writes tokens separated by spaces.
	 * @param keyword The token to write.
	 * @throws IOException 
	 */
	public void writeKeywords(String keyword, Object... arguments) throws IOException {
		writeKeywords(keyword, null, arguments);
	}
	
	public void writeKeywords(String keyword, OIMBuilderSeparator separatorAfterKeywords, Object... arguments) throws IOException {
		// Append the keyword.
		builder.append(keyword);
		
		// If there are additional arguments, append a space and then the arguments separated by spaces.
		for (int i = 0; i < arguments.length; i++) {
			builder.append(' ');
			// A null argument stops generation and reports the argument's index.
			if (arguments[i] == null)
				throw new RuntimeException("Error generating OEF keyword: " + keyword + " argument " + i + " is null"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			builder.append(arguments[i].toString());
		}
		
		// Write all of the keywords.
		write();

		// Write a separator as requested by the caller (if any).
		writeSeparator(separatorAfterKeywords);
	}
	
	public abstract void writeDelimitedString(int keywordToken, String string, OIMBuilderSeparator trailingSeparator) throws IOException;

	public void writeDelimitedString(String keyword, String string, OIMBuilderSeparator trailingSeparator) throws IOException {
		builder.append(keyword);
		builder.append(' ');
		// The keyword is flushed first, so the delimited string is positioned after it on the
		// current line.
		write();
		try {
			writeDelimitedString(string, trailingSeparator);
		} catch (Throwable e) {
			throw new IllegalStateException("Error writing keyword '" + keyword + "'", e);
		}
	}
	
	public abstract void writeDelimitedString(String string, OIMBuilderSeparator trailingSeparator) throws IOException;
	
	public void writeQuotedString(String string) throws IOException {
		writeQuotedString(string, false);
	}

	public void writeQuotedString(String keyword, String string) throws IOException {
		builder.append(keyword);
		builder.append(' ');
		// The keyword and the quoted string are written separately, so a line break can fall
		// between them.
		write();
		writeQuotedString(string, false);
	}
	
	public void writeQuotedString(String keyword, String string, OIMBuilderSeparator trailingSeparator) throws IOException {
		writeQuotedString(keyword, string);
		writeSeparator(trailingSeparator);
	}
	
	public void writeQuotedString(int literalKeyword, String string, OIMBuilderSeparator trailingSeparator) throws IOException {
		writeQuotedString(getTokenText(literalKeyword), string, trailingSeparator);
	}
	
	public void writeEnumerator(Enumerator enumerator) throws IOException {
		write(enumerator.getLiteral());
	}
	
	public void writeColon() throws IOException {
		write(":");
	}
	
	public void writeComma() throws IOException {
		write(",");
	}
	
	public void writePipe() throws IOException {
	    write("|");
	}
	
	public void writeSpace() throws IOException {
		write(" ");
	}
	
	public void writeLeftParen() throws IOException {
		write("(");
	}
	
	public void writeRightParen() throws IOException {
		write(")");
	}
	
	public void writeSemi() throws IOException {
		write(";");
	}
	
	public void writeCommaSpace() throws IOException {
		write(", ");
	}
	
	public boolean isStringQuoted(String string) {
		if (string == null) {
			throw new IllegalArgumentException("Argument string cannot be null."); //$NON-NLS-1$
		}
		// A string of length 0 or 1 cannot hold an opening and a closing quote.
		if (string.length() < 2) return false;
		
		// See if the string is surrounded by either single or double quotes.
		char firstCharacter = string.charAt(0);
		char lastCharacter = string.charAt(string.length() - 1);
		// The first and last characters must be the same kind of quote, so 'abc" is not treated as
		// quoted. Quotes inside the string are not examined.
		if (((firstCharacter != '\"') && (firstCharacter != '\'')) || (firstCharacter != lastCharacter))
			return false;		
		
		return true;
	}
	
	public boolean canQuotedStringFitOnLine(String string) {
		return canStringFitOnLineInternal(null, string, true);
	}
	
	public boolean canQuotedStringFitOnLine(StringBuilder builder, String string) {
		return canStringFitOnLineInternal(builder, string, true);
	}
	
	public boolean canStringFitOnLine(String string) {
		return canStringFitOnLineInternal(null, string, false);		
	}
	
	public boolean canStringFitOnLine(StringBuilder builder, String string) {
		return canStringFitOnLineInternal(builder, string, false);
	}
	
	/**
	 * Splits a multi-line string into multiple strings each able to fit into
	 * the maximum line length available for the current line plus a line feed.
	 * 
	 * @param string The string to split.
	 * @param includeQuotes A flag that indicates whether quotes are wrapped
	 *        around the string.  This is to prevent having to copy the string
	 *        again to wrap the quotes around the string.
	 * @return the array of strings split from the supplied string.
	 */
	public String[] splitMultiLineString(String string, boolean includeQuotes) {
		// When quotes are included, one character per side is reserved. Example: at column 10 with
		// the default 85, the first segment holds 73 characters.
		return splitMultiLineString(string, getMaxOutputLineLength(), column, includeQuotes ? 1 : 0);
	}
	
	public void writeEquals() throws IOException {
		write("=");
	}
	
	public void writeSeparator(OIMBuilderSeparator separator) throws IOException {
		// A null separator writes nothing.
		if (separator != null) {
			switch (separator) {
			case SPACE:
				writeSpace();
				break;
			case NEWLINE:
				writeCRLF();
				break;
			}
		}
	}
	
	protected abstract String getTokenText(int literalKeyword);
	
	/**
	 * <p>Splits multi-line strings to fit them on a line based on the
	 * supplied line length.
	 *
	 * <p>This method is very sensitive to whether or not the input string is
	 * quoted.  If the string is quoted, the lineLength and
	 * startPositionInFirstLine must take into consideration the space needed
	 * for quotes.  <b>It is up to the caller to take that into consideration</b>
	 * and the safest way to do that is to specify the lineDelimiterSize
	 * accordingly.
	 * 
	 * @param string The string to split.
	 * @param lineLength The length of the line.
	 * @param startPositionInFirstLine The starting position in the first line.
	 * @param lineDelimiterSize The size of the delimiter of the string that will
	 *        be added to either side of the lines of the output strings.
	 * @return The array of strings split from the supplied string.
	 */
	protected String[] splitMultiLineString(String string, int lineLength, int startPositionInFirstLine, int lineDelimiterSize) {
		if (string == null) throw new IllegalArgumentException("Parameter 'string' cannot be null.");
		if (lineLength < 1) throw new IllegalArgumentException("Parameter 'lineLength' cannot be less than 1.");
		if (startPositionInFirstLine < 0) throw new IllegalArgumentException("Parameter 'startPositionInFirstLine' cannot be less than 0.");
		if (lineDelimiterSize < 0) throw new IllegalArgumentException("Parameter 'lineDelimiterSize' cannot be less than 0.");
		
		// Make sure the line length is sufficient to account for the delimiter.
		if (lineLength <= lineDelimiterSize * 2) throw new IllegalArgumentException("Parameter 'lineLength' is too small for 'lineDelimiterSize'.");
		
		// Deduct the delimiter size
		lineLength -= (lineDelimiterSize * 2);
		
		ArrayList<String> segments = new ArrayList<String>();
		// Example: line length 85 and delimiter size 1 leave 83 usable characters. At start column
		// 10, a 200 character string splits into segments of 73, 83 and 44.
		int spaceRemainingOnLine = lineLength - startPositionInFirstLine;
		
		if (spaceRemainingOnLine <= string.length()) {
			// Use the space on the first line for the first segment.
			segments.add(string.substring(0,spaceRemainingOnLine));
		
			// Create segments from the remainder of the string based on the max line length.
			int startSegmentPosition = spaceRemainingOnLine;
			// The comparison is strict, so a remainder of exactly lineLength characters is added
			// by the last-segment step instead of this loop. The result is the same.
			while (startSegmentPosition + lineLength < string.length()) {
				segments.add(string.substring(startSegmentPosition,startSegmentPosition+lineLength));
				startSegmentPosition += lineLength;
			}
			
			// Write the rest of the string to the last segment.
			if (startSegmentPosition < string.length()) {
				segments.add(string.substring(startSegmentPosition,string.length()));
			}		
		}
		else {
			// The input string is shorter than the remaining space on the current line.
			segments.add(string);
		}
		
		return segments.toArray(new String[0]);
	}
	
	/**
	 * Writes the supplied string to a file and increments the column.
	 * @param string The string to write to the file.
	 */
	protected void writeToFile(String string) throws IOException {
		writer.write(string);
		// Column advances by getLineLength, which subclasses may override. All of the wrapping
		// decisions rely on it.
		column += getLineLength(string);
	}
	
	protected void processDelimitedStringToken(StringBuilder builder, String token, boolean embedNewLine) throws IOException
	{
		if (embedNewLine)
		{
			// This builder is the parameter, not the field. Its text is ended with a carriage
			// return, written quoted without an indent, and then cleared for the next line.
			builder.append(CARRIAGE_RETURN);
			writeQuotedString(builder.toString(), false);
			writeCRLF();
			builder.setLength(0);
		}
		else builder.append(token);
	}
	
	protected void writeQuotedString(String string, boolean indentIfNeeded) throws IOException
	{
		builder.append(createQuotedString(string));
		// Passing false means no indent is written, even at column 0.
		write(indentIfNeeded);
	}
	
	protected void write(String string) throws IOException {
		write(string, true);
	}
	
	/**
	 * Creates a quoted string from the given string.
	 * <p/>
	 * The preferred quote character is chosen by
	 * {@link #isSingleQuotePreferred()}. If the string embeds the
	 * preferred quote character but not the alternate one, the
	 * alternate quote character is used. If the string embeds both,
	 * the preferred quote character is used and every embedded
	 * preferred quote character is doubled.
	 * 
	 * @param string The string to quote.
	 * @return A quoted string.
	 */
	protected String createQuotedString(String string) {
		// Pick the preferred quote character.
		char preferredQuoteCharacter = isSingleQuotePreferred() ? '\'' : '\"'; 
		
		// Set the alternate quote character.
		char alternateQuoteCharacter = 0;
		// The preferred character can only be a single or double quote, so the default case is
		// never reached.
		switch (preferredQuoteCharacter) {
			case '\"': alternateQuoteCharacter = '\''; break;
			case '\'': alternateQuoteCharacter = '\"'; break;
			default: throw new IllegalArgumentException("Parameter 'preferredQuoteCharacter' must be a single quote (\') or a double quote (\""); //$NON-NLS-1$
		}
	
		// See which quote characters are contained in the string.
		boolean hasPreferredQuoteCharacter = (string.indexOf(preferredQuoteCharacter) != -1);
		boolean hasAlternateQuoteCharacter = (string.indexOf(alternateQuoteCharacter) != -1);
		
		// We'll try to use the preferred first, but only if we don't have
		// that type embedded in the string.
		char quote = preferredQuoteCharacter;
		
		// Attempt to use the non-preferred quote if there's nothing in the string
		// to cause us trouble with embedding.
		if ((hasPreferredQuoteCharacter) && !hasAlternateQuoteCharacter) quote = alternateQuoteCharacter;
		
		if (hasPreferredQuoteCharacter && hasAlternateQuoteCharacter) {
			// Both quote types are embedded - double every embedded preferred quote.
			String embeddedQuote = new StringBuilder().append(preferredQuoteCharacter).toString();
			String escapedQuote = new StringBuilder(embeddedQuote).append(embeddedQuote).toString(); // Double the quote.
			// replaceAll treats its pattern as a regex. Single and double quotes are not regex
			// metacharacters, so they match literally. Example with single quotes preferred: it's
			// "x" becomes 'it''s "x"'.
			string = string.replaceAll(embeddedQuote, escapedQuote);
		}
		
		// Wrap the string in the chosen quote and return it.
		return new StringBuilder(String.valueOf(quote)).append(string).append(quote).toString();
	}
	
	/**
	 * Returns true if single quotes (the ') is preferred
	 * or false if double quotes (") is preferred.
	 * <p/>
	 * <p/>By default, true is returned - which causes
	 * single quotes to be used when possible. This method
	 * may be overridden to produce a different behavior.
	 * 
	 * @return true if single quotes (the ') is preferred
	 * or false if double quotes (") is preferred.
	 */
	protected boolean isSingleQuotePreferred() {
		return true;
	}
	
	protected void write(String string, String delimiters) throws IOException {		
		// Check to see if the string contains any instances of the supplied delimiters.
		for (int i = 0; i < delimiters.length(); i++) {
			// If the string contains any one of the delimiter characters, it is written quoted and
			// indented. Empty delimiters never cause quoting.
			if (string.contains(delimiters.substring(i,i+1))) {
				// The string contains the delimiter - so quote it and return.
				writeQuotedString(string, true);
				return;
			}
		}

		write(string, true);
	}
	
	protected void write(String string, boolean indentIfNeeded) throws IOException {
		// Get the indent string (only used if indentIfNeeded is true).
		String indentString = (indentIfNeeded ? getIndentString(this.indent) : ""); //$NON-NLS-1$

		// Prepend the indent if we are starting at column 0.
		String output = string;
		// The indent is added only at column 0, and it counts toward the fit check below.
		if (column == 0) output = indentString + output; // prepend the indent if we are at the start of the line.
		
		// Make sure the line length will fit in the current line.
		int outputLineLength = getLineLength(output);
		if (outputLineLength + column <= getMaxOutputLineLength()) {
			writeToFile(output);
		}
		else {
			// This checks string, not output, so an indent prefix does not hide the surrounding
			// quotes. An unquoted string is reflowed on whitespace, while a quoted string is kept
			// intact or hard-split.
			if (!isStringQuoted(string)) {
				// The string is not quoted - meaning we can split it on whitespace.
				// Tokenize and reflow the string.
				StringTokenizer tokenizer = new StringTokenizer(string, DELIMITERS, true);
				while (tokenizer.hasMoreTokens()) {
					// Get the next token from the tokenizer.
					String token = tokenizer.nextToken();
					
					// Make sure the token isn't larger than the maximum line length of the
					// buffer, which we can't do anything about.
					if (token.length() > getMaxOutputLineLength()) {
						throw new IOException(String.format("Token %s is larger than the maximum line length.", token)); //$NON-NLS-1$
					}
		
					// Make sure the token isn't larger than the maximum line length of the
					// buffer when taking the indent string into account.
					if (column == 0 && token.length() + indentString.length() > getMaxOutputLineLength()) {
						throw new IOException(String.format("Token %s plus an indent of %d is larger than the maximum line length.", token, indent)); //$NON-NLS-1$
					}
					
					// See if the token is a delimiter, and see if the token is a line feed.
					boolean isTokenDelimiter = (DELIMITERS.contains(token));
					boolean isTokenLineFeed = (token.charAt(0) == LINEFEED);
					
					// See if we need to start a new line.
					boolean startNewLine = (isTokenLineFeed || token.length() + column > getMaxOutputLineLength());
					
					if (startNewLine) {
						// Write a NL.
						writeCRLF();
						
						// Check to see if we needed to start a new line because of the delimiter.
						// We want to skip the token in that case.
						if (isTokenLineFeed) continue;
					}
					
					// If we are at the start of the line.
					if (column == 0) {
						// Don't bother writing the token if it is a delimiter (don't want to start a line with white space).
						if (!isTokenDelimiter) {
							// If needed, write the indent and the token.
							writeToFile(indentString);
							writeToFile(token);
						}
					}
					else {		// We are in the middle of a line - continue writing.
						writeToFile(token);
					}
				}
			}
			else {
				// The string exceeds the maximum line length - write out the output
				// split by line delimiter size.
				if (outputLineLength > getMaxOutputLineLength()) {
					// Quotes are already inside output, so the delimiter size passed is 0. Only
					// the first segment is sized by the current column; every later segment starts
					// after a CRLF.
					String[] segments = splitMultiLineString(output, false);
					for (int i = 0; i < segments.length - 1; i++) {
						writeToFile(segments[i]);
						writeCRLF();
					}
					writeToFile(segments[segments.length-1]);
				}
				else {
					// Write a new line and the string.
					writeCRLF();
					// Reaching here means column was non-zero, so output carries no indent prefix
					// and the moved string starts unindented.
					writeToFile(output);
				}
			}
		}
	}
	
	protected int getLineLength(String string) {		
		return string.length();
	}
	
	private boolean canStringFitOnLineInternal(StringBuilder builder, String string, boolean includeSpaceForQuotes) {
		if (string == null) {
			throw new IllegalArgumentException("Argument string cannot be null."); //$NON-NLS-1$
		}
		
		int outputLength = column + getLineLength(string);
		
		if (includeSpaceForQuotes) {
			// This reserves room for the two quote characters. Example: at column 80, a three
			// character string quoted ends at 85 and still fits.
			outputLength += 2;
		}
		
		// Text still pending in the given buffer counts toward the line before this string.
		if (builder != null) {
			outputLength += getLineLength(builder.toString());
		}
		
		if (outputLength <= getMaxOutputLineLength()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private void write() throws IOException {
		write(true);
	}
	
	private void write(boolean indentIfNeeded) throws IOException {
		// Check for an empty buffer and return if needed.
		if (builder.length() == 0) return;
		
		write(builder.toString(), indentIfNeeded);
		builder.setLength(0);		
	}		
}
