/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

public class VarDecl {
	public final String id;
	public final Type type;

	public VarDecl(String id, Type type) {
		this.id = id;
		this.type = type;
	}
}
