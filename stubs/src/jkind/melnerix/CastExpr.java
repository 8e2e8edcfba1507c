/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import jkind.melnerix.visitors.ExprVisitor;

/** real(e) casts to real; floor(e) casts to int. */
public class CastExpr extends Expr {
	public final Type type;
	public final Expr expr;

	public CastExpr(Type type, Expr expr) {
		this.type = type;
		this.expr = expr;
	}

	@Override
	public String toString() {
		return (type.equals(NamedType.REAL) ? "real(" : "floor(") + expr + ")";
	}

	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
