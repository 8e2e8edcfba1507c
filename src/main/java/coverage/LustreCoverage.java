package coverage;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import jkind.melnerix.BinaryExpr;
import jkind.melnerix.BinaryOp;
import jkind.melnerix.Equation;
import jkind.melnerix.Expr;
import jkind.melnerix.IdExpr;
import jkind.melnerix.IfThenElseExpr;
import jkind.melnerix.NamedType;
import jkind.melnerix.UnaryExpr;
import jkind.melnerix.UnaryOp;

import melnerix.MelnerixNode;

import transformation.ExprTransformationVisitor;

import utils.LustreException;

/**
 * Adds test obligations of a coverage criterion to a node. Each obligation becomes a bool local,
 * its equation and a property naming it. The property is a trap: it is false exactly at a step
 * where the obligation is met.
 * 
 * A decision is an expression whose top operator is a Boolean one (not, and, or, xor, =>) and that
 * is no operand of a Boolean operator, or the condition of an if-then-else. Its conditions are its
 * largest subexpressions whose top operator is not Boolean.
 */
public class LustreCoverage {
	private static final EnumSet<BinaryOp> BOOLEAN_OPS = 
			EnumSet.of(BinaryOp.AND, BinaryOp.OR, BinaryOp.XOR, BinaryOp.IMPLIES);
	
	private Coverage coverage;
	private List<Polarity> polarities;
	
	public LustreCoverage(Coverage coverage, Polarity polarity) {
		this.coverage = coverage;
		if (polarity == Polarity.ALL) {
			polarities = List.of(Polarity.TRUE, Polarity.FALSE);
		}
		else {
			polarities = List.of(polarity);
		}
	}
	
	/**
	 * Adds the obligations for every decision in the right-hand sides of the equations that the node
	 * holds when called.
	 * 
	 * Names are the coverage's prefix, a counter and the polarity, e.g. mcdc_0_TRUE; a counter value
	 * is skipped while one of its names is already known to the node.
	 */
	public void generate(MelnerixNode node) throws LustreException {
		DecisionVisitor visitor = new DecisionVisitor();
		for (Equation equation : new ArrayList<>(node.getEquations())) {
			equation.expr.accept(visitor);
		}
		
		String prefix = coverage.name().toLowerCase() + "_";
		int counter = 0;
		for (Expr decision : visitor.decisions) {
			List<Expr> items = new ArrayList<>();
			List<Expr> masks = new ArrayList<>();
			if (coverage == Coverage.BRANCH) {
				items.add(decision);
				masks.add(null);
			}
			else {
				conditions(decision, null, items, masks);
			}
			
			for (int i = 0; i < items.size(); i++) {
				// Only MC/DC uses the masking conjunction.
				Expr mask = coverage == Coverage.MCDC ? masks.get(i) : null;
				while (isKnown(node, prefix + counter)) {
					counter++;
				}
				for (Polarity polarity : polarities) {
					Expr obligation;
					if (polarity == Polarity.TRUE) {
						obligation = not(and(items.get(i), mask));
					}
					else if (coverage == Coverage.MCDC) {
						obligation = not(and(not(items.get(i)), mask));
					}
					else {
						obligation = items.get(i);
					}
					String name = prefix + counter + "_" + polarity;
					node.addLocalVar(name, NamedType.BOOL);
					node.addEquation(new Equation(new IdExpr(name), obligation));
					node.addProperty(name);
				}
				counter++;
			}
		}
	}
	
	/**
	 * Whether the node already knows a name made from the stem for one of the polarities.
	 */
	private boolean isKnown(MelnerixNode node, String stem) {
		for (Polarity polarity : polarities) {
			String name = stem + "_" + polarity;
			if (node.getProperties().contains(name)) {
				return true;
			}
			try {
				node.getVarType(name);
				return true;
			} catch (LustreException e) {
				// Unknown name.
			}
		}
		return false;
	}
	
	private static boolean isBoolean(Expr expr) {
		if (expr instanceof BinaryExpr) {
			return BOOLEAN_OPS.contains(((BinaryExpr) expr).op);
		}
		return expr instanceof UnaryExpr && ((UnaryExpr) expr).op == UnaryOp.NOT;
	}
	
	/**
	 * Adds to conds each condition of expr, and to masks what keeps it from being masked: the
	 * conjunction mask found above expr, extended on the way down (null when empty).
	 */
	private static void conditions(Expr expr, Expr mask, List<Expr> conds, List<Expr> masks) {
		if (!isBoolean(expr)) {
			conds.add(expr);
			masks.add(mask);
		}
		else if (expr instanceof UnaryExpr) {
			conditions(((UnaryExpr) expr).expr, mask, conds, masks);
		}
		else {
			BinaryExpr binary = (BinaryExpr) expr;
			// What must hold for a condition in the left and in the right operand; xor adds nothing.
			Expr left = null;
			Expr right = null;
			if (binary.op == BinaryOp.AND) {
				left = binary.right;
				right = binary.left;
			}
			else if (binary.op == BinaryOp.OR) {
				left = not(binary.right);
				right = not(binary.left);
			}
			else if (binary.op == BinaryOp.IMPLIES) {
				left = not(binary.right);
				right = binary.left;
			}
			conditions(binary.left, and(mask, left), conds, masks);
			conditions(binary.right, and(mask, right), conds, masks);
		}
	}
	
	private static Expr not(Expr expr) {
		return new UnaryExpr(UnaryOp.NOT, expr);
	}
	
	/**
	 * The conjunction of both, where null stands for an empty one.
	 */
	private static Expr and(Expr left, Expr right) {
		if (left == null) {
			return right;
		}
		else if (right == null) {
			return left;
		}
		else {
			return new BinaryExpr(left, BinaryOp.AND, right);
		}
	}
	
	/**
	 * Collects the decisions of the expressions it visits, each before those nested in its
	 * conditions.
	 */
	private static class DecisionVisitor extends ExprTransformationVisitor {
		private List<Expr> decisions = new ArrayList<>();
		
		private void decision(Expr expr) {
			decisions.add(expr);
			List<Expr> conds = new ArrayList<>();
			conditions(expr, null, conds, new ArrayList<>());
			for (Expr cond : conds) {
				cond.accept(this);
			}
		}
		
		@Override
		public Expr visit(BinaryExpr expr) {
			if (isBoolean(expr)) {
				decision(expr);
				return expr;
			}
			return super.visit(expr);
		}
		
		@Override
		public Expr visit(UnaryExpr expr) {
			if (isBoolean(expr)) {
				decision(expr);
				return expr;
			}
			return super.visit(expr);
		}
		
		@Override
		public Expr visit(IfThenElseExpr expr) {
			decision(expr.cond);
			expr.thenExpr.accept(this);
			expr.elseExpr.accept(this);
			return expr;
		}
	}
}
