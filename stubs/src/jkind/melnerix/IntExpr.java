/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.math.BigInteger;

import jkind.melnerix.visitors.ExprVisitor;

/** A non-negative integer literal: the parser reads a minus sign as a UnaryExpr. */
public class IntExpr extends Expr {
	public final BigInteger value;

	public IntExpr(BigInteger value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value.toString();
	}

	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
