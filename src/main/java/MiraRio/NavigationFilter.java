/*
 * Decides which parts of a query filter can be sent on as a navigation filter, and writes the
 * accepted parts through the FilterBuilder superclass. buildFilter walks the expression tree
 * recursively and checks each comparison against its column's supported operators and LIKE match
 * type. The inBinaryOperation flag makes the operands of a nested AND only report their support,
 * so the outermost AND writes the whole clause once. Columns carrying a navigation property are
 * left out of the written column list and are gathered by getNavigationProperties into a
 * comma-separated list instead.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NavigationFilter extends FilterBuilder
{
	private ArrayList<String> navProperties;
	/**
	 * True while the operands of an AND are being checked; it is saved and restored around each
	 * AND, so nested ANDs see it set.
	 */
	private boolean inBinaryOperation;
	public boolean inlineNavigation;

	NavigationFilter() {
		inBinaryOperation = false;
		inlineNavigation = false;
		navProperties = new ArrayList<String>();
		setEnabled(true);
		setDateFormat("yyyy-MM-dd'T'HH:mm:ss.fffffffZ");
	}

	@Override
	public NodeSupport getNodeSupport(QueryNode node)
	{
		// Reports INLINE when either the superclass supports the node or inline navigation is
		// switched on; it reports NONE only when both fail.
		if (super.getNodeSupport(node) == NodeSupport.NONE && !inlineNavigation) {
			return NodeSupport.NONE;
		}
		else {
			return NodeSupport.INLINE;
		}
	}
	
	public void setInlineNavigation(boolean b)
	{
		this.inlineNavigation = b;
	}

	@Override
	protected FilterSupport buildFilter(StringBuilder whereClause, StringBuilder navigationFilterClause,
			ColumnExpression node, boolean isConstantScan,
			Hashtable<String, String> mappings, String inlineQuery) throws DataSourceException
	{
		if(node instanceof AndExpression)
		{
			boolean outerOperation = inBinaryOperation;
			inBinaryOperation = true;
			AndExpression andNode = (AndExpression) node;

			FilterSupport leftPart = buildFilter(whereClause, navigationFilterClause, 
					andNode.getLeft(), isConstantScan, mappings, inlineQuery);
			FilterSupport rightPart = buildFilter(whereClause, navigationFilterClause, 
					andNode.getRight(), isConstantScan, mappings, inlineQuery);
			inBinaryOperation = outerOperation;

			if (leftPart != FilterSupport.NONE && rightPart != FilterSupport.NONE)
			{
				// A nested AND only reports FULL and leaves the writing to the outermost AND,
				// which passes its whole node to the superclass once.
				return outerOperation ? FilterSupport.FULL : super.buildFilter(whereClause, navigationFilterClause, node, 
						isConstantScan, mappings, inlineQuery);
			}
			
			return FilterSupport.NONE;
		} else if (node instanceof UnaryExpression) 
		{
				// The operand is probed against a throwaway builder, so nothing is written; if it
				// is supported, control falls through to the superclass with the whole unary node.
				if (buildFilter(new StringBuilder(), navigationFilterClause, ((UnaryExpression)node).getOperand(), 
						isConstantScan, mappings, inlineQuery) == FilterSupport.NONE) return FilterSupport.NONE;
		} else if (node instanceof ComparisonExpression)	
		{		
			ComparisonExpression curnode = (ComparisonExpression) node;
			
			ConditionOperand leftCondition = new ConditionOperand();
			ConditionOperand rightCondition = new ConditionOperand();
			ComparisonOperator op = curnode.getOperator();
			SettingsParser.resolveOperands(curnode, 
					leftCondition, rightCondition, table, op, "");
			
			if (leftCondition.column == null) 
			{
				return FilterSupport.NONE;
			}
			
			// A LIKE whose pattern is of the EndsWith, Contains or Pattern match type is rejected;
			// other match types continue.
			if (op.equals(ComparisonOperator.LIKE)) 
			{
				LikeMatcher.MatchType action = LikeMatcher.getMatchType(rightCondition.literal);
				if (action.equals(LikeMatcher.MatchType.EndsWith)
					|| action.equals(LikeMatcher.MatchType.Contains)
					|| action.equals(LikeMatcher.MatchType.Pattern)) 
				{					
					return FilterSupport.NONE;
				}
			}
				
			String supportedOperators = leftCondition.column.getProperty("other:supportedoperators");
			if (ConfigUtil.isNullOrEmpty(supportedOperators) || !SettingsParser.isOperatorSupported(supportedOperators, op)) 
			{				
				// An unsupported strict comparison is widened: x < 5 becomes x <= 5 when the
				// column supports SMALLER_EQUAL, and likewise > becomes >=. Any other unsupported
				// operator is rejected.
				if (op == ComparisonOperator.SMALLER && SettingsParser.isOperatorSupported(supportedOperators, ComparisonOperator.SMALLER_EQUAL)) 
				{				
					node = new ComparisonExpression(
							curnode.getLeftOperand(), ComparisonOperator.SMALLER_EQUAL, curnode.getRightOperand());
				} else if (op == ComparisonOperator.BIGGER && SettingsParser.isOperatorSupported(supportedOperators, ComparisonOperator.BIGGER_EQUAL)) 				
				{				
					node = new ComparisonExpression(
							curnode.getLeftOperand(), ComparisonOperator.BIGGER_EQUAL, curnode.getRightOperand());				
				} else {					
					return FilterSupport.NONE;
				}
			}
			
			// Inside an AND this only reports support without writing; the outermost AND writes
			// its operands.
			if (inBinaryOperation) 
			{
				return FilterSupport.FULL;
			}
			
			
		} 
		
		return super.buildFilter(whereClause, navigationFilterClause, node, isConstantScan, mappings, inlineQuery);
	}

	@Override
	protected String translateNode(QueryNode node) throws DataSourceException	
	{	
		return super.translateNode(node);
	}

	@Override
	protected void appendColumn(Column col, String tablePrefix, StringBuilder response, List<String> attributes)	throws DataSourceException {
		String colName = col.getProperty("other:navproperty");
		// Columns with a navigation property are not written as plain columns;
		// getNavigationProperties lists them instead.
		if (ConfigUtil.isNullOrEmpty(colName)) {
			super.appendColumn(col, tablePrefix, response, attributes);
		}
	}
	
	public String getNavigationProperties()
	{
		// navProperties keeps its entries between calls and skips duplicates, so each navigation
		// property name is stored once.
		for (Column col : table.getColumns()) 
        {
            String navproperty = col.getProperty("other:navproperty");
            if (!ConfigUtil.isNullOrEmpty(navproperty) && !navProperties.contains(col.getProperty("other:navproperty"))) 
            {
            	navProperties.add(col.getProperty("other:navproperty"));
            }
        }
		
		boolean first = false;
		for (String navproperty : navProperties)
        {
        	// first becomes true after the first name, so a comma precedes every later name: a and
        	// b are appended to expand as a,b.
        	if (first) {
        		expand += ",";
        	}
        	expand += navproperty;
        	first = true;
        }
		
		return expand;
	}
}
