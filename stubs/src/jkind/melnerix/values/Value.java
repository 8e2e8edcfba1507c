/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix.values;

/** A value at one step; toString prints it as MelnerixVariable.putRawValue reads it. */
public abstract class Value {
}
