/*
 * Narrows the base query translator's rules for which query parts can be handed to the data
 * source. It rejects ORDER BY, COUNT and LIMIT on listed tables, caps LIMIT at 999 on some tables,
 * and accepts WHERE comparisons only when each column's "other:supportedoperators" property lists
 * the operator. It also reports a per-table filter support level for certain key columns.
 * translate records the root and sets the default mode before delegating, and initialize installs
 * fresh options before base initialization. Every check reads currentTable, source and settings
 * from the base class, so they hold meaningful values only during a translation.
 */
package MiraRio;

public class FilterTranslator extends QueryTranslator
{
    /**
     * Root of the most recent translate call; null until translate runs.
     */
    private QueryNode rootNode;
    
    public FilterTranslator() {
        this.rootNode = null;
    }
    
    @Override
    protected QueryPlan translate(final QueryNode rootNode) {
        // Set before delegating so that the base translation runs with the mode "none".
        super.defaultMode = "none";
        this.rootNode = rootNode;
        return super.translate(rootNode);
    }
    
    @Override
    protected void initialize() throws DataSourceException {
        // New options are assigned before the base initialize runs, so base initialization works
        // on this fresh QueryOptions instance.
        super.options = new QueryOptions();
        super.initialize();
    }
    
    @Override
    protected boolean isSupported(final OrderByItem orderByItem, final ClauseScope scope) {
        // Any order-by item on a table listed in ORDER_BY_UNSUPPORTED_TABLES is rejected outright;
        // other tables fall back to the base rules.
        if (ConfigUtil.contains(AzureAdConstants.ORDER_BY_UNSUPPORTED_TABLES, super.currentTable.getName())) {
            return false;
        }
        return super.isSupported(orderByItem, scope);
    }
    
    @Override
    protected boolean isSupported(final ColumnExpression columnExpression, final ClauseScope scope) {
        // An AND is supported only when both sides are, and on the directoryroles and
        // roledefinitions sources it is never supported. Both sides are evaluated without
        // short-circuiting, so unsupported parts on each side still get marked.
        if (columnExpression instanceof AndExpression) {
            if (!ConfigUtil.equalsIgnoreCase(super.source.getName(), "directoryroles") && !ConfigUtil.equalsIgnoreCase(super.source.getName(), "roledefinitions")) {
                final boolean leftSupported = this.isSupported(((AndExpression)columnExpression).getLeft(), scope);
                final boolean rightSupported = this.isSupported(((AndExpression)columnExpression).getRight(), scope);
                return leftSupported && rightSupported;
            }
            return false;
        }
        else {
            // Support of a parenthesised expression is decided by its inner expression alone.
            if (columnExpression instanceof NestedExpression) {
                return this.isSupported(((NestedExpression)columnExpression).getInner(), scope);
            }
            if (columnExpression instanceof ComparisonExpression && ((ComparisonExpression)columnExpression).getOperator() != ComparisonOperator.IN) {
                final ComparisonExpression currentNode = (ComparisonExpression)columnExpression;
                final ConditionOperand columnOperand = new ConditionOperand();
                final ConditionOperand valueOperand = new ConditionOperand();
                final ComparisonOperator operator = currentNode.getOperator();
                try {
                    // This fills the column and value operands from the comparison. A resolution
                    // failure is swallowed, so such a comparison is rejected without being marked.
                    SettingsParser.resolveOperands(currentNode, columnOperand, valueOperand, super.settings, operator, "");
                }
                catch (DataSourceException ex) {
                    // an unresolved column is handled by the null check below
                }
                if (columnOperand.column == null) {
                    return false;
                }
                // For LIKE, only patterns not classified as EndsWith, Contains or Pattern continue
                // to the operator check. The rest are marked unsupported for the WHERE clause.
                if (operator.equals(ComparisonOperator.LIKE)) {
                    final LikeMatcher.MatchType patternKind = LikeMatcher.getMatchType(valueOperand.literal);
                    if (patternKind.equals(LikeMatcher.MatchType.EndsWith) || patternKind.equals(LikeMatcher.MatchType.Contains) || patternKind.equals(LikeMatcher.MatchType.Pattern)) {
                        this.markUnsupported(currentNode, Clause.Where);
                        return false;
                    }
                }
                // The column's "other:supportedoperators" property lists the operators the source
                // accepts for it; a match means the comparison is passed through.
                final String supportedOperators = columnOperand.column.getProperty("other:supportedoperators");
                if (!ConfigUtil.isNullOrEmpty(supportedOperators) && SettingsParser.isOperatorSupported(supportedOperators, operator)) {
                    return true;
                }
                // A strict < or > on a column that lists only <= or >= is marked as the
                // RANGE_COMPARISON feature rather than as the node itself, unless the source is in
                // RANGE_EXEMPT_SOURCES. For example, "x < 5" where only <= is listed is marked as
                // a range comparison.
                if (((operator == ComparisonOperator.SMALLER && SettingsParser.isOperatorSupported(supportedOperators, ComparisonOperator.SMALLER_EQUAL)) || (operator == ComparisonOperator.BIGGER && SettingsParser.isOperatorSupported(supportedOperators, ComparisonOperator.BIGGER_EQUAL)))
                        && !ConfigUtil.contains(AzureAdConstants.RANGE_EXEMPT_SOURCES, super.source.getName())) {
                    this.markUnsupported(UnsupportedFeatures.RANGE_COMPARISON, Clause.Where);
                    return false;
                }
                // Any other operator the column does not list marks this comparison node
                // unsupported.
                this.markUnsupported(currentNode, Clause.Where);
                return false;
            }
            else {
                // IN is never passed through. Only a subquery or a value list on the right side is
                // marked unsupported; other right-hand forms are rejected silently.
                if (columnExpression instanceof ComparisonExpression && ((ComparisonExpression)columnExpression).getOperator() == ComparisonOperator.IN) {
                    if (((ComparisonExpression)columnExpression).getRight() instanceof WrappedSelect || ((ComparisonExpression)columnExpression).getRight() instanceof ExpressionList) {
                        this.markUnsupported(((ComparisonExpression)columnExpression).getRight(), Clause.Where);
                    }
                    return false;
                }
                // Expression types not handled above use the base rules.
                return super.isSupported(columnExpression, scope);
            }
        }
    }
    
