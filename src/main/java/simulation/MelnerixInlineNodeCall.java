/*
 * Flattens a program into a single main node by repeatedly inlining node calls. The main node's
 * declarations, equations and properties are copied first. Each round rewrites every working
 * equation so that each call becomes the prefixed outputs of a call instance, then appends that
 * instance's callee equations with inputs replaced by the arguments and other names prefixed.
 * Calls found inside those appended equations set a flag that runs another round. At the end, the
 * working equations go into the output node, undeclared prefixed left-hand variables become locals
 * typed from their callee, and properties are copied.
 */
package simulation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jkind.melnerix.EnumType;
import jkind.melnerix.Equation;
import jkind.melnerix.Expr;
import jkind.melnerix.IdExpr;
import jkind.melnerix.NodeCallExpr;
import jkind.melnerix.TupleExpr;
import jkind.melnerix.Type;

import melnerix.MelnerixNode;
import melnerix.MelnerixProgram;

import transformation.ExprTransformationVisitor;

import utils.LustreException;

public class MelnerixInlineNodeCall {

	/**
	 * Call ids are the node name, this separator and a per-node counter, e.g. f~0; inlined
	 * variables then append VARSEPARATOR and the callee's own name, e.g. f~0$x.
	 */
	public static final String IDSEPARATOR = "~";
	public static final String VARSEPARATOR = "$";

	/**
	 * Maps a call's printed text to its call id, so textually identical calls share one instance
	 * and its outputs.
	 */
	private Map<String, String> nodeCallMapping;
	/**
	 * Next counter for each node name, used to number new call ids.
	 */
	private Map<String, Integer> nodeCallCount;
	/**
	 * Arguments of the call ids first seen in the current round; cleared after each round once
	 * their equations are inlined.
	 */
	private Map<String, List<Expr>> nodeArgsMapping;

	/**
	 * Every call id already scheduled, so each instance's equations are appended only once across
	 * all rounds.
	 */
	private List<String> printedNodeCallId;

	private MelnerixProgram origProgram;
	private List<Equation> inlinedEquations;
	private List<String> inlinedProperties;

	private MelnerixProgram outputProgram;
	private MelnerixNode outputNode;

	/**
	 * Starts true so at least one round runs; set again when freshly inlined equations still
	 * contain calls.
	 */
	private boolean hasNodeCall;

	public static MelnerixProgram process(MelnerixProgram program)
			throws LustreException {
		MelnerixInlineNodeCall output = new MelnerixInlineNodeCall(program);
		output.inlineNodeCalls();
		return output.outputProgram;
	}

	private MelnerixInlineNodeCall(MelnerixProgram program) throws LustreException {
		nodeCallMapping = new HashMap<>();
		nodeCallCount = new HashMap<>();
		nodeArgsMapping = new HashMap<>();
		printedNodeCallId = new ArrayList<>();

		origProgram = program;
		inlinedEquations = new ArrayList<>();
		inlinedProperties = new ArrayList<>();

		outputProgram = new MelnerixProgram(origProgram.getMain());
		outputNode = new MelnerixNode(outputProgram, outputProgram.getMain(),
				true);

		hasNodeCall = true;

		initialize();
	}

	private void initialize() throws LustreException {
		outputProgram.addTypeDefs(origProgram.getTypeDefs());
		outputProgram.addConstants(origProgram.getConstants());
		outputProgram.addNode(outputNode);

		MelnerixNode mainNode = origProgram.getMainNode();
		for (String variable : mainNode.getInputVars()) {
			outputNode.addInputVar(variable, mainNode.getVarType(variable));
		}
		for (String variable : mainNode.getOutputVars()) {
			outputNode.addOutputVar(variable, mainNode.getVarType(variable));
		}
		for (String variable : mainNode.getLocalVars()) {
			outputNode.addLocalVar(variable, mainNode.getVarType(variable));
		}
		// Main's equations and properties seed the working lists that each inlining round
		// rewrites.
		inlinedEquations.addAll(mainNode.getEquations());
		inlinedProperties.addAll(mainNode.getProperties());
	}

