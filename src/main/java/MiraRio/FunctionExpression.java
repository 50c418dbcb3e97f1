/*
 * A SQL function-call node: a QueryColumn whose display name is the function name. Its actual
 * name, unless given, comes from buildFunctionName, which joins the name with a description of
 * each operand. describeOperand builds these descriptions recursively from nested functions,
 * columns, binary or comparison expressions and literals, and escapeIdentifier hex-encodes the
 * non-alphanumeric characters of column names. The node holds its operands and an optional
 * ParseContext and has no constant value of its own.
 */
package MiraRio;

public class FunctionExpression extends QueryColumn implements ExpressionNode {
    private final ObjectList<SqlExpression> operands;
    private final ParseContext context;

    private static String[] RESERVED_WORDS = {"EXPR", "FORMAT"};

    /**
     * Name-only constructors derive the actual name and mark the column as not delimited.
     * Constructors taking an explicit actual name mark it delimited.
     */
    public FunctionExpression(String name, ObjectList<SqlExpression> operands) {
        this(name, buildFunctionName(name, operands), operands, false, null);
    }

    public FunctionExpression(String name, ObjectList<SqlExpression> operands, ParseContext context) {
        this(name, buildFunctionName(name, operands), operands, false, context);
    }

    public FunctionExpression(String displayName, String actualName, ObjectList<SqlExpression> operands) {
        this(displayName, actualName, operands, true, null);
    }

    public FunctionExpression(String displayName, String actualName, ObjectList<SqlExpression> operands, ParseContext context) {
        this(displayName, actualName, operands, true, context);
    }

    public FunctionExpression(String displayName, String actualName, ObjectList<SqlExpression> operands, boolean delimited, ParseContext context) {
        super(displayName, actualName, delimited);
        this.operands = operands;
        this.context = context;
    }

    @Override
    public boolean matchesName(String name) {
        // The match is case-insensitive against the display name; a null or empty name never
        // matches.
        return !ConfigUtil.isNullOrEmpty(name) && name.equalsIgnoreCase(this.getDisplayName());
    }

    public ObjectList<SqlExpression> getOperands() {
        return this.operands;
    }

    public ParseContext getContext() {
        return this.context;
    }

    @Override
    public boolean hasValue() {
        // A function call never reports a constant value, so hasValue is false and getValue
        // returns null.
        return false;
    }

    @Override
    public SqlValue getValue() {
        return null;
    }

    @Override
    public Object clone() {
        // The copy receives this node's operands list and context objects themselves, not copies
        // of them.
        FunctionExpression copy = new FunctionExpression(this.getDisplayName(), this.getActualName(), this.getOperands(), this.isDelimited(), this.context);
        copy.copyFrom(this);
        return copy;
    }

    /**
     * This method returns the part of the name before the last '.', or null.
     */
    public String getSchemaName() {
        String name = this.getDisplayName();
        if (!ConfigUtil.isNullOrEmpty(name)) {
            // 'dbo.MyFunc' gives 'dbo' and 'a.b.c' gives 'a.b'; a name with no dot gives null.
            int lastDot = name.lastIndexOf(".");
            if (lastDot > -1) {
                return name.substring(0, lastDot);
            }
        }

        return null;
    }

    /**
     * Indicates if this is a 'fn' call or not
     */
    public boolean isFunctionCall() {
        // The test is case-sensitive and needs the space, so 'FN x' and 'fnx' do not count.
        return this.getDisplayName().startsWith("fn ");
    }

