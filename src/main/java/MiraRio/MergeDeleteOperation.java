/*
 * Merge operation whose constructor fixes its action to MERGE_DELETE.
 */
package MiraRio;

public class MergeDeleteOperation extends MergeOperation{
	
	public MergeDeleteOperation(){
		super(MergeAction.MERGE_DELETE);
	}
}
