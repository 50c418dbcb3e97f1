package MiraRio;

import java.util.ArrayList;
import java.util.Vector;

class RowCollector
		implements RowHandler, BatchHandler
{
	private Vector<Settings> collected = new Vector<>();

	public Vector<Settings> getCollected() {
		return collected;
	}

	@Override
	public void onRow(DatabaseSession ctx)
			throws DataSourceException
	{
		Settings row = ctx.getConnection();

		ConfigUtil.copy(ctx.getSchema(), row, false);

		collected.add(row);
	}

	@Override
	public void onComplete(ArrayList<Settings> args)
			throws DataSourceException
	{
	}
}
