/*
 * Parses a statement of one leading token followed by an identifier, keeps that identifier's text
 * as the name, and supports cloning. accept has an empty body, so a visitor passed to it is never
 * called.
 */
package MiraRio;

public class NamedEntity extends Statement2 {
	private String name;
	
	public NamedEntity(StringInput input, QueryContext context) throws Exception {
		super(context);
		input.nextToken(); // skip the leading token
		name = ExpressionParser.parseIdentifier(input).text;
		ExpressionParser.parseTail(this, input);
	}
	
	private NamedEntity(QueryContext context) {
		super(context);
	}
	
	@Override
	public void accept(QueryVisitor visitor) throws Exception {
	}

	public String getName() {
		return name;
	}
	
	@Override
	public Object clone() {
		// The private constructor gives the clone a null context; copyFrom then runs the base copy
		// and takes over the name.
		NamedEntity clone = new NamedEntity(null);
		clone.copyFrom(this);
		return clone;
	}
	
	@Override
	protected void copyFrom(Statement2 other) {
		super.copyFrom(other);
		name = ((NamedEntity)other).name;
	}
}
