/*
 * Checks NextInputs validation, built through AndroidInputsExtend, over three fields that each
 * pair a Required scheme with a verifier scheme in varying order. Messages the display receives
 * are gathered in shown, so each test reads which messages a failed check produced and how many.
 * JUnit makes a new instance per test, so shown starts empty each time.
 */
package com.github.lanvetix.inputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.lanvetix.inputs.verifiers.BankCardVerifier;
import com.github.lanvetix.inputs.verifiers.MACAddressVerifier;
import com.github.lanvetix.inputs.verifiers.NumericVerifier;
import com.lanbedex.common.base.utils.NextInputsExtend.AndroidInputsExtend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InputsTest {

    private final List<String> shown = new ArrayList<>();

    /** A form of card, MAC address and number, each field required, built as StaticScheme builds the screens' schemes. */
    private boolean check(String card, String mac, String number) {
        // The display only records the message, so no views are needed.
        NextInputs inputs = new AndroidInputsExtend().setMessageDisplay((input, message) -> shown.add(message));
        inputs.add(() -> card, StaticScheme.Required(), new Scheme(new BankCardVerifier(), 0, "card"));
        inputs.add(() -> mac, new Scheme(new MACAddressVerifier(), 0, "mac"), StaticScheme.Required());
        // This Required carries its own message; the MAC field's Required keeps the default one
        // seen in the last test.
        inputs.add(() -> number, StaticScheme.Required().msg("number required"), new Scheme(new NumericVerifier(), 0, "number"));
        return inputs.test();
    }

    @Test
    public void verifiersPassValidValues() {
        assertTrue(check("4111 1111 1111 1111", "00-24-41-8a-ef-55", "-1.5e3"));
        assertTrue(check("4111-1111-1111-1111", "00:24:41:8A:EF:55", "0x1F"));
        assertTrue(shown.isEmpty());
    }

    @Test
    public void firstFailureIsShownAndStopsTheCheck() {
        // The card differs from the valid number only in its last digit and fails. Only the card
        // message appears, although the MAC and the number are also invalid, because the check
        // stops at its first failure.
        assertFalse(check("4111 1111 1111 1112", "00:24-41:8A:EF:55", "1.2.3"));
        assertEquals("[card]", shown.toString());
        shown.clear();
        // With a valid card, the mixed-separator MAC fails next. In the following call only the
        // upper-case 0X prefix makes the number fail, so each call adds one message.
        assertFalse(check("4111111111111111", "00:24-41:8A:EF:55", "1"));
        assertFalse(check("4111111111111111", "00:24:41:8A:EF:55", "0X1F"));
        assertEquals("[mac, number]", shown.toString());
    }

    @Test
    public void requiredRunsBeforeTheOtherSchemes() {
        // MAC's own verifier lets an empty value pass, and Required, though added after it, reports.
        assertFalse(check("4111111111111111", "", "1"));
        assertFalse(check("4111111111111111", "00:24:41:8A:EF:55", ""));
        assertEquals("[此为必填项目, number required]", shown.toString());
    }
}
