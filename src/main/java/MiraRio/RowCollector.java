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
	public void onRow(DatabaseSession ctx)
			throws DataSourceException
	{
		ResponseRow row = ctx.getConnection();

		ConfigUtil.copySettings(ctx.getSchema(), row, false);

		collected.add(row);
	}

	@Override
	public void onComplete(ArrayList<ResponseRow> args)
			throws DataSourceException
	{
	}
}
