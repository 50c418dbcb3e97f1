/*
 * For list statements, checks that every column named in the select list, WHERE, GROUP BY, HAVING
 * and ORDER BY can be found, and throws an Unknown column error otherwise. visitStatement clears
 * the shared tables list and runs two walkers, both built over that list, on each FROM table. It
 * then sends each clause through resolveExpr and resolveOperand, which recurse into expressions
 * and hand plain column references to checkColumnExists. The other visit methods do nothing.
 */
package MiraRio;

final class SelectColumnValidator implements QueryVisitor {
    /**
     * The walkers fill this list and checkColumnExists reads it. It persists between calls, so
     * visitStatement clears it first.
     */
    private final ObjectList<Table> tables = new ObjectList<>();
    /**
     * tableWalker uses NestedQueryRewriter and runs first on each table; joinWalker uses
     * TableRewriter.
     */
    private final TableWalker tableWalker = new TableWalker(tables, new NestedQueryRewriter());
    private final TableWalker joinWalker = new TableWalker(tables, new TableRewriter());

    public SelectColumnValidator() throws Exception {
    }

    @Override
    public void visitColumn(QueryColumn column) throws DataSourceException {
    }

    @Override
    public void visitExpr(Condition expr) throws DataSourceException {
    }

    @Override
    public void visitOther(SqlFragment other) throws DataSourceException {
    }

    @Override
    public void visitTable(Table table) throws DataSourceException {
    }


    /**
     * 检查查询中选择列、WHERE、GROUP BY、HAVING 和 ORDER BY 中引用的列是否存在
     */
    @Override
    public void visitStatement(Statement2 statement) throws DataSourceException {
        // Any statement that is not a ListStatement passes unchecked.
        if (!(statement instanceof ListStatement)) {
            return;
        }
        //确定这次查询的时候, 所有表或其联名的所有列都是可用的, 否则会抛出异常

        //列出语句定义的各个部分的列
        ListStatement select = (ListStatement) statement;
        //所有能展开的表
        ObjectList<Table> tbls = select.getTables();
        // 每次操作之前, 先清除掉之前的数据
        tables.clear();
        // 展开所有的表
        for (Table sqlTable : tbls) {
            try {
                // Any walker failure is rethrown as the error ErrorFactory builds from its
                // message.
                sqlTable.accept(tableWalker);
                sqlTable.accept(joinWalker);
            } catch (Exception e) {
                throw ErrorFactory.create(ConfigUtil.getMessage(e));
            }
        }
        // 对所有列进行单独检测
        for (QueryColumn qryColumn : select.getColumns()) {
            // The select list is passed to every clause, but only ORDER BY and GROUP BY use it as
            // a fallback for unqualified names.
            resolveExpr(qryColumn, ClauseType.COLUMNS, select.getColumns());
        }
        // 在检查WHERE子句中出现的列
        if (select.getWhere() != null) {
            // WHERE and HAVING use CRITERIA, so a select-list alias alone does not satisfy them.
            resolveOperand(select.getWhere(), ClauseType.CRITERIA, select.getColumns());
        }
        // 在检查group by中出现的列
        if (select.getGroupBy() != null) {
            for (ColumnExpression grpColumn : select.getGroupBy()) {
                // GROUP BY and ORDER BY entries that are not QueryColumns are skipped.
                if (grpColumn instanceof QueryColumn) {
                    resolveExpr((QueryColumn)grpColumn, ClauseType.GROUPBY, select.getColumns());
                }
            }
        }
        // 在检查having子句中出现的列
        if (select.getHaving() != null)
            resolveOperand(select.getHaving(), ClauseType.CRITERIA, select.getColumns());
        // 在检查order by中出现的列, 必须是select出现的列之一, 或者是表中能找的到的列才可以
        if (select.getOrderBy() != null) {
            for (OrderByItem val : select.getOrderBy()) {
                if (val.getExpression() instanceof QueryColumn) {
                    resolveExpr((QueryColumn) val.getExpression(), ClauseType.ORDERBY, select.getColumns());
                }
            }
        }

    }

