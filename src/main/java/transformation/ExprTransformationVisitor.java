/*
 * Rebuilds a Melnerix expression tree bottom-up. Literals and identifiers come back as the same
 * object, while binary, unary, cast, if-then-else, node-call and tuple nodes are rebuilt from
 * their transformed children. Array, record and condact forms return null, and a null from any
 * child makes its parent return null, so one unsupported node anywhere nulls the whole result.
 * Subclasses override single visits to rewrite chosen nodes and inherit this traversal for the
 * rest.
 */
package transformation;

import java.util.ArrayList;
import java.util.List;

import jkind.melnerix.ArrayAccessExpr;
import jkind.melnerix.ArrayExpr;
import jkind.melnerix.ArrayUpdateExpr;
import jkind.melnerix.BinaryExpr;
import jkind.melnerix.BoolExpr;
import jkind.melnerix.CastExpr;
import jkind.melnerix.CondactExpr;
import jkind.melnerix.Expr;
import jkind.melnerix.IdExpr;
import jkind.melnerix.IfThenElseExpr;
import jkind.melnerix.IntExpr;
import jkind.melnerix.NodeCallExpr;
import jkind.melnerix.RealExpr;
import jkind.melnerix.RecordAccessExpr;
import jkind.melnerix.RecordExpr;
import jkind.melnerix.RecordUpdateExpr;
import jkind.melnerix.TupleExpr;
import jkind.melnerix.UnaryExpr;
import jkind.melnerix.visitors.ExprVisitor;

public class ExprTransformationVisitor implements ExprVisitor<Expr> {
	/**
	 * Null marks the expression as unsupported; the node transformations in this package turn a
	 * null result into a LustreException.
	 */
	@Override
	public Expr visit(ArrayAccessExpr expr) {
		// not supported
		return null;
	}

	@Override
	public Expr visit(ArrayExpr expr) {
		// not supported
		return null;
	}

	@Override
	public Expr visit(ArrayUpdateExpr expr) {
		// not supported
		return null;
	}

	@Override
	public Expr visit(BinaryExpr expr) {
		// Both sides are visited before the null check, so a subclass's side effects on the right
		// side still run when the left side is unsupported.
		Expr leftExpr = expr.left.accept(this);
		Expr rightExpr = expr.right.accept(this);
		
		if (leftExpr == null || rightExpr == null) {
			return null;
		}
		else {
			return new BinaryExpr(leftExpr, expr.op, rightExpr);
		}
	}

	@Override
	public Expr visit(BoolExpr expr) {
		return expr;
	}

	@Override
	public Expr visit(CastExpr expr) {
		Expr castExpr = expr.expr.accept(this);
		
		if (castExpr == null) {
			return null;
		}
		else {
			return new CastExpr(expr.type, castExpr);
		}
	}

	@Override
	public Expr visit(CondactExpr expr) {
		// not supported
		return null;
	}

	@Override
	public Expr visit(IdExpr expr) {
		return expr;
	}

	@Override
	public Expr visit(IfThenElseExpr expr) {
		// All three branches are visited before the null check, which matters to subclasses whose
		// visits record state, such as registering common expressions.
		Expr condExpr = expr.cond.accept(this);
		Expr thenExpr = expr.thenExpr.accept(this);
		Expr elseExpr = expr.elseExpr.accept(this);
		
		if (condExpr == null || thenExpr == null || elseExpr == null) {
			return null;
		}
		else {
			return new IfThenElseExpr(condExpr, thenExpr, elseExpr);
		}
	}

	@Override
	public Expr visit(IntExpr expr) {
		return expr;
	}

	@Override
	public Expr visit(NodeCallExpr expr) {
		List<Expr> argExprs = new ArrayList<>();
		// Stops at the first unsupported argument, so arguments after it are not visited.
		for (Expr arg : expr.args) {
			Expr argExpr = arg.accept(this);
			
			if (argExpr == null) {
				return null;
			}
			else {
				argExprs.add(argExpr);
			}
		}
		
		return new NodeCallExpr(expr.node, argExprs);
	}

	@Override
	public Expr visit(RealExpr expr) {
		return expr;
	}

	@Override
	public Expr visit(RecordAccessExpr expr) {
		// not supported
		return null;
	}

	@Override
	public Expr visit(RecordExpr expr) {
		// not supported
		return null;
	}

	@Override
	public Expr visit(RecordUpdateExpr expr) {
		// not supported
		return null;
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
		
		return new TupleExpr(elemExprs);
	}

	@Override
	public Expr visit(UnaryExpr expr) {
		Expr ueExpr = expr.expr.accept(this);
		
		if (ueExpr == null) {
			return null;
		}
		else {
			return new UnaryExpr(expr.op, ueExpr);
		}
	}

}
