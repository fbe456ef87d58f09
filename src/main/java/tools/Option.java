/*
 * Holds one command-line flag and the value given after it.
 */
package tools;

final class Option {
	public String name;
	public String value;
	public Option(String n, String v) {
		name=n;
		value=v;
	}
}