    /**
     * 检查字段是否在指定的表格中有出现
     * @param cols 当前查询中已查询出来的字段列表
     */
    private void resolveExpr(QueryColumn expr, ClauseType clause, ObjectList<QueryColumn> cols) throws DataSourceException {
        // Only ParseResult references are looked up. Function operands and both halves of a pair
        // are checked recursively, wildcards are skipped, and any other QueryColumn kind passes.
        if (expr instanceof FunctionExpression) {
            for (ColumnExpression col : ((FunctionExpression)expr).getOperands()) {
                resolveOperand(col, clause, cols);
            }
        } else if (expr instanceof PairedExpression) {
            resolveOperand(((PairedExpression)expr).getFirst(), clause, cols);
            resolveOperand(((PairedExpression)expr).getSecond(), clause, cols);
        } else if (expr instanceof WildcardColumn) {
            //通配符不做检查
            return;
        } else if (expr instanceof ParseResult) {
            checkColumnExists((ParseResult)expr, clause, cols);
        }
    }

    /**
     * 检查操作数(可以是另一个组合表达式)
     */
    private void resolveOperand(ColumnExpression operand, ClauseType clause, ObjectList<QueryColumn> cols) throws DataSourceException {
        // Comparisons, logical conditions and binary expressions are split into both sides. Any
        // other condition or operand passes without a check.
        if (operand instanceof QueryColumn) {
            resolveExpr((QueryColumn)operand, clause, cols);
        } else if (operand instanceof Condition) {
            if (operand instanceof ComparisonExpression) {
                resolveOperand(((ComparisonExpression)operand).getLeft(),clause, cols);
                resolveOperand(((ComparisonExpression)operand).getRight(),clause, cols);
            } else if (operand instanceof LogicalCondition) {
                resolveOperand(((LogicalCondition)operand).getLeft(),clause, cols);
                resolveOperand(((LogicalCondition)operand).getRight(),clause, cols);
            }
        } else if (operand instanceof BinaryExpression) {
            //二元表达式, 检查左右两边
            BinaryExpression bin = (BinaryExpression)operand;
            resolveOperand(bin.getLeft(), clause, cols);
            resolveOperand(bin.getRight(), clause, cols);
        }
    }

    private void checkColumnExists(ParseResult column, ClauseType clause, ObjectList<QueryColumn> cols) throws DataSourceException {

        //在指定类型的所有列中检查是否存在对应字段名称的项
        ObjectList<Table> candidateTables = new ObjectList<>();
        // This scan covers every table, not just the candidates chosen below, so an unknown table
        // ends the check even for a qualified column.
        for(Table tbl: tables) {
            if (tbl.isUnknown()) {
                //有未知的表时不做检查
                return;
            }
        }
        // A qualifier is matched against table aliases. An unqualified column considers every
        // table and uses the same list, not a copy.
        if (column.getTable() != null) {
            ListFilter.filter(tables, candidateTables, new TableNameMatcher(column.getTable().getName()));
        } else {
            candidateTables = tables;
        }

        ObjectList<QueryColumn> matchingColumns = new ObjectList<>();
        for(Table tbl: candidateTables) {
            // A candidate with SELECT * accepts the column even when an earlier base table lacked
            // it. Only base tables have their source columns searched.
            if (tbl.hasSelectStar()) {
                return;  //有SELECT *
            }
            //只有基表的字段才需要检查
            if (tbl.isBaseTable()) {
                ListFilter.filter(tbl.getSource().getColumns(), matchingColumns, new ColumnNameMatcher(column.getName()));
                if (matchingColumns.size() > 0) {
                    //已在指定的表格找到对应列名的列
                    return;
                }
            }
        }

        //ORDER BY / GROUP BY 中没有表名的列也可以是查询的选择列
        if ((clause == ClauseType.ORDERBY || clause == ClauseType.GROUPBY) && column.getTable() == null) {
            ListFilter.filter(cols, matchingColumns, new ColumnNameMatcher(column.getName()));
            if (matchingColumns.size() > 0) {
                //已在选择列中找到对应列名的列
                return;
            }
        }
        //所有表都无法返回有效的信息则抛出异常
        throw ErrorFactory.create("Unknown column '{0}'.", column.getAlias());
    }

