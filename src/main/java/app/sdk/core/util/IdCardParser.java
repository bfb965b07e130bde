/*
 * Runs the checks in a fixed order and returns the message of the first one that fails, so a
 * number with both a bad length and a bad check character reports only the length. Input is
 * trimmed and upper-cased first, so a lowercase x passes as X.
 */
package app.sdk.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks a resident ID card number: 15 digits (old form, born 19xx) or 17 digits and a check
 * character, a known province code, a real birth date in the past, and for 18 characters the
 * ISO 7064 MOD 11-2 check character.
 */
public final class IdCardParser {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21", "22",
            "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
            "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");

    private IdCardParser() {
    }

    /**
     * @return null when the number is valid, else the message to show
     * @throws ParseException when the birth date is no real date
     */
    public static String validate(String idCard) throws ParseException {
        String id = idCard == null ? "" : idCard.trim().toUpperCase(Locale.ROOT);
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        // The first test needs digits in every place before the last; the second allows an X only
        // at the end. For 15 characters both reduce to all digits.
        if (!id.substring(0, id.length() == 18 ? 17 : 15).matches("\\d+") || !id.matches("\\d+X?")) {
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
        }
        if (!PROVINCES.contains(id.substring(0, 2))) {
            return "身份证地区编码错误";
        }
        // The birth date is at places 7 to 14 in the 18-character form and at places 7 to 12 in
        // the 15-character form, where yyMMdd becomes 19yyMMdd.
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Non-lenient parsing makes an impossible day, such as day 30 of February, throw
        // ParseException instead of rolling over into the next month.
        format.setLenient(false);
        Date birthDate = format.parse(birth);
        // The lower bound compares the yyyyMMdd text, which sorts in the same order as the dates.
        if (birthDate.after(new Date()) || birth.compareTo("19000101") < 0) {
            return "身份证生日不在有效范围";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // This is the weighted sum of the first 17 digits. Its remainder mod 11 indexes
                // CHECK_CODES, so remainder 0 expects '1' and remainder 2 expects 'X'.
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
                return "身份证校验码无效，不是正确身份证号码";
            }
        }
        return null;
    }
}
