/*
 * Computes the type of a Melnerix expression by visiting it recursively, with the node supplying
 * variable types and the type-merging rules. Integer literals get a one-value range of the
 * FakedSubrangeIntType class, which arithmetic later widens to int. Arithmetic, "->" and
 * if-then-else merge their operand types through MelnerixNode.resolveBinaryTypes, while
 * comparisons and logical operators give bool.
 */
package melnerix;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jkind.melnerix.ArrayAccessExpr;
import jkind.melnerix.ArrayExpr;
import jkind.melnerix.ArrayUpdateExpr;
import jkind.melnerix.BinaryExpr;
import jkind.melnerix.BinaryOp;
import jkind.melnerix.BoolExpr;
import jkind.melnerix.CastExpr;
import jkind.melnerix.CondactExpr;
import jkind.melnerix.Expr;
import jkind.melnerix.IdExpr;
import jkind.melnerix.IfThenElseExpr;
import jkind.melnerix.IntExpr;
import jkind.melnerix.NamedType;
import jkind.melnerix.NodeCallExpr;
import jkind.melnerix.RealExpr;
import jkind.melnerix.RecordAccessExpr;
import jkind.melnerix.RecordExpr;
import jkind.melnerix.RecordUpdateExpr;
import jkind.melnerix.SubrangeIntType;
import jkind.melnerix.TupleExpr;
import jkind.melnerix.TupleType;
import jkind.melnerix.Type;
import jkind.melnerix.UnaryExpr;
import jkind.melnerix.UnaryOp;
import jkind.melnerix.visitors.ExprVisitor;

import utils.LustreException;

/**
 * A visitor that returns the type of an expression.
 * 
 * @see MelnerixNode#getExprType(Expr).
 */
public final class ExprTypeVisitor implements ExprVisitor<Type> {
	/**
	 * A null result from any visit means the type could not be derived; MelnerixNode.getExprType
	 * turns that into a LustreException.
	 */
	private MelnerixProgram program;
	/**
	 * The scope for identifier lookup and for merging operand types; program is consulted only to
	 * resolve node calls.
	 */
	private MelnerixNode node;
	
	public ExprTypeVisitor(MelnerixProgram program, MelnerixNode node) {
		this.program = program;
		this.node = node;
	}
	
	@Override
	public Type visit(ArrayAccessExpr expr) {
		return null;
	}

	@Override
	public Type visit(ArrayExpr expr) {
		return null;
	}

	@Override
	public Type visit(ArrayUpdateExpr expr) {
		return null;
	}

	@Override
	public Type visit(BinaryExpr expr) {
		// Logical and comparison operators give bool whatever their operands are, so the operands
		// are not visited.
		if (expr.op.equals(BinaryOp.AND) || expr.op.equals(BinaryOp.OR) || 
				expr.op.equals(BinaryOp.XOR) || expr.op.equals(BinaryOp.IMPLIES) || expr.op.equals(BinaryOp.GREATER) || 
				expr.op.equals(BinaryOp.LESS) || expr.op.equals(BinaryOp.GREATEREQUAL) || 
				expr.op.equals(BinaryOp.LESSEQUAL) || expr.op.equals(BinaryOp.EQUAL) || 
				expr.op.equals(BinaryOp.NOTEQUAL)) {
			return NamedType.BOOL;
		}
		else if (expr.op.equals(BinaryOp.ARROW) || expr.op.equals(BinaryOp.PLUS) || 
				expr.op.equals(BinaryOp.MINUS) || expr.op.equals(BinaryOp.MULTIPLY) || 
				expr.op.equals(BinaryOp.DIVIDE) || expr.op.equals(BinaryOp.INT_DIVIDE) || 
				expr.op.equals(BinaryOp.MODULUS)) {
			// Both operand types are merged, e.g. x : [0,10] plus y : [5,20] gives [0,20], since
			// resolveBinaryTypes takes the lower low and the higher high.
			Type leftType = expr.left.accept(this);
			Type rightType = expr.right.accept(this);
			
			// Integer literals count as plain int, except as operands of "->".
			if (!expr.op.equals(BinaryOp.ARROW)) {
				// So x + 1 with x : [0,10] merges [0,10] with int and gives int, while 0 -> x
				// merges [0,0] with [0,10] and gives [0,10].
				if (leftType instanceof FakedSubrangeIntType) {
					leftType = NamedType.INT;
				}
				if (rightType instanceof FakedSubrangeIntType) {
					rightType = NamedType.INT;
				}
			}
			
			return node.resolveBinaryTypes(leftType, rightType);
		}
		else {
			return null;
		}
	}

