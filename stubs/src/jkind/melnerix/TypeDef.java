/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

/** type T = enum { a, b }; */
public class TypeDef {
	public final EnumType type;

	public TypeDef(EnumType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "type " + type.id + " = enum {" + String.join(", ", type.values) + "};";
	}
}
