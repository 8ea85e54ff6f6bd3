package com.ibm.nex.builder.oim;

/**
 * A quote rule decides whether the input string must be quoted.
 */
public interface QuoteRule {

	/**
	 * Tells whether the supplied string must be quoted.
	 * @param string The string to check.
	 * @return true if the string must be quoted.
	 */
	boolean isQuoteRequired(String string);

}
