/*
 * Checks password strength: true only for six or more characters that include an ASCII digit, an
 * uppercase letter, a lowercase letter and one other character.
 */
package tw.norrafen.iBabyViewer;

public class Util {
    public static boolean isPassword(String password) {
        int length = password.length();
        if (length < 6) return false;

        int num = 0;      //數字
        int upperCase = 0;   //大寫
        int lowerCase = 0;      //小寫
        int other = 0;
        for (int i = 0; i < length; i++) {
            char c = password.charAt(i);
            // "Ab1!xy" counts 1, 1, 3, 1 and passes; "Abc123" has no other character and fails; a
            // non-ASCII letter counts as other.
            if (c >= 48 && c <= 57) {
                ++num;
                continue;
            } else if (c >= 65 && c <= 90) {
                ++upperCase;
                continue;
            } else if (c >= 97 && c <= 122) {
                ++lowerCase;
                continue;
            } else {
                ++other;
            }
        }

        if (num != 0 && lowerCase != 0 && upperCase != 0 && other != 0) {
            return true;
        } else {
            return false;
        }
    }
}
