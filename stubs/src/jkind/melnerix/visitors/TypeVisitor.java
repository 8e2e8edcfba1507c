/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix.visitors;

import jkind.melnerix.EnumType;
import jkind.melnerix.NamedType;
import jkind.melnerix.SubrangeIntType;
import jkind.melnerix.TupleType;

public interface TypeVisitor<T> {
	T visit(NamedType type);

	T visit(SubrangeIntType type);

	T visit(EnumType type);

	T visit(TupleType type);
}
