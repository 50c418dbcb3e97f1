package MiraRio;

/**
 * Where the conditions of a ConditionMap are evaluated; the ranges of literal values read nothing from it.
 */
public interface Environment {
}
