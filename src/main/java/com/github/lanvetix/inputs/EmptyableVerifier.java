package com.github.lanvetix.inputs;

/**
 * An empty value passes; whether a field is required is the Required scheme's job.
 */
public abstract class EmptyableVerifier implements Verifier {

    @Override
    public final boolean perform(String value) throws Exception {
        if (value == null || value.length() == 0) {
            return true;
        }
        return performTestNotEmpty(value);
    }

    public abstract boolean performTestNotEmpty(String value) throws Exception;
}
