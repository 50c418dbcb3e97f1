package MiraRio;

public abstract class MergeOperation {
	MergeAction provider;
  
	public MergeOperation(MergeAction provider) {
		this.provider = provider;
	}

	/**
	 * Returns the provider that this class is working for.
	 */
	public MergeAction getProvider() { return provider; }
}
