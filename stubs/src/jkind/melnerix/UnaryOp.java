/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

public enum UnaryOp {
	NOT("not"), NEGATIVE("-"), PRE("pre");

	private final String text;

	private UnaryOp(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
