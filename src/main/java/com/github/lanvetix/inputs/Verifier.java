/*
 * One check on a value; false or a thrown exception fails it.
 */
package com.github.lanvetix.inputs;

public interface Verifier {

    boolean perform(String value) throws Exception;
}
