/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.util.List;

public class Node {
	public final String id;
	public final List<VarDecl> inputs;
	public final List<VarDecl> outputs;
	public final List<VarDecl> locals;
	public final List<Equation> equations;
	public final List<String> properties;

	public Node(String id, List<VarDecl> inputs, List<VarDecl> outputs, List<VarDecl> locals,
			List<Equation> equations, List<String> properties) {
		this.id = id;
		this.inputs = inputs;
		this.outputs = outputs;
		this.locals = locals;
		this.equations = equations;
		this.properties = properties;
	}
}
