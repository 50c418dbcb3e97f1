package MiraRio;

public abstract class ConnectionHolder {
	MergeAction provider;
  
	public ConnectionHolder(MergeAction provider) {
		this.provider = provider;
	}

	/**
	 * Returns the provider that this class is working for.
	 */
	public MergeAction getProvider() { return provider; }
}
