/*
 * Checks card numbers by their form and Luhn check digit alone.
 */
package devTools;

/**
 * Credit card number helpers.
 */
public class CCUtils {

    /**
     * True when the number, spaces and dashes aside, has 12 to 19 digits and passes the Luhn
     * check digit test. Example: "4111 1111 1111 1111" passes, "4111 1111 1111 1112" does not.
     */
    public static boolean validCC(String number) {
        if (number == null) {
            return false;
        }
        // Only spaces and dashes are dropped, so "4111-1111 1111-1111" is read as 16 digits, while
        // any other character fails the pattern below.
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // From the right, every second digit is doubled; a doubled digit over 9 counts as its
        // digit sum (e.g. 8 -> 16 -> 7).
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        // For 4111 1111 1111 1111 the sum is 30: eight undoubled ones give 8, seven doubled ones
        // give 14, and the leading 4 doubled gives 8.
        return sum % 10 == 0;
    }
}
