/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix.visitors;

import jkind.melnerix.*;

public interface ExprVisitor<T> {
	T visit(ArrayAccessExpr e);
	T visit(ArrayExpr e);
	T visit(ArrayUpdateExpr e);
	T visit(BinaryExpr e);
	T visit(BoolExpr e);
	T visit(CastExpr e);
	T visit(CondactExpr e);
	T visit(IdExpr e);
	T visit(IfThenElseExpr e);
	T visit(IntExpr e);
	T visit(NodeCallExpr e);
	T visit(RealExpr e);
	T visit(RecordAccessExpr e);
	T visit(RecordExpr e);
	T visit(RecordUpdateExpr e);
	T visit(TupleExpr e);
	T visit(UnaryExpr e);
}
