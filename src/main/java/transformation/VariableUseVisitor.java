/*
 * Walks an expression tree depth-first, visiting children left to right, and concatenates the
 * names found at IdExpr leaves into one list, duplicates kept. Each visit returns its own new
 * list, which visitAll merges into a fresh list for its parent. Literals and the array, record and
 * condact forms give empty lists, so nothing nested inside the latter is reported. Slicing adds
 * the returned names to its cone.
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

/**
 * Lists every identifier that an expression uses, one entry per use. Children are visited with
 * accept(this), so a subclass's visit(IdExpr) decides what a use is.
 */
public class VariableUseVisitor implements ExprVisitor<List<String>> {
	private List<String> visitAll(Expr... exprs) {
		// List.of rejects null, so a null child expression here throws NullPointerException.
		return visitAll(List.of(exprs));
	}
	
	private List<String> visitAll(List<Expr> exprs) {
		List<String> uses = new ArrayList<>();
		for (Expr expr : exprs) {
			// Appending in child order makes the result follow source order, e.g. a + b * c gives
			// [a, b, c] and x + x gives [x, x].
			uses.addAll(expr.accept(this));
		}
		return uses;
	}
	
	@Override
	public List<String> visit(ArrayAccessExpr expr) {
		// not supported
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(ArrayExpr expr) {
		// not supported
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(ArrayUpdateExpr expr) {
		// not supported
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(BinaryExpr expr) {
		return visitAll(expr.left, expr.right);
	}

	@Override
	public List<String> visit(BoolExpr expr) {
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(CastExpr expr) {
		return visitAll(expr.expr);
	}

	@Override
	public List<String> visit(CondactExpr expr) {
		// not supported
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(IdExpr expr) {
		List<String> uses = new ArrayList<>();
		// Any identifier counts, whether it names a variable, a constant or an enum value.
		uses.add(expr.id);
		return uses;
	}

	@Override
	public List<String> visit(IfThenElseExpr expr) {
		// All three parts are listed, whichever branch would run.
		return visitAll(expr.cond, expr.thenExpr, expr.elseExpr);
	}

	@Override
	public List<String> visit(IntExpr expr) {
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(NodeCallExpr expr) {
		// Only the arguments are walked; the called node's name is not listed.
		return visitAll(expr.args);
	}

	@Override
	public List<String> visit(RealExpr expr) {
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(RecordAccessExpr expr) {
		// not supported
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(RecordExpr expr) {
		// not supported
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(RecordUpdateExpr expr) {
		// not supported
		return new ArrayList<>();
	}

	@Override
	public List<String> visit(TupleExpr expr) {
		return visitAll(expr.elements);
	}

	@Override
	public List<String> visit(UnaryExpr expr) {
		// pre x lists x just as x does, so a variable read only at the previous step still counts
		// as used.
		return visitAll(expr.expr);
	}
}
