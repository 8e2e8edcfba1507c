/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import jkind.melnerix.visitors.TypeVisitor;

/** A type; toString prints it as Melnerix declares it. */
public abstract class Type {
	public abstract <T> T accept(TypeVisitor<T> visitor);
}
