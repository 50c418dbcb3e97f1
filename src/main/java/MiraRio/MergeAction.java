/*
 * Lists the three row actions a merge can perform: update, insert and delete.
 */
package MiraRio;

public enum MergeAction {

	MERGE_UPDATE,
	MERGE_INSERT,
	MERGE_DELETE
}
