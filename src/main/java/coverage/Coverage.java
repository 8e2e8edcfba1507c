package coverage;

/**
 * The coverage criteria that obligations are generated for.
 */
public enum Coverage {
	MCDC, CONDITION, BRANCH
}
