/*
 * Shows a failed check's message for the input that failed.
 */
package com.github.lanvetix.inputs;

public interface MessageDisplay {

    void show(Input input, String message);
}
