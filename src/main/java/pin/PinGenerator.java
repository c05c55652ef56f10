package pin;

import java.security.SecureRandom;

/**
 * Makes the support PIN of a new account when the user is not asked for one: random digits.
 */
public class PinGenerator {

    private static final SecureRandom random = new SecureRandom();

    public static String generate(int length) {
        StringBuilder pin = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            pin.append(random.nextInt(10));
        }
        return pin.toString();
    }
}
