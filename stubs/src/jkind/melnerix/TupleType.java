/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.util.List;

import jkind.melnerix.visitors.TypeVisitor;

public class TupleType extends Type {
	public final List<Type> types;

	public TupleType(List<Type> types) {
		this.types = types;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TupleType && ((TupleType) obj).types.equals(types);
	}

	@Override
	public int hashCode() {
		return types.hashCode();
	}

	@Override
	public String toString() {
		return TupleExpr.join(types);
	}

	@Override
	public <T> T accept(TypeVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
