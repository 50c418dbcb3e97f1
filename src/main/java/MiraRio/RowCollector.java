/*
 * Gathers rows in memory: each onRow call takes the session's connection row, copies the schema
 * row's settings into it and appends it, while onComplete ignores its batch. getCollected returns
 * the live vector, not a copy.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.Vector;

class RowCollector
		implements RowHandler, BatchHandler
{
	private Vector<ResponseRow> collected = new Vector<>();

	public Vector<ResponseRow> getCollected() {
		return collected;
	}

	@Override
	public void onRow(DatabaseSession session)
			throws DataSourceException
	{
		ResponseRow row = session.getConnection();

		ConfigUtil.copySettings(session.getSchema(), row, false);

		collected.add(row);
	}

	@Override
	public void onComplete(ArrayList<ResponseRow> rows)
			throws DataSourceException
	{
	}
}