    /**
     * Rewrites nested queries, and nested joins that sit under a base table, into tables built
     * from a source with the original alias.
     */
    class NestedQueryRewriter implements TableRewriteStrategy {

        @Override
        public boolean shouldRewrite(Table tbl, TableKind sqlTableKind) {
            // A nested join qualifies only if climbing through non-derived join members reaches a
            // base table; the first parent that is neither stops the climb. Example: nested join,
            // then join member, then base table gives true; a derived join member on the way gives
            // false.
            if (TableKind.NestedQuery == sqlTableKind) {
                return true;
            } else if (TableKind.NestedJoin == sqlTableKind) {
                Table parent = tbl.getParent();
                while (parent != null) {
                    if (parent.isBaseTable()) {
                        return true;
                    }
                    else if (parent.isInJoin() && !parent.isDerived()) {
                        parent = parent.getParent();
                    }
                    else {
                        break;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean isNestedJoin(Table tbl, TableKind sqlTableKind) {
            if (TableKind.NestedJoin == sqlTableKind) {

                return true;
            }
            return false;
        }

        @Override
        public Table rewrite(Table tbl, TableKind sqlTableKind) {
            // For a join member, the nearest base-table ancestor reached through join members
            // supplies the source, and this climb does not test isDerived. Otherwise the table's
            // own source is used. The alias is kept in both cases.
            if (tbl.isInJoin()) {
            	Table parent = tbl.getParent();
                while (parent != null) {
                    if (parent.isBaseTable()) {
                        return Table.from(parent.getSource()).withAlias(tbl.getAlias()).build();
                    }
                    
                    if (!parent.isInJoin()) {
                    	break;
                    }
                    parent = parent.getParent();
                }
            }
            return Table.from(tbl.getSource()).withAlias(tbl.getAlias()).build();
        }
    }

    /**
     * 按表名重建简单表、表值函数和透视表
     */
    class TableRewriter implements TableRewriteStrategy {
        @Override
        public boolean shouldRewrite(Table tbl, TableKind sqlTableKind) {
            return TableKind.SimpleTable == sqlTableKind || TableKind.TVF == sqlTableKind || TableKind.Pivot == sqlTableKind;
        }

        @Override
        public boolean isNestedJoin(Table tbl, TableKind sqlTableKind) {
            if (sqlTableKind == TableKind.NestedJoin) {
                return true;
            }
            return false;
        }

        @Override
        public Table rewrite(Table tbl, TableKind sqlTableKind) {
            // The rebuilt table keeps only the table name and the alias.
            return Table.of(null, null, tbl.getTableName()).withAlias(tbl.getAlias()).build();
        }
    }

    /**
     * 用于检测指定的表是否存在的依据
     */
    class TableNameMatcher<T extends Table> implements ItemMatcher<T> {

        private final String tableName;

        public TableNameMatcher(String tableName) {
            this.tableName = tableName;
        }

        /**
         * Returns 0 for a match and -1 otherwise. The name is compared with the table's alias, not
         * its table name, and a null table never matches.
         */
        @Override
        public int match(T table) {
            if (null == table) {
                return -1;
            }
            if (ConfigUtil.namesEqual(this.tableName, table.getAlias())) {
                return 0;
            }
            return -1;
        }

    }

    /**
     * 用于检测指定列是否存在的依据
     */
    final class ColumnNameMatcher<T extends QueryColumn> implements ItemMatcher<T> {

        private final String columnName;

        public ColumnNameMatcher(String colName) {
            this.columnName = colName;
        }

        @Override
        public int match(T col) {
            if (null == col) {
                return -1;
            }
            if (ConfigUtil.namesEqual(this.columnName, col.getAlias())) {
                return 0;
            } else if (col instanceof WildcardColumn) {
                //通配项直接视为匹配
                return 0;
            }
            return -1;
        }
    }
}
