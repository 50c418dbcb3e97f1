/*
 * Exception for an attempt to modify a read-only item, with a fixed code and message.
 */
package MiraRio;

class ItemReadOnlyException extends DataSourceException {

	public ItemReadOnlyException() {
		super("rsb:item", "This item cannot be modified.");
	}
}
