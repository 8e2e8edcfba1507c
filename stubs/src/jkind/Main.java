/* Stand-in for the jkind library (stubs/): the Melnerix reader, written from this project's callers. */
package jkind;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jkind.melnerix.*;

import org.antlr.v4.runtime.RecognitionException;

/**
 * Reads the Melnerix subset by recursive descent and stops at the first syntax error.
 */
public class Main {
	/**
	 * Only -- line comments are recognised; the jkind library's Lustre reader also skips block
	 * comments, which this stub instead splits into ordinary tokens, so parsing then fails.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"\\s+|--%\\w+|--[^\\n]*|\\d+\\.\\d+|\\d+|[A-Za-z_]\\w*|->|=>|<=|>=|<>|[-=<>+*/(),;:\\[\\]{}]");
	/** Binary operators by level, loosest first; the first two levels group to the right. */
	private static final String[][] LEVELS = { { "->" }, { "=>" }, { "or", "xor" }, { "and" },
			{ "<", "<=", ">", ">=", "=", "<>" }, { "+", "-" }, { "*", "/", "div", "mod" } };

	private static final Set<String> KEYWORDS = Set.of("and", "or", "xor", "not", "pre", "if", "then",
			"else", "true", "false", "div", "mod", "node", "returns", "var", "let", "tel", "const", "type");

	private final List<String> tokens = new ArrayList<>();
	private final List<Integer> lines = new ArrayList<>();
	private int pos;
	private String main;

	public static Program parseMelnerix(String fileName) throws IOException, RecognitionException {
		return new Main(Files.readString(Path.of(fileName))).program();
	}

	private Main(String text) {
		Matcher matcher = TOKEN.matcher(text);
		int line = 1;
		for (int at = 0; at < text.length(); at = matcher.end()) {
			if (!matcher.region(at, text.length()).lookingAt()) {
				throw error(line, "unexpected character '" + text.charAt(at) + "'");
			}
			String token = matcher.group();
			if (!token.isBlank() && (!token.startsWith("--") || token.startsWith("--%"))) {
				tokens.add(token);
				lines.add(line);
			}
			line += token.chars().filter(c -> c == '\n').count();
		}
		lines.add(line);
	}

	private static RecognitionException error(int line, String message) {
		return new RecognitionException("line " + line + ": " + message, null, null, null);
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : "<EOF>";
	}

	private boolean accept(String token) {
		if (peek().equals(token)) {
			pos++;
			return true;
		}
		return false;
	}

	private String next() {
		String token = peek();
		if (pos == tokens.size()) {
			throw error(lines.get(pos), "unexpected end of file");
		}
		pos++;
		return token;
	}

	private void expect(String token) {
		if (!accept(token)) {
			throw error(lines.get(pos), "expected '" + token + "' but found '" + peek() + "'");
		}
	}

	private String id() {
		if (!peek().matches("[A-Za-z_]\\w*") || KEYWORDS.contains(peek())) {
			throw error(lines.get(pos), "expected a name but found '" + peek() + "'");
		}
		return next();
	}

	private Program program() {
		List<TypeDef> types = new ArrayList<>();
		List<Constant> constants = new ArrayList<>();
		List<Node> nodes = new ArrayList<>();
		while (pos < tokens.size()) {
			// Only enum definitions are read after type in this stub; the jkind library also
			// accepts type aliases and record types.
			if (accept("type")) {
				String name = id();
				expect("=");
				expect("enum");
				expect("{");
				List<String> values = new ArrayList<>();
				do {
					values.add(id());
				} while (accept(","));
				expect("}");
				expect(";");
				types.add(new TypeDef(new EnumType(name, values)));
			}
			else if (accept("const")) {
				String name = id();
				expect(":");
				Type type = type();
				expect("=");
				constants.add(new Constant(name, type, expr(0)));
				expect(";");
			}
			else {
				expect("node");
				nodes.add(node());
			}
		}
		return new Program(types, constants, nodes, main);
	}

	private Node node() {
		String name = id();
		List<VarDecl> inputs = declarations(")");
		expect("returns");
		List<VarDecl> outputs = declarations(")");
		accept(";");
		List<VarDecl> locals = new ArrayList<>();
		if (accept("var")) {
			while (!peek().equals("let")) {
				locals.addAll(declarations(";"));
			}
		}
		expect("let");
		List<Equation> equations = new ArrayList<>();
		List<String> properties = new ArrayList<>();
		while (!accept("tel")) {
			if (accept("--%MAIN")) {
				main = name;
				accept(";");
			}
			else if (accept("--%PROPERTY")) {
				properties.add(id());
				expect(";");
			}
			else {
				equations.add(equation());
			}
		}
		accept(";");
		return new Node(name, inputs, outputs, locals, equations, properties);
	}

	/** "(x : int; a, b : bool)" up to the closing ")", or one "a, b : bool;" group before "let". */
	private List<VarDecl> declarations(String end) {
		List<VarDecl> decls = new ArrayList<>();
		if (end.equals(")")) {
			expect("(");
			if (accept(")")) {
				return decls;
			}
		}
		do {
			List<String> names = new ArrayList<>();
			do {
				names.add(id());
			} while (accept(","));
			expect(":");
			Type type = type();
			for (String name : names) {
				decls.add(new VarDecl(name, type));
			}
		} while (end.equals(")") && accept(";"));
		expect(end);
		return decls;
	}

	private Type type() {
		if (accept("subrange")) {
			expect("[");
			BigInteger low = bound();
			expect(",");
			BigInteger high = bound();
			expect("]");
			expect("of");
			expect("int");
			return new SubrangeIntType(low, high);
		}
		String name = id();
		return name.equals("bool") ? NamedType.BOOL : name.equals("int") ? NamedType.INT
				: name.equals("real") ? NamedType.REAL : new NamedType(name);
	}

	private BigInteger bound() {
		boolean negative = accept("-");
		BigInteger value = new BigInteger(integer());
		return negative ? value.negate() : value;
	}

	private String integer() {
		if (!peek().matches("\\d+")) {
			throw error(lines.get(pos), "expected an integer but found '" + peek() + "'");
		}
		return next();
	}

	private Equation equation() {
		boolean paren = accept("(");
		List<IdExpr> lhs = new ArrayList<>();
		do {
			lhs.add(new IdExpr(id()));
		} while (accept(","));
		if (paren) {
			expect(")");
		}
		expect("=");
		Expr expr = expr(0);
		expect(";");
		return new Equation(lhs, expr);
	}

	private Expr expr(int level) {
		if (level == LEVELS.length) {
			return prefix();
		}
		Expr left = expr(level + 1);
		while (List.of(LEVELS[level]).contains(peek())) {
			BinaryOp op = binaryOp(next());
			// "->" and "=>" group to the right
			left = new BinaryExpr(left, op, expr(level < 2 ? level : level + 1));
		}
		return left;
	}

	private static BinaryOp binaryOp(String token) {
		for (BinaryOp op : BinaryOp.values()) {
			if (op.toString().equals(token)) {
				return op;
			}
		}
		return null;
	}

	private Expr prefix() {
		for (UnaryOp op : UnaryOp.values()) {
			if (accept(op.toString())) {
				return new UnaryExpr(op, prefix());
			}
		}
		return atom();
	}

	private Expr atom() {
		String token = peek();
		if (accept("(")) {
			List<Expr> elements = new ArrayList<>();
			do {
				elements.add(expr(0));
			} while (accept(","));
			expect(")");
			return elements.size() == 1 ? elements.get(0) : new TupleExpr(elements);
		}
		if (accept("if")) {
			Expr cond = expr(0);
			expect("then");
			Expr thenExpr = expr(0);
			expect("else");
			return new IfThenElseExpr(cond, thenExpr, expr(0));
		}
		if (accept("true") || accept("false")) {
			return new BoolExpr(token.equals("true"));
		}
		if (token.matches("\\d+\\.\\d+")) {
			return new RealExpr(new BigDecimal(next()));
		}
		if (token.matches("\\d+")) {
			return new IntExpr(new BigInteger(next()));
		}
		String name = id();
		if (!accept("(")) {
			return new IdExpr(name);
		}
		List<Expr> args = new ArrayList<>();
		if (!accept(")")) {
			do {
				args.add(expr(0));
			} while (accept(","));
			expect(")");
		}
		if (name.equals("real") || name.equals("floor")) {
			if (args.size() != 1) {
				throw error(lines.get(pos - 1), name + " takes one argument");
			}
			return new CastExpr(name.equals("real") ? NamedType.REAL : NamedType.INT, args.get(0));
		}
		return new NodeCallExpr(name, args);
	}
}
