/*
 * Declares an empty public class that has no fields or methods.
 */
package com.github.lanvetix.inputs;

public class MyClass {

}
