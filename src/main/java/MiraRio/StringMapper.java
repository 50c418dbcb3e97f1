/*
 * Single-method interface mapping one string to another, so a lambda can implement it.
 */
package MiraRio;

interface StringMapper {
    String map(String input);
}
