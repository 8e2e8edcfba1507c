/*
 * Factors repeated subexpressions out of a node's single-output equations into new local variables
 * named CommonExpr_ followed by a number, keeping only those used more than cseLevel times.
 * transform first lets CSEVisitor replace every binary, unary, cast, if-then-else, node-call and
 * tuple subexpression with a variable through getCommonExprVar, and adds one defining equation per
 * variable. It then alternates hasRedundancy, which recounts uses into commonExprCount, with
 * RollBackCommonExprVisitor passes that inline low-use variables, and finally adds the surviving
 * variables as locals.
 */
package transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jkind.melnerix.BinaryExpr;
import jkind.melnerix.CastExpr;
import jkind.melnerix.Equation;
import jkind.melnerix.Expr;
import jkind.melnerix.IdExpr;
import jkind.melnerix.IfThenElseExpr;
import jkind.melnerix.NodeCallExpr;
import jkind.melnerix.TupleExpr;
import jkind.melnerix.Type;
import jkind.melnerix.UnaryExpr;

import melnerix.MelnerixNode;

import main.MelnerixMain;

import utils.LustreException;

/**
 * @Description Common expression replacement for Melnerix nodes.
 */
public class MelnerixProgramCSE {
	private MelnerixNode node;

	/**
	 * Threshold for inlining: a variable used at most this many times is rolled back. With 0,
	 * every counted variable has at least one use, so each rebuilt subexpression keeps its
	 * variable.
	 */
	private int cseLevel;
	
	/**
	 * Both maps hold the same CommonExpr objects, one keyed by the expression's text and one by
	 * the variable name; only getCommonExprVar adds to them.
	 */
	private Map<String, CommonExpr> commonExprByExpr;
	private Map<String, CommonExpr> commonExprById;
	
	/**
	 * Recomputed by hasRedundancy on each call. A variable with no uses has no entry, and
	 * transform reads a missing entry as a signal to drop that variable's equation.
	 */
	private Map<String, Integer> commonExprCount;
	
	public static void process(MelnerixNode node, int cseLevel) throws LustreException {
		MelnerixProgramCSE output = new MelnerixProgramCSE(node, cseLevel);
		MelnerixMain.log("Expressions (used > " + cseLevel + ") times are replaced.\n");
		output.transform();
	}
	
	private MelnerixProgramCSE(MelnerixNode node, int cseLevel) {
		this.node = node;
		this.cseLevel = cseLevel;
		
		commonExprByExpr = new HashMap<>();
		commonExprById = new HashMap<>();
		
		commonExprCount = new HashMap<>();
	}
	
	/**
	 * @Description Replace common expression and variables with introduced expression.
	 */
	private void transform() throws LustreException {
		// The copy lets the loop see the original equations even after the node is cleared. If a
		// later step throws, the node keeps only the equations re-added so far.
		List<Equation> equations = new ArrayList<>();
		equations.addAll(node.getEquations());
		node.clearEquations();
		
		List<Equation> currentEquations = new ArrayList<>();
		
		for (Equation equation : equations) {
			// Multi-output equations go back unchanged; the later loops read lhs.get(0) and so
			// handle single targets only.
			if (equation.lhs.size() > 1) {
				node.addEquation(equation);
			}
			else {
				Expr expr = equation.expr.accept(new CSEVisitor());
				if (expr == null) {
					throw new LustreException("Null expression: " + equation.expr);
				}
				else {
					currentEquations.add(new Equation(equation.lhs, expr));
				}
			}
		}
		
		// Defining equations are appended in HashMap key order, which is unspecified.
		for (String id : commonExprById.keySet()) {
			currentEquations.add(new Equation(new IdExpr(id), commonExprById.get(id).expr));
		}
		equations.clear();
		equations.addAll(currentEquations);
		currentEquations.clear();
		
		// A pass inlines a stored definition without revisiting it, and that definition may itself
		// hold low-use variables. So uses are recounted and passes repeat until every remaining
		// count exceeds cseLevel.
		while (hasRedundancy(equations)) {
			for (Equation equation : equations) {
				String id = equation.lhs.get(0).id;
				
				Expr expr = equation.expr.accept(new RollBackCommonExprVisitor());
				if (expr == null) {
					throw new LustreException("Null expression: " + equation.expr);
				}
				else {
					if (id.startsWith("CommonExpr_")) {
						// A definition with no remaining uses is dropped. For a kept one, the
						// stored expression is updated so that later inlining copies the
						// rolled-back form.
						if (commonExprCount.get(id) == null) {
							continue;
						}
						else {
							commonExprById.get(id).expr = expr;
						}
					}
					
					currentEquations.add(new Equation(equation.lhs.get(0), expr));
				}
			}
			
			equations.clear();
			equations.addAll(currentEquations);
			currentEquations.clear();
		}
		
		for (Equation equation : equations) {
			String id = equation.lhs.get(0).id;
			
			// Only surviving introduced variables become locals, using the type recorded in their
			// CommonExpr.
			if (id.startsWith("CommonExpr_")) {
				if (commonExprCount.get(id) == null) {
					continue;
				}
				else {
					node.addLocalVar(id, commonExprById.get(id).type);
				}
			}
			
			node.addEquation(equation);
		}
	}
	
