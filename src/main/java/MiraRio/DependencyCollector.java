package MiraRio;

/**
 * Visits a script while RsdReader parses it.
 */
public class DependencyCollector {
}
