/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import jkind.melnerix.visitors.ExprVisitor;

public class BinaryExpr extends Expr {
	public final Expr left;
	public final BinaryOp op;
	public final Expr right;

	public BinaryExpr(Expr left, BinaryOp op, Expr right) {
		this.left = left;
		this.op = op;
		this.right = right;
	}

	@Override
	public String toString() {
		return "(" + left + " " + op + " " + right + ")";
	}

	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
