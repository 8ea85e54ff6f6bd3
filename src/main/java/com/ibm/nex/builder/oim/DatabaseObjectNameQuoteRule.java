package com.ibm.nex.builder.oim;

/**
 * This quote rule quotes the input string if it contains lower case
 * characters or any of the SQL special characters.
 * 
 * 
 */
public class DatabaseObjectNameQuoteRule extends CompositeQuoteRule {

	public static final String COPYRIGHT = "\ufffd Copyright Acme Ltd. 2018 " +
			" \ufffd Copyright Globex\ufffd Ltd. 2018";
	/**
	 * The SQL special characters that require a name to be quoted.
	 */
	private static final String SQL_SPECIAL_CHARACTERS = "\"/\\[]";

	/**
	 * Constructs a new quote rule.
	 */
	public DatabaseObjectNameQuoteRule() {
		// As the class comment states, a name is quoted if it has any lower case character or any
		// of the listed SQL characters.
		addRule(new LowerCaseQuoteRule());
		addRule(new CharacterListQuoteRule(SQL_SPECIAL_CHARACTERS));
	}

}
