/*
 * Writes a small mapping script to standard output with the builder from this library, as an
 * example of how a caller uses it. A five-entry keyword table turns the int keyword constants into
 * text, and the int-keyword overloads hand that text to the String-keyword overloads. The main
 * method must call open before writing and close at the end. Indent is raised for the body of the
 * statement and lowered again before the closing semicolon.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import com.ibm.nex.builder.oim.DatabaseObjectNameQuoteRule;
import com.ibm.nex.builder.oim.MapAssignmentOperandQuoteRule;
import com.ibm.nex.builder.oim.OIMBuilder;
import com.ibm.nex.builder.oim.OIMBuilderSeparator;
import com.ibm.nex.builder.oim.QuoteRule;

/**
 * An example caller of the library: a small OIMBuilder that takes its
 * keywords from a table of its own and writes a short script to
 * System.out.
 */
public class ExampleScript extends OIMBuilder {

	/**
	 * Each constant is the index of its keyword in TOKENS, so the two must stay in the same order.
	 */
	public static final int CREATE = 0;
	public static final int SOURCE = 1;
	public static final int TARGET = 2;
	public static final int ASSIGN = 3;
	public static final int DESCRIPTION = 4;

	private static final String[] TOKENS = { "CREATE", "SOURCE", "TARGET", "ASSIGN", "DESCRIPTION" };

	public ExampleScript(OutputStream outputStream) {
		super(outputStream);
	}

	@Override
	protected String getTokenText(int literalKeyword) {
		// An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return TOKENS[literalKeyword];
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
		// Each line feed ends the line before it as a quoted line of its own; the last line is
		// quoted as it is.
		StringBuilder line = new StringBuilder();
		// With delimiters returned, "Copies the customers\nto the archive" yields three tokens:
		// the text, "\n" and the text again. Only the "\n" token gets true as its last argument.
		// Tokens are never empty, so charAt(0) is valid.
		StringTokenizer tokenizer = new StringTokenizer(string, "\n", true);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			processDelimitedStringToken(line, token, token.charAt(0) == LINEFEED);
		}
		// Whatever the loop left in line is written quoted, even when it is empty.
		writeQuotedString(line.toString());
		writeSeparator(trailingSeparator);
	}

	/**
	 * Writes a name, quoted only when the supplied rule says so, and ends the line.
	 */
	private void writeName(QuoteRule rule, String name) throws IOException {
		if (rule.isQuoteRequired(name)) {
			writeQuotedString(name);
		}
		else {
			writeString(name);
		}
		// Ending the line here lets the next keyword start on a line of its own.
		writeCRLF();
	}

	public static void main(String[] args) throws IOException {
		QuoteRule nameRule = new DatabaseObjectNameQuoteRule();
		QuoteRule operandRule = new MapAssignmentOperandQuoteRule();
		ExampleScript script = new ExampleScript(System.out);
		// Output only reaches the stream at close, as the test class checks, so close must run for
		// anything to appear.
		script.open();
		script.writeKeywords(CREATE, OIMBuilderSeparator.NEWLINE, "MAP", "ADMIN.CUSTOMER_MAP");
		script.increaseIndent();
		script.writeKeywords(SOURCE, OIMBuilderSeparator.SPACE);
		// The test class shows this rule leaves "SALES.CUSTOMERS" bare but quotes names with lower
		// case, such as "Archive.Customers".
		script.writeName(nameRule, "SALES.CUSTOMERS");
		script.writeKeywords(TARGET, OIMBuilderSeparator.SPACE);
		script.writeName(nameRule, "Archive.Customers");
		script.writeKeywords(ASSIGN, OIMBuilderSeparator.SPACE, "FULL_NAME", "=");
		// This rule quotes text containing a comma or a space, so this operand is quoted while
		// "CITY" below is not.
		script.writeName(operandRule, "FIRST_NAME, LAST_NAME");
		script.writeKeywords(ASSIGN, OIMBuilderSeparator.SPACE, "CITY", "=");
		script.writeName(operandRule, "CITY");
		script.writeString("This line is long enough that the builder reflows it on white space, "
				+ "and each new line keeps the indent of the block it belongs to.");
		script.writeCRLF();
		script.writeDelimitedString(DESCRIPTION, "Copies the customers\nto the archive", OIMBuilderSeparator.NEWLINE);
		script.decreaseIndent();
		script.writeSemi();
		script.writeCRLF();
		// Closing the builder also closes the stream it was given, here System.out.
		script.close();
	}

}
