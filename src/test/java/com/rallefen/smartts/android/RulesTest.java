/*
 * Plain JUnit tests, with no Robolectric runner, of the static input checks in Verify and of Md5.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallefen.smartts.android.util.Md5;
import com.rallefen.smartts.android.util.Verify;

import org.junit.Test;

/** The checks the forms rest on: identity numbers, phones, nicknames and password hashes. */
public class RulesTest {

    @Test
    public void identityNumbersNeedEighteenCharactersAndTheRightCheckDigit() {
        // The final X passes in either case.
        assertTrue(Verify.isCorrectIdentity("11010519491231002X"));
        assertTrue(Verify.isCorrectIdentity("11010519491231002x"));
        assertTrue(Verify.isCorrectIdentity("130203199001011239"));
        // Only the last digit differs from a valid number, so the check digit is computed, not
        // only its format checked.
        assertFalse(Verify.isCorrectIdentity("130203199001011234"));
        // 16 and 19 characters fail, as does an X before the last place.
        assertFalse(Verify.isCorrectIdentity("1101051949123100"));
        assertFalse(Verify.isCorrectIdentity("11010519491231002X1"));
        assertFalse(Verify.isCorrectIdentity("1101051949123X002X"));
    }

    @Test
    public void phonesAreElevenDigitMobileNumbers() {
        assertTrue(Verify.isCorrectPhone("13900000000"));
        // A second digit of 2 fails; 10 or 12 digits and a letter fail as well.
        assertFalse(Verify.isCorrectPhone("12900000000"));
        assertFalse(Verify.isCorrectPhone("1390000000"));
        assertFalse(Verify.isCorrectPhone("139000000001"));
        assertFalse(Verify.isCorrectPhone("1390000000a"));
    }

    @Test
    public void emojiAreRefusedButChineseAndDigitsPass() {
        // The high half of a surrogate pair counts as an emoji on its own, so a check run char by
        // char catches it.
        assertTrue(Verify.isEmojiCharacter("\uD83D\uDE00".charAt(0)));
        assertTrue(Verify.isEmojiCharacter('\u2764'));
        assertFalse(Verify.isEmojiCharacter('明'));
        assertFalse(Verify.isEmojiCharacter('a'));
        assertFalse(Verify.isEmojiCharacter('7'));
    }

    @Test
    public void passwordsAreSentAsLowerCaseHexMd5() {
        // Standard MD5 digests, given as 32 lower-case hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.getMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.getMD5(""));
    }
}