	private void inlineNodeCalls() throws LustreException {
		while (hasNodeCall) {
			hasNodeCall = false;
			inlineNodeCall();
		}

		for (Equation equation : inlinedEquations) {
			outputNode.addEquation(equation);
			for (IdExpr idExpr : equation.lhs) {
				String id = idExpr.id;
				// Main's declared locals and outputs are kept as they are; other left-hand ids
				// built by inlining have the form f~0$x and are split into node f and variable x
				// to look up the type in the callee.
				if (!outputNode.hasLocalVar(id) && !outputNode.hasOutputVar(id)) {
					String nodeName = id.substring(0, id.indexOf(IDSEPARATOR));
					String varName = id.substring(id.indexOf(VARSEPARATOR) + 1);
					Type type = origProgram.getNode(nodeName)
							.getVarType(varName);

					outputNode.addLocalVar(id, type);
				}
			}
		}

		for (String property : inlinedProperties) {
			outputNode.addProperty(property);
		}
	}

	private void inlineNodeCall() throws LustreException {
		List<Equation> secondaryEquations = new ArrayList<>();
		// The working list is swapped out so the rewritten equations plus the newly inlined callee
		// equations form the list for the next round.
		secondaryEquations.addAll(inlinedEquations);
		inlinedEquations.clear();

		for (Equation equation : secondaryEquations) {
			Expr newExpr = equation.expr.accept(new InlineNodeCallVisitor());
			inlinedEquations.add(new Equation(equation.lhs, newExpr));
		}

		// Only calls first seen in this round are inlined here; their bodies may still hold calls,
		// which the next round replaces.
		for (String nodeCallId : nodeArgsMapping.keySet()) {
			inlinedEquations.addAll(inlineEquations(nodeCallId));
		}

		nodeArgsMapping.clear();
	}

	private List<Equation> inlineEquations(String nodeCallId)
			throws LustreException {

		MelnerixNode node = origProgram
				.getNode(nodeCallId.substring(0, nodeCallId.indexOf(IDSEPARATOR)));
		List<Equation> equations = node.getEquations();

		List<Equation> newEquations = new ArrayList<>();
		for (Equation equation : equations) {
			List<IdExpr> lhs = new ArrayList<>();

			// Left-hand names are renamed with the call prefix; an input there would be replaced
			// by its argument, and any result that is not an identifier is rejected.
			for (IdExpr id : equation.lhs) {
				Expr newExpr = id.accept(new ReplaceVariableVisitor(nodeCallId));
				if (newExpr instanceof IdExpr) {
					lhs.add((IdExpr) newExpr);
				} else {
					throw new LustreException("Uknown expression: " + newExpr);
				}
			}

			Expr newExpr = equation.expr
					.accept(new ReplaceVariableVisitor(nodeCallId));
			newEquations.add(new Equation(lhs, newExpr));
		}

		// Callee properties are kept, renamed to this instance's variables.
		for (String property : node.getProperties()) {
			inlinedProperties.add(inlinedVar(nodeCallId, property));
		}

		return newEquations;
	}

	private String getNodeCallId(NodeCallExpr nodeCallExpr) {
		String nodeCallStr = nodeCallExpr.toString();
		// Keying on toString means f(a) written twice gets one id, while f(a) then f(b) get f~0
		// and f~1.
		if (nodeCallMapping.containsKey(nodeCallStr)) {
			return nodeCallMapping.get(nodeCallStr);
		} else {
			String nodeName = nodeCallExpr.node;

			if (!nodeCallCount.containsKey(nodeName)) {
				nodeCallCount.put(nodeName, 0);
			}
			int id = nodeCallCount.get(nodeName);
			nodeCallCount.put(nodeName, id + 1);

			String nodeCallId = nodeName + IDSEPARATOR + id;
			nodeCallMapping.put(nodeCallStr, nodeCallId);
			return nodeCallId;
		}
	}

