/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.util.List;

import jkind.melnerix.visitors.ExprVisitor;

public class NodeCallExpr extends Expr {
	public final String node;
	public final List<Expr> args;

	public NodeCallExpr(String node, List<Expr> args) {
		this.node = node;
		this.args = List.copyOf(args);
	}

	@Override
	public String toString() {
		return node + TupleExpr.join(args);
	}

	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
