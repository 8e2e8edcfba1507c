/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import jkind.melnerix.visitors.TypeVisitor;

/** bool, int, real, or a type by its name, such as an enum's. */
public class NamedType extends Type {
	public static final NamedType BOOL = new NamedType("bool");
	public static final NamedType INT = new NamedType("int");
	public static final NamedType REAL = new NamedType("real");

	public final String name;

	public NamedType(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NamedType && ((NamedType) obj).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public <T> T accept(TypeVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
