package transformation;

import jkind.melnerix.BinaryExpr;
import jkind.melnerix.BinaryOp;
import jkind.melnerix.Expr;
import jkind.melnerix.NamedType;
import jkind.melnerix.UnaryExpr;
import jkind.melnerix.UnaryOp;

import melnerix.MelnerixNode;

import utils.LustreException;

/**
 * Rewrites, bottom-up, xor and Boolean "=" / "<>" with and, or and not. Comparisons of other types
 * stay. A failed type lookup makes the expression null.
 */
public class ExprCleanVisitor extends ExprTransformationVisitor {
	private MelnerixNode node;
	
	public ExprCleanVisitor(MelnerixNode node) {
		this.node = node;
	}
	
	@Override
	public Expr visit(BinaryExpr expr) {
		Expr rebuilt = super.visit(expr);
		if (rebuilt == null) {
			return null;
		}
		Expr left = ((BinaryExpr) rebuilt).left;
		Expr right = ((BinaryExpr) rebuilt).right;
		
		try {
			boolean isBoolComparison = (expr.op.equals(BinaryOp.EQUAL) || expr.op.equals(BinaryOp.NOTEQUAL))
					&& node.getExprType(left).equals(NamedType.BOOL);
			if (expr.op.equals(BinaryOp.XOR) || (isBoolComparison && expr.op.equals(BinaryOp.NOTEQUAL))) {
				// (a and not b) or (not a and b)
				return new BinaryExpr(new BinaryExpr(left, BinaryOp.AND, not(right)), BinaryOp.OR,
						new BinaryExpr(not(left), BinaryOp.AND, right));
			}
			else if (isBoolComparison) {
				// (a and b) or (not a and not b)
				return new BinaryExpr(new BinaryExpr(left, BinaryOp.AND, right), BinaryOp.OR,
						new BinaryExpr(not(left), BinaryOp.AND, not(right)));
			}
		} catch (LustreException e) {
			e.printStackTrace();
			return null;
		}
		return rebuilt;
	}
	
	private static Expr not(Expr expr) {
		return new UnaryExpr(UnaryOp.NOT, expr);
	}
}
