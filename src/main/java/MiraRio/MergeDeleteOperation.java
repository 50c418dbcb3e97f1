package MiraRio;

public class MergeDeleteOperation extends ConnectionHolder{
	
	public MergeDeleteOperation(){
		super(MergeAction.MERGE_DELETE);
	}
}
