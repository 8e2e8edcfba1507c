/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.util.List;
import java.util.stream.Collectors;

import jkind.melnerix.visitors.ExprVisitor;

public class TupleExpr extends Expr {
	public final List<Expr> elements;

	public TupleExpr(List<? extends Expr> elements) {
		this.elements = List.copyOf(elements);
	}

	@Override
	public String toString() {
		return join(elements);
	}

	/** Prints the items in parentheses, separated by commas. */
	static String join(List<?> items) {
		return items.stream().map(Object::toString).collect(Collectors.joining(", ", "(", ")"));
	}

	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
