package utils;

/**
 * A mistake in the program, the options or the test files, reported with its message.
 */
public class LustreException extends Exception {
	private static final long serialVersionUID = 1L;

	public LustreException(String message) {
		super(message);
	}
}
