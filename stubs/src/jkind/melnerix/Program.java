/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.util.List;

public class Program {
	public final List<TypeDef> types;
	public final List<Constant> constants;
	public final List<Node> nodes;
	/** The node whose body is marked --%MAIN, or null. */
	public final String main;

	public Program(List<TypeDef> types, List<Constant> constants, List<Node> nodes, String main) {
		this.types = types;
		this.constants = constants;
		this.nodes = nodes;
		this.main = main;
	}
}
