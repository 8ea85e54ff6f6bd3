package com.ibm.nex.builder.oim;

/**
 * This quote rule quotes the input string if it contains lower case
 * characters.
 */
public class LowerCaseQuoteRule implements QuoteRule {

	public boolean isQuoteRequired(String string) {
		for (int i = 0; i < string.length(); i++) {
			if (Character.isLowerCase(string.charAt(i))) {
				return true;
			}
		}
		return false;
	}

}
