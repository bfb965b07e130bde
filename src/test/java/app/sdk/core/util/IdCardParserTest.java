/*
 * Checks IdCardParser.validate. It returns null for a valid number and, otherwise, the message of
 * the first rule the number breaks. It throws ParseException when the birth digits are no real
 * date.
 */
package app.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class IdCardParserTest {

    @Test
    public void acceptsValidNumbers_checkCharacterXInEitherCase_and15Digits() throws ParseException {
        assertNull(IdCardParser.validate("110101199001011237"));
        // The check character X is accepted as upper or lower case.
        assertNull(IdCardParser.validate("11010119900101127X"));
        assertNull(IdCardParser.validate("11010119900101127x"));
        // A 15-digit number of digits only is accepted.
        assertNull(IdCardParser.validate("110101900101123"));
    }

    @Test
    public void refusesWrongCheckDigitLengthCharactersAndRegion() throws ParseException {
        assertEquals("身份证校验码无效，不是正确身份证号码", IdCardParser.validate("110101199001011238"));
        // The empty string fails on length, before any other rule.
        assertEquals("身份证号码长度应该为15位或18位", IdCardParser.validate(""));
        assertEquals("身份证号码长度应该为15位或18位", IdCardParser.validate("1101011990010112377"));
        // Both lengths fail the character rule when a non-digit stands anywhere but the last place
        // of an 18-character number.
        assertEquals("身份证15位号码都应为数字；18位号码除最后一位外，都应为数字", IdCardParser.validate("1101011990010X1237"));
        assertEquals("身份证15位号码都应为数字；18位号码除最后一位外，都应为数字", IdCardParser.validate("11010190010112X"));
        assertEquals("身份证地区编码错误", IdCardParser.validate("990101199001011237"));
    }

    @Test
    public void refusesBirthDatesInTheFutureOrBefore1900() throws ParseException {
        // Tomorrow in yyyyMMdd form fills the birth digits after the six region digits, so the
        // number is one day in the future whenever the test runs.
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals("身份证生日不在有效范围", IdCardParser.validate("110101" + tomorrow + "0000"));
        // Born 1899-12-31, one day before the allowed range starts.
        assertEquals("身份证生日不在有效范围", IdCardParser.validate("110101189912310000"));
    }

    @Test(expected = ParseException.class)
    public void noRealBirthDate_throwsParseException() throws ParseException {
        // February 30 is no calendar date, so the parser throws instead of returning a message.
        IdCardParser.validate("110101199002301237");
    }
}
