/*
 * Parses a COMMIT statement with an optional trailing value and copies that value when the
 * statement is cloned.
 */
package MiraRio;

public class CommitStatement
		extends Statement2
{
	private String commitValue;

	public CommitStatement(QueryContext context)
	{
		super(context);
	}

	@Override
	public void accept(QueryVisitor visitor)
			throws Exception
	{
	}

	public CommitStatement(StringInput tokenizer, QueryContext context)
			throws Exception
	{
		super(context);

		tokenizer.expectCurrent("COMMIT");
		Token nextToken = tokenizer.nextToken();
		// Accepts COMMIT alone or COMMIT plus exactly one token; any further token throws.
		if (!nextToken.isEnd()) {
			commitValue = nextToken.text;
			nextToken = tokenizer.nextToken();
			if (!nextToken.isEnd())
				throw ErrorFactory.create("Unexpected token encountered: [{0}].", nextToken.text);
		}
	}
	public String getCommitValue() {
		return commitValue;
	}

	@Override
	public Object clone() {
		// Built with a null context, then copyFrom fills in the base state and commitValue from
		// this statement.
		CommitStatement duplicate = new CommitStatement(null);
		duplicate.copyFrom(this);
		return duplicate;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
		commitValue = ((CommitStatement)source).getCommitValue();
	}
}