	private String inlinedVar(String nodeCallId, String name) {
		return nodeCallId + VARSEPARATOR + name;
	}

	final class InlineNodeCallVisitor extends ExprTransformationVisitor {
		@Override
		public Expr visit(NodeCallExpr expr) {
			// Calls in the arguments are replaced first, so the stored arguments hold none.
			expr = (NodeCallExpr) super.visit(expr);
			MelnerixNode inlined = origProgram.getNode(expr.node);

			String nodeCallId = getNodeCallId(expr);

			// A repeated id reuses the instance already scheduled, so only its outputs are
			// substituted here.
			if (!printedNodeCallId.contains(nodeCallId)) {
				printedNodeCallId.add(nodeCallId);
				nodeArgsMapping.put(nodeCallId, expr.args);
			}

			// Replace the expression with the corresponding variables
			List<String> nodeCallOutputs = inlined.getOutputVars();
			List<IdExpr> inlinedOutputs = new ArrayList<>();
			for (String output : nodeCallOutputs) {
				inlinedOutputs.add(new IdExpr(inlinedVar(nodeCallId, output)));
			}
			// A single output becomes a plain identifier and several become a tuple, which a
			// caller's argument list later flattens.
			if (inlinedOutputs.size() == 1) {
				return inlinedOutputs.get(0);
			} else {
				return new TupleExpr(inlinedOutputs);
			}
		}
	}

	final class ReplaceVariableVisitor extends ExprTransformationVisitor {
		private String nodeCallId;
		private MelnerixNode node;
		private Map<String, Expr> inputMapping;

		public ReplaceVariableVisitor(String nodeCallId) throws LustreException {
			this.nodeCallId = nodeCallId;

			node = origProgram
					.getNode(nodeCallId
							.substring(0, nodeCallId.indexOf(IDSEPARATOR)));
			inputMapping = new HashMap<>();

			// A tuple argument, such as an inlined call's outputs, gives one argument per element.
			List<Expr> args = new ArrayList<>();
			for (Expr arg : nodeArgsMapping.get(nodeCallId)) {
				if (arg instanceof TupleExpr) {
					args.addAll(((TupleExpr) arg).elements);
				} else {
					args.add(arg);
				}
			}
			List<String> nodeCallInputs = node.getInputVars();

			// Arguments are matched to inputs by position after flattening; a count mismatch stops
			// inlining with an exception.
			if (args.size() != nodeCallInputs.size()) {
				throw new LustreException("Unequal size: " + args.size()
						+ " vs. " + nodeCallInputs.size());
			}

			for (int i = 0; i < nodeCallInputs.size(); i++) {
				inputMapping.put(nodeCallInputs.get(i), args.get(i));
			}
		}

		@Override
		public Expr visit(IdExpr expr) {
			// Formal inputs are replaced by the caller's argument expressions. Identifiers typed
			// as EnumType, and constants, keep their name. All other identifiers get the call
			// prefix, including those whose type lookup fails.
			if (inputMapping.containsKey(expr.id)) {
				return inputMapping.get(expr.id);
			} else {
				Type type = null;
				try {
					type = node.getVarType(expr.id);
				} catch (LustreException e) {
					e.printStackTrace();
				}

				if (type instanceof EnumType || origProgram.getConstants().stream()
						.anyMatch(constant -> constant.id.equals(expr.id))) {
					return expr;
				} else {
					return new IdExpr(inlinedVar(nodeCallId, expr.id));
				}
			}
		}

		@Override
		public Expr visit(NodeCallExpr expr) {
			// The call stays in place with its arguments renamed, and the flag makes
			// inlineNodeCalls run another round to inline it.
			hasNodeCall = true;
			return super.visit(expr);
		}
	}
}
