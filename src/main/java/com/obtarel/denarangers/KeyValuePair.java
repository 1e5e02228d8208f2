/*
 * Mutable pair of strings that EventReporter copies, key to value, into its JSON parameter
 * objects.
 */
package com.obtarel.denarangers;

public class KeyValuePair
{
	public String key;
	public String value;
}
