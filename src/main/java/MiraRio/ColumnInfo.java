/*
 * Holds a column's index, text and values, starting at -1, empty text and no values.
 */
package MiraRio;

class ColumnInfo
{
	public int index = -1;
	public String text = "";
	public String[] values = new String[0];
}
