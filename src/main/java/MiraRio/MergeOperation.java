package MiraRio;

public abstract class MergeOperation {
	MergeAction action;
  
	/**
	 * The action is kept as given; null is not refused here.
	 */
	public MergeOperation(MergeAction action) {
		this.action = action;
	}

	/**
	 * Returns the merge action that this operation does.
	 */
	public MergeAction getAction() { return action; }
}
