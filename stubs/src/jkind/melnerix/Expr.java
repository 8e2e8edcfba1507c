/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import jkind.melnerix.visitors.ExprVisitor;

/** An expression; toString prints Melnerix text that the parser reads back. */
public abstract class Expr {
	public abstract <T> T accept(ExprVisitor<T> visitor);
}
