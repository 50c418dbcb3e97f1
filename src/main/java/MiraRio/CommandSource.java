/*
 * Marker interface that adds no members to CommandBase.
 */
package MiraRio;

public interface CommandSource
		extends CommandBase
{
}
