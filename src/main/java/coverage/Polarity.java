package coverage;

/**
 * Which obligations of a criterion are generated: those for the true outcome, the false one, or
 * both.
 */
public enum Polarity {
	ALL, TRUE, FALSE
}
