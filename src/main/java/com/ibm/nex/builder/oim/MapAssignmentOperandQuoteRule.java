package com.ibm.nex.builder.oim;

/**
 * This quote rule applies the database object name rules and also
 * quotes the input string if it contains any of the map assignment
 * special characters.
 * 
 * 
 */
public class MapAssignmentOperandQuoteRule extends CompositeQuoteRule {

	public static final String COPYRIGHT = "\ufffd Copyright Acme Ltd. 2018 " +
			" \ufffd Copyright Globex\ufffd Ltd. 2018";
	/**
	 * The map assignment special characters that require an operand to be
	 * quoted, not including those of a database object name.
	 */
	private static final String MAP_ASSIGNMENT_SPECIAL_CHARACTERS = "'\"(),+ ";

	/**
	 * Constructs a new quote rule.
	 */
	public MapAssignmentOperandQuoteRule() {
		// The database object name rules come first. The list below holds only the extra map
		// assignment characters, so both rules are needed.
		addRule(new DatabaseObjectNameQuoteRule());
		addRule(new CharacterListQuoteRule(MAP_ASSIGNMENT_SPECIAL_CHARACTERS));
	}

}
