package com.ibm.nex.builder.oim;

/**
 * This quote rule quotes the input string if it contains any of the
 * characters in its list.
 */
public class CharacterListQuoteRule implements QuoteRule {

	private final String characters;

	/**
	 * Constructs a new quote rule.
	 * @param characters The characters that require the string to be quoted.
	 */
	public CharacterListQuoteRule(String characters) {
		this.characters = characters;
	}

	public boolean isQuoteRequired(String string) {
		for (int i = 0; i < characters.length(); i++) {
			if (string.indexOf(characters.charAt(i)) != -1) {
				return true;
			}
		}
		return false;
	}

}
