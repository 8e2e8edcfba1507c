package transformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jkind.melnerix.Equation;
import jkind.melnerix.IdExpr;

import melnerix.MelnerixNode;

import utils.LustreException;

/**
 * @Description Cut a node down to the cone of the given variables: the equations that define them
 * and, transitively, every variable that a kept equation uses. Inputs stay, because callers pass
 * arguments by position.
 */
public class MelnerixProgramSlicing {
	public static void process(MelnerixNode node, List<String> variables) throws LustreException {
		Set<String> cone = new HashSet<>(variables);
		List<Equation> equations = new ArrayList<>(node.getEquations());
		List<Equation> kept = new ArrayList<>();
		
		// Repeats until no equation joins the cone.
		boolean changed = true;
		while (changed) {
			changed = false;
			for (Equation equation : equations) {
				if (!kept.contains(equation) && equation.lhs.stream().anyMatch(id -> cone.contains(id.id))) {
					kept.add(equation);
					for (IdExpr id : equation.lhs) {
						cone.add(id.id);
					}
					cone.addAll(equation.expr.accept(new VariableUseVisitor()));
					changed = true;
				}
			}
		}
		
		node.clearEquations();
		for (Equation equation : equations) {
			if (kept.contains(equation)) {
				node.addEquation(equation);
			}
		}
		for (String local : new ArrayList<>(node.getLocalVars())) {
			if (!cone.contains(local)) {
				node.removeLocalVar(local);
			}
		}
		for (String output : new ArrayList<>(node.getOutputVars())) {
			if (!cone.contains(output)) {
				node.removeOutputVar(output);
			}
		}
		for (String property : new ArrayList<>(node.getProperties())) {
			if (!variables.contains(property)) {
				node.removeProperty(property);
			}
		}
	}
}