    @Override
    protected boolean isSupportedLimit(final ColumnExpression columnExpression) {
        // The four role-related tables never accept a limit.
        if (ConfigUtil.equalsIgnoreCase(super.currentTable.getName(), "DirectoryRoles") || ConfigUtil.equalsIgnoreCase(super.currentTable.getName(), "DirectoryRoleTemplates") || ConfigUtil.equalsIgnoreCase(super.currentTable.getName(), "RoleDefinitions") || ConfigUtil.equalsIgnoreCase(super.currentTable.getName(), "RoleAssignments")) {
            return false;
        }
        // On Users, Groups and UsersAdvancedFields, a limit is accepted only when its literal is
        // at most 999. For example, 500 passes and 1000 is marked unsupported. Any exception while
        // reading the literal also counts as unsupported.
        if (ConfigUtil.equalsIgnoreCase(super.currentTable.getName(), "Users") || ConfigUtil.equalsIgnoreCase(super.currentTable.getName(), "Groups") || ConfigUtil.equalsIgnoreCase(super.currentTable.getName(), "UsersAdvancedFields")) {
            boolean supported;
            try {
                supported = (columnExpression.getLiteral().intValue(0) <= 999);
            }
            catch (Exception ex) {
                supported = false;
            }
            if (!supported) {
                this.markUnsupported(columnExpression);
            }
            return supported;
        }
        return super.isSupportedLimit(columnExpression);
    }
    
    @Override
    protected boolean isSupported(final QueryColumn queryColumn, final ClauseScope scope) {
        // COUNT is rejected only on tables listed in COUNT_UNSUPPORTED_TABLES. Other aggregate
        // functions and other tables go to the base check.
        if (ConfigUtil.indexOf(AzureAdConstants.COUNT_UNSUPPORTED_TABLES, super.currentTable.getName()) > -1 && queryColumn instanceof FunctionExpression && ConfigUtil.equalsIgnoreCase("count", queryColumn.getName())) {
            return false;
        }
        return super.isSupported(queryColumn, scope);
    }
    
    @Override
    protected Object getFilterSupport(final ComparisonExpression condition, final Table table, final String columnName) throws DataSourceException {
        final String tableName = table.getName();
        if (ConfigUtil.contains(new String[] { "deviceregisteredowners", "deviceregisteredusers" }, tableName, true)) {
            if (ConfigUtil.equalsIgnoreCase(columnName, "DeviceId")) {
                return new FilterSupport(FilterSupport.Level.Ultimate, 1);
            }
        }
        if (ConfigUtil.equalsIgnoreCase("directoryrolemembers", tableName)) {
            if (ConfigUtil.equalsIgnoreCase(columnName, "RoleId")) {
                return new FilterSupport(FilterSupport.Level.Ultimate, 1);
            }
        }
        if (ConfigUtil.equalsIgnoreCase("administrativeunitmembers", tableName)) {
            if (ConfigUtil.equalsIgnoreCase(columnName, "UnitId")) {
                return new FilterSupport(FilterSupport.Level.Ultimate, 1);
            }
        }
        if (ConfigUtil.equalsIgnoreCase("riskyuserhistory", tableName)) {
            if (ConfigUtil.equalsIgnoreCase(columnName, "RiskyUserId")) {
                return new FilterSupport(FilterSupport.Level.Ultimate, 1);
            }
        }
        // On each of these tables, and on AzureAdProvider.authMethodTables, both UserId and
        // ManagerId are treated as key columns.
        if (ConfigUtil.contains(new String[] { "userapplicationroleassignments", "usermanagers", "usermemberships", "mfastatuses" }, tableName, true) || ConfigUtil.contains(AzureAdProvider.authMethodTables, tableName, true)) {
            if (ConfigUtil.equalsIgnoreCase(columnName, "UserId") || ConfigUtil.equalsIgnoreCase(columnName, "ManagerId")) {
                return new FilterSupport(FilterSupport.Level.Ultimate, 1);
            }
        }
        if (ConfigUtil.contains(new String[] { "groupapplicationroleassignments", "groupmembers" }, tableName, true)) {
            if (ConfigUtil.equalsIgnoreCase(columnName, "GroupId")) {
                return new FilterSupport(FilterSupport.Level.Ultimate, 1);
            }
        }
        // Any pair not matched above, including a key column on the wrong table, gets no filter
        // support.
        return new FilterSupport(FilterSupport.Level.None, -1);
    }
}
