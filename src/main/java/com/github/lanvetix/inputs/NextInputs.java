/*
 * Keeps two lists with the same indexes: an input and its sorted schemes. test walks them in the
 * same order and reads each value only when the check runs.
 */
package com.github.lanvetix.inputs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks inputs in the order they were added and stops at the first failure, whose message goes
 * to the message display.
 */
public class NextInputs {

    private final List<Input> inputs = new ArrayList<>();
    /**
     * Each index here holds the schemes of the input at the same index in inputs.
     */
    private final List<List<Scheme>> schemes = new ArrayList<>();
    private MessageDisplay messageDisplay;

    public NextInputs add(Input input, Scheme... inputSchemes) {
        List<Scheme> list = new ArrayList<>(Arrays.asList(inputSchemes));
        // List.sort is stable, so schemes with equal priority keep the order given; Required at
        // -1024 runs before ChineseMobile at 0.
        list.sort((a, b) -> Integer.compare(a.priority, b.priority));
        inputs.add(input);
        schemes.add(list);
        return this;
    }

    public NextInputs setMessageDisplay(MessageDisplay messageDisplay) {
        this.messageDisplay = messageDisplay;
        return this;
    }

    public boolean test() {
        for (int i = 0; i < inputs.size(); i++) {
            Input input = inputs.get(i);
            // The value is read once per input, and all of its schemes check that same string.
            String value = input.getValue();
            for (Scheme scheme : schemes.get(i)) {
                boolean passed;
                try {
                    passed = scheme.verifier.perform(value);
                } catch (Exception e) {
                    // A verifier that throws counts as a failure, and its scheme's message is
                    // shown.
                    passed = false;
                }
                if (!passed) {
                    if (messageDisplay != null) {
                        messageDisplay.show(input, scheme.message);
                    }
                    // Returns after the first failed scheme, so later inputs and schemes are not
                    // checked.
                    return false;
                }
            }
        }
        // Also true when no input was added.
        return true;
    }
}
