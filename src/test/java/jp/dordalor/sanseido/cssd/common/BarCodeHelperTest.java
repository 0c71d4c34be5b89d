package jp.dordalor.sanseido.cssd.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Check digits: EAN-13 (member card, ISBN) and Code 39 mod 43 (e-book purchase barcode). */
public class BarCodeHelperTest {

    @Test
    public void ean13CheckDigitOfTheFirstTwelveDigits() {
        BarCodeHelper helper = new BarCodeHelper(400, 150, null);
        assertEquals("5", helper.getCheckDigit13("978416000101"));
        assertEquals("2", helper.getCheckDigit13("9784102002039")); // a 13th digit is not read
        assertEquals("0", helper.getCheckDigit13("978400000000")); // weighted sum a multiple of 10
    }

    @Test
    public void code39Mod43CheckCharacterIsAppended() {
        assertEquals("100123-11", BarCodeHelper.getCheckDigit43("100123-1")); // 44 mod 43 = 1
        assertEquals("CODE39W", BarCodeHelper.getCheckDigit43("CODE39")); // 75 mod 43 = 32 -> W
        assertEquals("AB-12 $8", BarCodeHelper.getCheckDigit43("AB-12 $")); // 137 mod 43 = 8
    }
}
