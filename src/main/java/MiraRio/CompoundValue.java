/*
 * A ValuePair of two values, tagged with kind 1 at construction.
 */
package MiraRio;

public class CompoundValue
		extends ValuePair
{
	public CompoundValue(Object value1, Object value2)
	{
		super(value1, value2);
		setKind(1);
	}
}
