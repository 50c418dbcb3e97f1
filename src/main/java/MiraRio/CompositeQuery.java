/*
 * Represents a two-sided set operation over two query nodes, with `all` choosing between keeping
 * every row and keeping each distinct row once. Items from the left side are gathered at
 * construction and items from the right side when it is set. Columns, child columns and metadata
 * all come from the left side alone, and visitors walk the left side before the right. Cloning
 * copies both sides.
 */
package MiraRio;

public class CompositeQuery extends QueryNode {
	
	private Owner owner;
	private QueryNode leftSource, rightSource;
	private ObjectList<OrderByItem> extras = new ObjectList<OrderByItem>();
	private boolean all;

	/**
	 * The left side may be null, as `clone` passes, and then no items are copied.
	 */
	public CompositeQuery(QueryNode left, QueryContext queryContext) {
		super(queryContext);
		this.leftSource = left;
		if (leftSource !=null && leftSource.getItems() !=null) { 
			for (QueryItem queryObj : this.leftSource.getItems()) {
				items.add(queryObj);
			}
		}
	}	
	
	@Override
	public void accept(QueryVisitor visitor) throws Exception {
		if(leftSource != null) 
			leftSource.accept(visitor);
		if(rightSource != null) 
			rightSource.accept(visitor);
	}

	/**
	 * The left side alone defines the result's columns, so these delegates need a non-null left
	 * side.
	 */
	@Override
	public Table findColumn(String name) {
		return leftSource.findColumn(name);
		
	}
	
	@Override
	public ObjectList<QueryColumn> getColumns() {
		return leftSource.getColumns(); 
	}

	@Override
	public ObjectList<ChildRecord> getChildColumns() {
		return getLeftSource().getChildColumns(); 
	}

	@Override
	public Table getMetadata() {
		return leftSource.getMetadata(); 
	}

	@Override
	public void setColumns(ObjectList<QueryColumn> columns) {
		getLeftSource().setColumns(columns);
	}

	@Override
	public void setExtras(ObjectList<OrderByItem> extras) {
		this.extras = extras;
	}

	@Override
	public ObjectList<OrderByItem> getExtras() {
		// A null `extras` yields a fresh empty list, so callers never receive null.
		if (extras == null) return new ObjectList<OrderByItem>();
		return extras;
	}

	public QueryNode getLeftSource() {
		return leftSource;
	}

	public QueryNode getRightSource() {
		return rightSource;
	}
	
	/**
	 * Right-side items are appended after the left ones. Calling this again adds the new side's
	 * items without removing the earlier ones.
	 */
	public void setRightSource(QueryNode rightSource) {
		this.rightSource = rightSource;
		if (this.rightSource != null && this.rightSource.getItems() != null) {
			for (QueryItem queryObj : this.rightSource.getItems()) {
				items.add(queryObj);
			}
		}
	}

	/** UNION ALL: every row of both sides; UNION: each distinct row once. */
	public boolean isAll() {
		return all;
	}

	public void setAll(boolean all) {
		this.all = all;
	}

	public Owner getOwner() {
	return owner;
	}

	public void setOwner(Owner owner) {
	this.owner = owner;
	}
	
	@Override
	public Object clone() {
		// Starts from an empty instance so that `copyFrom` can fill every field.
		CompositeQuery newStatement = new CompositeQuery(null, null);
		newStatement.copyFrom(this);
		return newStatement;
	}
	
	@Override
	protected void copyFrom(Statement2 source) {
		super.copyFrom(source);
		CompositeQuery sourceQuery = (CompositeQuery)source;
		// `extras` and both sides are cloned, while `owner` is shared by reference.
		extras = (sourceQuery.extras == null) ? null : (ObjectList<OrderByItem>)sourceQuery.extras.clone();
		owner = sourceQuery.owner;
		all = sourceQuery.all;
		leftSource = (sourceQuery.leftSource == null) ? null : (QueryNode)sourceQuery.leftSource.clone();
		rightSource = (sourceQuery.rightSource == null) ? null : (QueryNode)sourceQuery.rightSource.clone();
	}	
}
