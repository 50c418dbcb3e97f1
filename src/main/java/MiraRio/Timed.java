/*
 * Single-method interface reporting an elapsed time in milliseconds, so a lambda can implement it.
 */
package MiraRio;

interface Timed {
    long elapsedMillis();
}
