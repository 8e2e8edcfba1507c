package transformation;

import java.util.ArrayList;
import java.util.List;

import jkind.melnerix.BinaryExpr;
import jkind.melnerix.BinaryOp;
import jkind.melnerix.BoolExpr;
import jkind.melnerix.Equation;
import jkind.melnerix.Expr;
import jkind.melnerix.IdExpr;
import jkind.melnerix.IfThenElseExpr;
import jkind.melnerix.NamedType;
import jkind.melnerix.TupleExpr;

import melnerix.MelnerixNode;

import utils.LustreException;

/**
 * @Description Make history information explicit.
 */
public class MelnerixProgramHistory {
	private MelnerixNode node;
	
	/**
	 * A single shared identifier object is used in every rewritten equation.
	 */
	private static final IdExpr historyCondition = new IdExpr("history");
	
	public static void process(MelnerixNode node) throws LustreException {
		MelnerixProgramHistory output = new MelnerixProgramHistory(node);
		output.transform();
	}
	
	private MelnerixProgramHistory(MelnerixNode node) {
		this.node = node;
	}
	
	/**
	 * @Description Introduces a local boolean variable "history" defined as
	 * "true -> false". Every equation "X = A" becomes
	 * "X = if history then X_history else A", where X_history is a new local
	 * variable of the same type as X.
	 */
	private void transform() throws LustreException {
		List<Equation> equations = new ArrayList<>();
		equations.addAll(node.getEquations());
		node.clearEquations();
		
		for (Equation equation : equations) {
			List<Expr> history = new ArrayList<>();
			
			for (IdExpr id : equation.lhs) {
				String historyValue = id.id + "_history";
				// Each X_history local takes the type of X. No equation defines it here.
				node.addLocalVar(historyValue, node.getVarType(id.id));
				history.add(new IdExpr(historyValue));
			}
			
			Expr historyExpr = null;
			// A single left-hand variable uses its history id directly; several are grouped in a
			// tuple to match the tuple on the left.
			if (history.size() == 1) {
				historyExpr = history.get(0);
			}
			else {
				historyExpr = new TupleExpr(history);
			}
			
			// "true -> false" holds only at the first step, so X takes X_history then and A
			// afterwards.
			Expr newExpr = new IfThenElseExpr(historyCondition, historyExpr, equation.expr);
			
			node.addEquation(new Equation(equation.lhs, newExpr));
		}
		
		// Added after the loop so the history equation itself is not wrapped.
		node.addLocalVar(historyCondition.id, NamedType.BOOL);
		node.addEquation(
				new Equation(historyCondition, 
						new BinaryExpr(new BoolExpr(true), BinaryOp.ARROW, new BoolExpr(false))));
	}
}
