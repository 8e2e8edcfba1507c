/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.util.List;

import jkind.melnerix.visitors.TypeVisitor;

/** Printed by its name; TypeDef prints the whole definition. */
public class EnumType extends Type {
	public final String id;
	public final List<String> values;

	public EnumType(String id, List<String> values) {
		this.id = id;
		this.values = List.copyOf(values);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EnumType && ((EnumType) obj).id.equals(id)
				&& ((EnumType) obj).values.equals(values);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public <T> T accept(TypeVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
