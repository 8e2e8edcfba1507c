package simulation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jkind.melnerix.ArrayAccessExpr;
import jkind.melnerix.ArrayExpr;
import jkind.melnerix.ArrayUpdateExpr;
import jkind.melnerix.BinaryExpr;
import jkind.melnerix.BinaryOp;
import jkind.melnerix.BoolExpr;
import jkind.melnerix.CastExpr;
import jkind.melnerix.CondactExpr;
import jkind.melnerix.Constant;
import jkind.melnerix.Equation;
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
import jkind.melnerix.TupleExpr;
import jkind.melnerix.UnaryExpr;
import jkind.melnerix.UnaryOp;
import jkind.melnerix.values.BooleanValue;
import jkind.melnerix.values.EnumValue;
import jkind.melnerix.values.IntegerValue;
import jkind.melnerix.values.RealValue;
import jkind.melnerix.values.Value;
import jkind.melnerix.visitors.ExprVisitor;
import jkind.util.BigFraction;

import melnerix.MelnerixNode;
import melnerix.MelnerixProgram;
import melnerix.MelnerixTrace;
import melnerix.MelnerixVariable;

import utils.LustreException;

/**
 * Runs test cases on the main node, with its node calls inlined, one step after another. A value
 * that cannot be known (pre at the first step, or anything computed from it) is null.
 */
public class MelnerixSimulator {
	private MelnerixNode node;
	private Map<String, Equation> equations;
	private Map<String, Expr> constants;
	
	/**
	 * Values of the current test case, one map per step so far.
	 */
	private List<Map<String, Value>> steps;
	
	public MelnerixSimulator(MelnerixProgram program) throws LustreException {
		MelnerixProgram inlined = MelnerixInlineNodeCall.process(program);
		node = inlined.getMainNode();
		equations = new HashMap<String, Equation>();
		for (Equation equation : node.getEquations()) {
			for (IdExpr idExpr : equation.lhs) {
				equations.put(idExpr.id, equation);
			}
		}
		constants = new HashMap<String, Expr>();
		for (Constant constant : inlined.getConstants()) {
			constants.put(constant.id, constant.expr);
		}
	}
	
	/**
	 * @return	The properties of the inlined main node, those of the called nodes included.
	 */
	public List<String> getProperties() {
		return node.getProperties();
	}
	
	/**
	 * Runs each test case and gives one trace per test case, of the same length, holding the
	 * oracle's variables in its order. A null oracle stands for the outputs, then the properties.
	 */
	public List<MelnerixTrace> simulate(List<MelnerixTrace> testSuite, List<String> oracle) throws LustreException {
		if (oracle == null) {
			oracle = new ArrayList<String>(node.getOutputVars());
			// A property that is also an output is listed once.
			for (String property : node.getProperties()) {
				if (!oracle.contains(property))
					oracle.add(property);
			}
		}
		List<MelnerixTrace> traces = new ArrayList<MelnerixTrace>();
		for (MelnerixTrace testCase : testSuite) {
			MelnerixTrace trace = new MelnerixTrace(testCase.getLength());
			for (String variable : oracle) {
				trace.addVariable(new MelnerixVariable(variable, node.getVarType(variable)));
			}
			steps = new ArrayList<Map<String, Value>>();
			for (int step = 0; step < testCase.getLength(); step++) {
				Map<String, Value> values = new HashMap<String, Value>();
				// An input that the test case leaves out has no value.
				for (String input : node.getInputVars()) {
					MelnerixVariable lv = testCase.getVariable(input);
					values.put(input, lv == null ? null : lv.getValue(step));
				}
				steps.add(values);
				for (String variable : oracle) {
					trace.getVariable(variable).addValue(value(variable, step));
				}
			}
			traces.add(trace);
		}
		return traces;
	}
	
	/**
	 * The value of a variable at a step, from its equation on first demand. An equation with
	 * several left-hand variables sets them all at once.
	 */
	private Value value(String variable, int step) {
		Map<String, Value> values = steps.get(step);
		if (!values.containsKey(variable)) {
			Equation equation = equations.get(variable);
			Value value = equation.expr.accept(new Evaluator(step));
			if (equation.lhs.size() == 1) {
				values.put(variable, value);
			}
			else {
				for (int i = 0; i < equation.lhs.size(); i++) {
					values.put(equation.lhs.get(i).id, value == null ? null : ((TupleValue) value).elements.get(i));
				}
			}
		}
		return values.get(variable);
	}
	
	private static boolean bool(Value value) {
		return ((BooleanValue) value).value;
	}
	
	private static BigFraction fraction(Value value) {
		if (value instanceof IntegerValue)
			return new BigFraction(((IntegerValue) value).value, BigInteger.ONE);
		else
			return ((RealValue) value).value;
	}
	
	/**
	 * Euclidean division: the remainder is never negative, e.g. -7 div 2 = -4 and -7 mod 2 = 1.
	 */
	private static BigInteger div(BigInteger left, BigInteger right) {
		return left.subtract(left.mod(right.abs())).divide(right);
	}
	
	/**
	 * A tuple's elements, as a call with several outputs or a tuple expression gives them.
	 */
	private static class TupleValue extends Value {
		final List<Value> elements;
		
		TupleValue(List<Value> elements) {
			this.elements = elements;
		}
	}
	
	/**
	 * Evaluates an expression at one step; a null operand gives null.
	 */
	private class Evaluator implements ExprVisitor<Value> {
		private int step;
		
		Evaluator(int step) {
			this.step = step;
		}
		
