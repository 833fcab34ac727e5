package com.github.lanvetix.inputs;

/**
 * A verifier with the message shown when it fails; a lower priority runs first.
 */
public class Scheme {

    final Verifier verifier;
    final int priority;
    String message;

    Scheme(Verifier verifier, int priority, String message) {
        this.verifier = verifier;
        this.priority = priority;
        this.message = message;
    }

    public Scheme msg(String message) {
        this.message = message;
        return this;
    }
}
