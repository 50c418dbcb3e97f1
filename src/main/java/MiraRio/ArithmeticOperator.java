package MiraRio;

/**
 * The operator of a BinaryExpression.
 */
public enum ArithmeticOperator {
    PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, CONCAT, BitwiseAND
}