		@Override
		public Value visit(ArrayAccessExpr expr) {
			// not supported
			return null;
		}
		
		@Override
		public Value visit(ArrayExpr expr) {
			// not supported
			return null;
		}
		
		@Override
		public Value visit(ArrayUpdateExpr expr) {
			// not supported
			return null;
		}
		
		@Override
		public Value visit(BinaryExpr expr) {
			// Only the side that the step selects is evaluated.
			if (expr.op.equals(BinaryOp.ARROW)) {
				return (step == 0 ? expr.left : expr.right).accept(this);
			}
			Value left = expr.left.accept(this);
			Value right = expr.right.accept(this);
			if (left == null || right == null) {
				return null;
			}
			boolean isInt = left instanceof IntegerValue;
			switch (expr.op) {
			case EQUAL:
				return BooleanValue.fromBoolean(left.equals(right));
			case NOTEQUAL:
				return BooleanValue.fromBoolean(!left.equals(right));
			case AND:
				return BooleanValue.fromBoolean(bool(left) && bool(right));
			case OR:
				return BooleanValue.fromBoolean(bool(left) || bool(right));
			case XOR:
				return BooleanValue.fromBoolean(bool(left) != bool(right));
			case IMPLIES:
				return BooleanValue.fromBoolean(!bool(left) || bool(right));
			case GREATER:
				return BooleanValue.fromBoolean(fraction(left).compareTo(fraction(right)) > 0);
			case LESS:
				return BooleanValue.fromBoolean(fraction(left).compareTo(fraction(right)) < 0);
			case GREATEREQUAL:
				return BooleanValue.fromBoolean(fraction(left).compareTo(fraction(right)) >= 0);
			case LESSEQUAL:
				return BooleanValue.fromBoolean(fraction(left).compareTo(fraction(right)) <= 0);
			case DIVIDE:
				if (!isInt)
					return new RealValue(fraction(left).divide(fraction(right)));
				// "/" on two ints is div.
			case INT_DIVIDE:
				return new IntegerValue(div(((IntegerValue) left).value, ((IntegerValue) right).value));
			case MODULUS:
				return new IntegerValue(((IntegerValue) left).value.mod(((IntegerValue) right).value.abs()));
			default:
				break;
			}
			// +, - and * on two ints give an int fraction, whose numerator is the value.
			BigFraction result;
			if (expr.op.equals(BinaryOp.PLUS))
				result = fraction(left).add(fraction(right));
			else if (expr.op.equals(BinaryOp.MINUS))
				result = fraction(left).subtract(fraction(right));
			else
				result = fraction(left).multiply(fraction(right));
			return isInt ? new IntegerValue(result.getNumerator()) : new RealValue(result);
		}
		
		@Override
		public Value visit(BoolExpr expr) {
			return BooleanValue.fromBoolean(expr.value);
		}
		
		@Override
		public Value visit(CastExpr expr) {
			Value value = expr.expr.accept(this);
			if (value == null) {
				return null;
			}
			// real(e) on an int, floor(e) on a real
			else if (expr.type.equals(NamedType.REAL)) {
				return new RealValue(fraction(value));
			}
			else {
				return new IntegerValue(fraction(value).floor());
			}
		}
		
		@Override
		public Value visit(CondactExpr expr) {
			// not supported
			return null;
		}
		
		@Override
		public Value visit(IdExpr expr) {
			// Variables of the node hide constants and enum values of the same name.
			if (node.hasInputVar(expr.id) || equations.containsKey(expr.id)) {
				return value(expr.id, step);
			}
			else if (constants.containsKey(expr.id)) {
				return constants.get(expr.id).accept(this);
			}
			else {
				return new EnumValue(expr.id);
			}
		}
		
		@Override
		public Value visit(IfThenElseExpr expr) {
			Value cond = expr.cond.accept(this);
			if (cond == null) {
				return null;
			}
			return (bool(cond) ? expr.thenExpr : expr.elseExpr).accept(this);
		}
		
		@Override
		public Value visit(IntExpr expr) {
			return new IntegerValue(expr.value);
		}
		
		@Override
		public Value visit(NodeCallExpr expr) {
			// Node calls are inlined before simulation.
			return null;
		}
		
		@Override
		public Value visit(RealExpr expr) {
			return new RealValue(new BigFraction(expr.value));
		}
		
		@Override
		public Value visit(RecordAccessExpr expr) {
			// not supported
			return null;
		}
		
		@Override
		public Value visit(RecordExpr expr) {
			// not supported
			return null;
		}
		
		@Override
		public Value visit(RecordUpdateExpr expr) {
			// not supported
			return null;
		}
		
		@Override
		public Value visit(TupleExpr expr) {
			List<Value> elements = new ArrayList<Value>();
			for (Expr element : expr.elements) {
				elements.add(element.accept(this));
			}
			return new TupleValue(elements);
		}
		
		@Override
		public Value visit(UnaryExpr expr) {
			// pre e is e at the step before, and has no value at the first step.
			if (expr.op.equals(UnaryOp.PRE)) {
				return step == 0 ? null : expr.expr.accept(new Evaluator(step - 1));
			}
			Value value = expr.expr.accept(this);
			if (value == null) {
				return null;
			}
			else if (expr.op.equals(UnaryOp.NOT)) {
				return BooleanValue.fromBoolean(!bool(value));
			}
			else if (value instanceof IntegerValue) {
				return new IntegerValue(((IntegerValue) value).value.negate());
			}
			else {
				return new RealValue(((RealValue) value).value.negate());
			}
		}
	}
}
