/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

public enum BinaryOp {
	AND("and"), OR("or"), XOR("xor"), IMPLIES("=>"), ARROW("->"), EQUAL("="), NOTEQUAL("<>"),
	GREATER(">"), LESS("<"), GREATEREQUAL(">="), LESSEQUAL("<="), PLUS("+"), MINUS("-"),
	MULTIPLY("*"), DIVIDE("/"), INT_DIVIDE("div"), MODULUS("mod");

	private final String text;

	private BinaryOp(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
