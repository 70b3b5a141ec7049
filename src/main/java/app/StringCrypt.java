/*
 * The activity and the tests read stored settings under keys passed through decrypt.
 */
package app;

public class StringCrypt {

    // The app hides its own strings behind this call; nothing is decoded here: it hands back what it is given.
    public static String decrypt(String s) {
        return s;
    }
}
