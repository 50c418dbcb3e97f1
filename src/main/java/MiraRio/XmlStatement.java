package MiraRio;

/**
 * XML statement. The parser does not read it yet (see ExpressionParser.parseStatement).
 */
public class XmlStatement extends Statement2 {
    public XmlStatement(QueryContext context) {
        super(context);
    }
}
