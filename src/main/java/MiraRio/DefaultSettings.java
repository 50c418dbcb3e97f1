/*
 * Settings preset: the constructor applies one setOption call, then sets mode to 3.
 */
package MiraRio;

class DefaultSettings extends SettingsBase
{
	public DefaultSettings()
	{
		setOption(9, 6, false);
		mode = 3;
	}
}
