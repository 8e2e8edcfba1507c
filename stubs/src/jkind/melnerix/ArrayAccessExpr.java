/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import jkind.melnerix.visitors.ExprVisitor;

/** Not in the Melnerix subset: no parser builds it. */
public class ArrayAccessExpr extends Expr {
	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
