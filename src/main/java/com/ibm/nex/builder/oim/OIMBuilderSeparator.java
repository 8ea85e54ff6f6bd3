package com.ibm.nex.builder.oim;

/**
 * The separator that an {@link OIMBuilder} writes after a keyword
 * statement or a string: a space, or a new line.
 */
public enum OIMBuilderSeparator {
	SPACE,
	NEWLINE
}
