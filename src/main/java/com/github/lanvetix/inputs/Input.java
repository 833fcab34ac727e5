package com.github.lanvetix.inputs;

/**
 * A value to be checked, read when the check runs.
 */
public interface Input {

    String getValue();
}
