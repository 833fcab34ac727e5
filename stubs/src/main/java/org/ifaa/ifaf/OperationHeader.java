// Stand-in for the IFAF SDK's operation header: what the server's message says the operation is.
package org.ifaa.ifaf;

public class OperationHeader {
    private String op;
}
