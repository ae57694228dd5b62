/*
 * Unit checks of the input rules behind the screens. They cover Validator's digit, email,
 * password-length and code patterns; generatePassword hashing and its pass-through of a hash;
 * checkInput, which toasts on a space; and CountryCodeConfig lookups by name code and dial code.
 */
package com.velvonex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.fanti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    /**
     * Robolectric's application context, which checkInput needs for its toast and the country
     * config needs for its data.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void validatorRules() {
        assertTrue(Validator.isNumber("0912345678"));
        assertFalse(Validator.isNumber("09-12"));
        assertFalse(Validator.isNumber(""));
        assertTrue(Validator.validateEmail("player.one@mail.example.com"));
        assertFalse(Validator.validateEmail("player@mail"));
        assertFalse(Validator.validateEmail("player one@mail.com"));
        // The password bounds are 6 to 20 characters inclusive: lengths 6 and 20 pass, while 5 and
        // 21 fail.
        assertTrue(Validator.validatePassword("123456"));
        assertTrue(Validator.validatePassword("12345678901234567890"));
        assertFalse(Validator.validatePassword("12345"));
        assertFalse(Validator.validatePassword("123456789012345678901"));
        // A code may start with zero but must be all digits.
        assertTrue(Validator.validateVerificationCode("012345"));
        assertFalse(Validator.validateVerificationCode("12345a"));
    }

    @Test
    public void generatePasswordHashesTypedTextAndKeepsAStoredHash() {
        String hash = StringUtil.generatePassword("secret1");
        // The hash has the same length as this 32-character sample.
        assertEquals("a4d8f1d86a5a5bd0e0e1ab2e5d7afaf0".length(), hash.length());
        assertEquals(Cryptography.md5("secret1"), hash);
        // A value that is already a hash comes back unchanged, so a stored password is never
        // hashed twice.
        assertEquals(hash, StringUtil.generatePassword(hash));
        assertEquals("e14fcd72fc01736928c70c08a0328de5", StringUtil.generatePassword("123456"));
    }

    @Test
    public void checkInputRefusesSpacesWithAToastAndPassesEmptyText() {
        // Empty text passes, and no toast is shown for accepted input.
        assertTrue(StringUtil.checkInput(context, ""));
        assertTrue(StringUtil.checkInput(context, "abc!123"));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(StringUtil.checkInput(context, "abc 123"));
        assertEquals(context.getString(R.string.velvonex_input_illegal_limit), ShadowToast.getTextOfLatestToast());
        // The two Chinese characters are also refused.
        assertFalse(StringUtil.checkInput(context, "密碼"));
    }

    @Test
    public void countryCodesLookUpByNameCodeAndByDialCode() {
        CountryCodeConfig config = CountryCodeConfig.getInstance(context);
        // More than 20 countries are loaded.
        assertTrue(config.getCountyCodes().size() > 20);
        // The name-code lookup accepts lower case "tw".
        CountryCode taiwan = config.getCountyUseNameCode("tw");
        assertEquals("886", taiwan.getCode());
        assertEquals("TW", config.getCounty("886").getNameCode());
        assertEquals("HK", config.getCounty("852").getNameCode());
        // Unknown dial or name codes give null rather than an exception.
        assertNull(config.getCounty("0"));
        assertNull(config.getCountyUseNameCode("XX"));
    }
}
