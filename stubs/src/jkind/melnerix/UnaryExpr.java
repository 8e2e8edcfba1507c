/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import jkind.melnerix.visitors.ExprVisitor;

public class UnaryExpr extends Expr {
	public final UnaryOp op;
	public final Expr expr;

	public UnaryExpr(UnaryOp op, Expr expr) {
		this.op = op;
		this.expr = expr;
	}

	@Override
	public String toString() {
		return "(" + op + " " + expr + ")";
	}

	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