    /**
     * Example: 'dbo.UPPER' with one operand that is not a QueryItem and describes as 'Name' yields
     * 'dbo_UPPER_Name'. A null function gives an empty string, and an operand with an empty
     * description adds nothing.
     */
    private static String buildFunctionName(String function, ObjectList<SqlExpression> operands) {
        boolean includeInName = false;
        String operandName;
        StringBuffer functionDescription = new StringBuffer();
        if (function != null) {
            functionDescription.append(ConfigUtil.replaceAll(function, ".", "_"));
            for (SqlExpression operand: operands) {
                includeInName = false;

                if (operand instanceof QueryItem) {
                    // Literal operands only become part of the name for the reserved functions
                    for (String reservedWord: RESERVED_WORDS) {
                        if (ConfigUtil.equalsIgnoreCase(reservedWord, function)) {
                            includeInName = true;
                            break;
                        }
                    }
                } else {
                    includeInName = true;
                }
                if (!includeInName) continue;

                operandName = describeOperand(operand);
                if (operandName != null && operandName.length() > 0) {
                    functionDescription.append("_").append(operandName);
                }
            }
        }
        return functionDescription.toString();
    }

    private static String describeOperand(SqlExpression operand) {
        String result;
        if (operand instanceof FunctionExpression) {
            result = ((FunctionExpression) operand).getActualName();
        } else if (operand instanceof QueryColumn) {
            String tableName = null;
            if (((QueryColumn) operand).getTable() != null) {
                // The table name goes through buildFunctionName with no operands, which only turns
                // its dots into underscores, e.g. 'sales.orders' becomes 'sales_orders'.
                tableName = buildFunctionName(((QueryColumn) operand).getTable().getName(), new ObjectList<SqlExpression>());
            }
            if (tableName != null && tableName.length() > 0) {
                result = tableName + "_" + escapeIdentifier(((QueryColumn) operand).getDisplayName());
            } else {
                result = escapeIdentifier(((QueryColumn) operand).getDisplayName());
            }
        } else if (operand instanceof BinaryExpression) {
            BinaryExpression expression = (BinaryExpression) operand;

            SqlExpression leftExp = expression.getLeft();
            SqlExpression rightExp = expression.getRight();

            StringBuilder descBuilder = new StringBuilder();
            // Both sides are described recursively and joined around the operator. For example,
            // columns price and qty with an operator that prints as '*' give 'price_*_qty'.
            descBuilder.append(describeOperand(leftExp)).append("_").append(expression.getOperator()).append("_").append(describeOperand(rightExp));

            result = descBuilder.toString();
        } else if (operand instanceof ComparisonExpression) {
            ComparisonExpression expression = (ComparisonExpression) operand;

            SqlExpression leftExp = expression.getLeft();
            SqlExpression rightExp = expression.getRight();

            StringBuilder descBuilder = new StringBuilder();
            descBuilder.append(describeOperand(leftExp)).append("_")
                    .append(expression.getOperator()).append("_")
                    .append(describeOperand(rightExp));

            result = descBuilder.toString();
        } else if (operand instanceof BinaryExpression) {
            BinaryExpression expression = (BinaryExpression) operand;

            SqlExpression leftExp = expression.getLeft();
            SqlExpression rightExp = expression.getRight();

            StringBuilder descBuilder = new StringBuilder();
            descBuilder.append(describeOperand(leftExp)).append("_")
                    .append(expression.getOperator()).append("_")
                    .append(describeOperand(rightExp));

            result = descBuilder.toString();
        } else if (operand instanceof QueryItem && operand.hasValue()) {
            // Formatting uses the shared SqlValue format setting, so the same literal can yield a
            // different name under a different setting.
            result = operand.getValue().format(SqlValue.getFormatSetting().getValue());
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Letters and digits are kept and other characters are replaced by ConfigUtil.toHexCode, so
     * 'first name' keeps both words with the space's code between them. When ConfigUtil.isQuoted
     * accepts the whole identifier, every character is kept as is.
     */
    private static String escapeIdentifier(String identifier) {
        String result = "";

        for(int i = 0; i < identifier.length(); ++i) {
            if (ConfigUtil.isLetterOrDigit(identifier.charAt(i)) || ConfigUtil.isQuoted(identifier)) {
                result = result + identifier.charAt(i);
            } else {
                result = result + ConfigUtil.toHexCode(identifier.charAt(i));
            }
        }

        return result;
    }

}
