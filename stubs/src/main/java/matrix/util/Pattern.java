// Stand-in for the host platform: Pattern, a comma-separated list of names or globs.
package matrix.util;

public class Pattern {
	private String pattern;

	public Pattern(String pattern) { this.pattern = pattern == null ? "" : pattern; }

	public void addPattern(String p) { pattern = pattern.isEmpty() ? p : pattern + "," + p; }

	public String getPattern() { return pattern; }

	@Override
	public String toString() { return pattern; }
}
