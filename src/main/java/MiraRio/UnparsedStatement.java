package MiraRio;

/**
 * The text of a statement that could not be parsed, up to its end.
 */
public class UnparsedStatement extends Statement2 {
    private final String text;

    public UnparsedStatement(StringInput input, QueryContext context) {
        super(context);
        int start = input.peek().position;
        while (!input.peek().isEnd()) {
            input.nextToken();
        }
        text = input.textFrom(start);
    }

    @Override
    public String toString() {
        return text;
    }
}
