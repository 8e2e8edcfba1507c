/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import jkind.melnerix.visitors.ExprVisitor;

public class IfThenElseExpr extends Expr {
	public final Expr cond;
	public final Expr thenExpr;
	public final Expr elseExpr;

	public IfThenElseExpr(Expr cond, Expr thenExpr, Expr elseExpr) {
		this.cond = cond;
		this.thenExpr = thenExpr;
		this.elseExpr = elseExpr;
	}

	@Override
	public String toString() {
		return "(if " + cond + " then " + thenExpr + " else " + elseExpr + ")";
	}

	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
