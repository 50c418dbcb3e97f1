package MiraRio;

import java.security.SecureRandom;

/**
 * The random number source of the secure channels.
 */
class RandomSource extends SecureRandom {
}