	/**
	 * @Description Get the introduced expression variable for a Melnerix expression.
	 */
	private Expr getCommonExprVar(Expr expr) throws LustreException {
		// Lookup is by text, and children were already replaced, so a+b inside two larger
		// expressions maps to one name. Names are numbered by map size, giving CommonExpr_0,
		// CommonExpr_1 and so on in order of first appearance.
		String exprStr = expr.toString();
		
		if (commonExprByExpr.get(exprStr) == null) {
			String commonExprVar = "CommonExpr_" + commonExprByExpr.size();
			CommonExpr commonExpr = new CommonExpr(expr, commonExprVar);
			
			commonExprByExpr.put(exprStr, commonExpr);
			commonExprById.put(commonExprVar, commonExpr);
		}
		
		CommonExpr result = commonExprByExpr.get(exprStr);
		return new IdExpr(result.commonExprVar);
	}
	
	/**
	 * @Description Check if there are still introduced expressions that are
	 * used at most cseLevel times.
	 *
	 * Such expressions still have to be rolled back; once every remaining one
	 * is used more often, stop replacement.
	 */
	private boolean hasRedundancy(List<Equation> equations) {
		// Example with cseLevel 1: x = (a+b)*c and y = (a+b)+d become x = CommonExpr_1 and y =
		// CommonExpr_2, with CommonExpr_1 = CommonExpr_0*c and CommonExpr_2 = CommonExpr_0+d.
		// CommonExpr_1 and CommonExpr_2 are used once, so a pass inlines them. After that,
		// CommonExpr_0 is used several times and the other two are unused, which ends the loop.
		commonExprCount.clear();

		for (Equation equation : equations) {
			List<String> use = equation.expr.accept(new CommonExprCountVisitor());
			for (String variable : use) {
				if (commonExprCount.get(variable) == null) {
					commonExprCount.put(variable, 1);
				}
				else {
					commonExprCount.put(variable, commonExprCount.get(variable) + 1);
				}
			}
		}
		
		MelnerixMain.log("CSE Size: " + commonExprCount.size() + "\n");
		
		for (int count : commonExprCount.values()) {
			if (count <= cseLevel) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The type is computed from the node when the entry is built and is also recorded on the node
	 * under the new name. expr is the only field changed afterwards, during rollback.
	 */
	class CommonExpr {
		Expr expr;
		
		String commonExprVar;
		
		Type type;
		
		public CommonExpr(Expr expr, String commonExprVar) throws LustreException {
			this.expr = expr;
			this.commonExprVar = commonExprVar;
			
			type = node.getExprType(expr);
			node.addVarType(commonExprVar, type);
		}
	}
	
	/**
	 * @Description The inner visitor that analyzes each Melnerix expression in the node 
	 * to replace the common expressions.
	 * 
	 * Binary, if-then-else, node call, unary, cast and tuple expressions are considered.
	 */
	class CSEVisitor extends ExprTransformationVisitor {
		/**
		 * Every rebuilt composite is swapped for a variable, not only repeated ones, and rollback
		 * later removes those used too rarely. A LustreException from typing becomes null, which
		 * transform reports as a null expression.
		 */
		@Override
		public Expr visit(BinaryExpr expr) {
			Expr leftExpr = expr.left.accept(this);
			Expr rightExpr = expr.right.accept(this);
			
			if (leftExpr == null || rightExpr == null) {
				return null;
			}
			else {
				Expr newExpr = new BinaryExpr(leftExpr, expr.op, rightExpr);
				
				try {
					return getCommonExprVar(newExpr);
				} catch (LustreException e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		@Override
		public Expr visit(IfThenElseExpr expr) {
			Expr condExpr = expr.cond.accept(this);
			Expr thenExpr = expr.thenExpr.accept(this);
			Expr elseExpr = expr.elseExpr.accept(this);
			
			if (condExpr == null || thenExpr == null || elseExpr == null) {
				return null;
			}
			else {
				Expr newExpr = new IfThenElseExpr(condExpr, thenExpr, elseExpr);
			
				try {
					return getCommonExprVar(newExpr);
				} catch (LustreException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		
		@Override
		public Expr visit(NodeCallExpr expr) {
			List<Expr> argExprs = new ArrayList<>();
			for (Expr arg : expr.args) {
				Expr argExpr = arg.accept(this);
				
				if (argExpr == null) {
					return null;
				}
				else {
					argExprs.add(argExpr);
				}
			}
			
			Expr newExpr = new NodeCallExpr(expr.node, argExprs);
			
			try {
				return getCommonExprVar(newExpr);
			} catch (LustreException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		public Expr visit(UnaryExpr expr) {
			Expr ueExpr = expr.expr.accept(this);
			
			if (ueExpr == null) {
				return null;
			}
			else {
				Expr newExpr = new UnaryExpr(expr.op, ueExpr);
			
				try {
					return getCommonExprVar(newExpr);
				} catch (LustreException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		
		@Override
		public Expr visit(CastExpr expr) {
			Expr castExpr = expr.expr.accept(this);
			
			if (castExpr == null) {
				return null;
			}
			else {
				Expr newExpr = new CastExpr(expr.type, castExpr);
			
				try {
					return getCommonExprVar(newExpr);
				} catch (LustreException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		
		@Override
		public Expr visit(TupleExpr expr) {
			List<Expr> elemExprs = new ArrayList<>();
			for (Expr elem : expr.elements) {
				Expr elemExpr = elem.accept(this);
				
				if (elemExpr == null) {
					return null;
				}
				else {
					elemExprs.add(elemExpr);
				}
			}
			
			Expr newExpr = new TupleExpr(elemExprs);
			
			try {
				return getCommonExprVar(newExpr);
			} catch (LustreException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @Description Collect the uses of introduced expression variables.
	 */
	class CommonExprCountVisitor extends VariableUseVisitor {
		/**
		 * Only names with the CommonExpr_ prefix are reported, so ordinary variables never enter
		 * commonExprCount.
		 */
		@Override
		public List<String> visit(IdExpr expr) {
			List<String> usedVars = new ArrayList<>();
			
			if (expr.id.startsWith("CommonExpr_")) {
				usedVars.add(expr.id);
			}
			
			return usedVars;
		}
	}
	
	/**
	 * @Description If an expression is not used frequently, replace the expression with 
	 * its definition.
	 */
	class RollBackCommonExprVisitor extends ExprTransformationVisitor {
		/**
		 * Inlines the stored definition of a variable used at most cseLevel times. Names with no
		 * count, whether ordinary or unused, are kept as they are.
		 */
		@Override
		public Expr visit(IdExpr expr) {
			String id = expr.toString();
			
			if (commonExprCount.get(id) != null && 
					commonExprCount.get(id) <= cseLevel) {
				return commonExprById.get(id).expr;
			}
			else {
				return expr;
			}
		}
	}
}
