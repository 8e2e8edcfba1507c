/*
 * Rewrites each equation of a node through ExprCleanVisitor, keeping left-hand sides and order. A
 * null result stops the rewrite with a LustreException.
 */
package transformation;

import java.util.ArrayList;
import java.util.List;

import jkind.melnerix.Equation;
import jkind.melnerix.Expr;

import melnerix.MelnerixNode;

import utils.LustreException;

/**
 * @Description Clean up the Melnerix nodes.
 */
public class MelnerixProgramClean {
	private MelnerixNode node;
	
	public static void process(MelnerixNode node) throws LustreException {
		MelnerixProgramClean output = new MelnerixProgramClean(node);
		output.transform();
	}
	
	private MelnerixProgramClean(MelnerixNode node) {
		this.node = node;
	}
	
	/**
	 * @Description Rewrite every equation with ExprCleanVisitor.
	 */
	private void transform() throws LustreException {
		// The copy survives clearEquations. If an equation fails, the node keeps only the
		// equations re-added before it.
		List<Equation> equations = new ArrayList<>();
		equations.addAll(node.getEquations());
		node.clearEquations();
		
		for (Equation equation : equations) {
			Expr expr = equation.expr.accept(new ExprCleanVisitor(node));
			if (expr == null) {
				throw new LustreException("Null expression: " + equation.expr);
			}
			else {
				node.addEquation(new Equation(equation.lhs, expr));
			}
		}
	}
}