	@Override
	public Type visit(BoolExpr expr) {
		return NamedType.BOOL;
	}

	@Override
	public Type visit(CastExpr expr) {
		return expr.type;
	}

	@Override
	public Type visit(CondactExpr expr) {
		return null;
	}

	@Override
	public Type visit(IdExpr expr) {
		try {
			// Local declarations win; otherwise the program's enum values and constants are
			// searched, and a failed lookup is printed and yields null.
			return node.getVarType(expr.id);
		} catch (LustreException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Type visit(IfThenElseExpr expr) {
		// The condition is not visited; if c then 1 else 3 merges [1,1] and [3,3] into a plain
		// subrange [1,3], which no longer carries the literal mark.
		Type thenType = expr.thenExpr.accept(this);
		Type elseType = expr.elseExpr.accept(this);
		
		return node.resolveBinaryTypes(thenType, elseType);
	}

	@Override
	public Type visit(IntExpr expr) {
		// The range is read from the literal's text, so 7 gives [7,7].
		return new FakedSubrangeIntType(new BigInteger(expr.toString()),
				new BigInteger(expr.toString()));
	}

	@Override
	public Type visit(NodeCallExpr expr) {
		// Looked up by node name; the call's arguments are not visited.
		MelnerixNode callee = program.getNode(expr.node);
		if (callee == null) {	// callee is not a node of this program
			return null;
		}
		// Built from the callee's declared outputs in order: one output gives its type directly,
		// several give a tuple, and an output whose lookup fails is printed and left out.
		List<String> outputVars = callee.getOutputVars();
		List<Type> types = new ArrayList<Type>();
		for (String output : outputVars) {
			try {
				types.add(callee.getVarType(output));
			} catch (LustreException e) {
				e.printStackTrace();
			}
		}
		if (types.size() == 1) {
			return types.get(0);
		}
		return new TupleType(types);
	}

	@Override
	public Type visit(RealExpr expr) {
		return NamedType.REAL;
	}

	@Override
	public Type visit(RecordAccessExpr expr) {
		return null;
	}

	@Override
	public Type visit(RecordExpr expr) {
		return null;
	}

	@Override
	public Type visit(RecordUpdateExpr expr) {
		return null;
	}

	@Override
	public Type visit(TupleExpr expr) {
		// Element types are kept in order; a null element type stays in the list instead of making
		// the result null.
		List<Type> types = new ArrayList<Type>();
		for (Expr e : expr.elements) {
			types.add(e.accept(this));
		}
		return new TupleType(types);
	}

	@Override
	public Type visit(UnaryExpr expr) {
		// The result takes the operand's type, but negation flips an integer range: - 5 gives
		// [-5, -5].
		Type type = expr.expr.accept(this);
		// Negation swaps and negates the bounds, so [2,7] gives [-7,-2], and it keeps the literal
		// mark; other unary operators return the operand's type unchanged.
		if (expr.op.equals(UnaryOp.NEGATIVE) && type instanceof SubrangeIntType) {
			SubrangeIntType range = (SubrangeIntType) type;
			return type instanceof FakedSubrangeIntType
					? new FakedSubrangeIntType(range.high.negate(), range.low.negate())
					: new SubrangeIntType(range.high.negate(), range.low.negate());
		}
		return type;
	}
}
