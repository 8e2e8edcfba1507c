/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import jkind.melnerix.visitors.ExprVisitor;

public class BoolExpr extends Expr {
	public final boolean value;

	public BoolExpr(boolean value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return Boolean.toString(value);
	}

	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
