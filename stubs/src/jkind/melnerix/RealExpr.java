/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.math.BigDecimal;

import jkind.melnerix.visitors.ExprVisitor;

public class RealExpr extends Expr {
	public final BigDecimal value;

	public RealExpr(BigDecimal value) {
		this.value = value;
	}

	@Override
	public String toString() {
		String text = value.toPlainString();
		return text.contains(".") ? text : text + ".0";
	}

	@Override
	public <T> T accept(ExprVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
