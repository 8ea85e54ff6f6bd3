package com.ibm.nex.builder.oim;

import java.util.ArrayList;
import java.util.List;

/**
 * This quote rule quotes the input string if any of the rules added
 * to it does.
 */
public class CompositeQuoteRule implements QuoteRule {

	private final List<QuoteRule> rules = new ArrayList<QuoteRule>();

	/**
	 * Adds a rule to this composite.
	 * @param rule The rule to add.
	 */
	public void addRule(QuoteRule rule) {
		rules.add(rule);
	}

	public boolean isQuoteRequired(String string) {
		for (QuoteRule rule : rules) {
			if (rule.isQuoteRequired(string)) {
				return true;
			}
		}
		return false;
	}

}
