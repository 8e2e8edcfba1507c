/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.util.List;

public class Equation {
	public final List<IdExpr> lhs;
	public final Expr expr;

	public Equation(List<IdExpr> lhs, Expr expr) {
		this.lhs = List.copyOf(lhs);
		this.expr = expr;
	}

	public Equation(IdExpr lhs, Expr expr) {
		this(List.of(lhs), expr);
	}

	/** a, b = e; */
	@Override
	public String toString() {
		String names = TupleExpr.join(lhs);
		return names.substring(1, names.length() - 1) + " = " + expr + ";";
	}
}
