/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

public class Constant {
	public final String id;
	public final Type type;
	public final Expr expr;

	public Constant(String id, Type type, Expr expr) {
		this.id = id;
		this.type = type;
		this.expr = expr;
	}
}
