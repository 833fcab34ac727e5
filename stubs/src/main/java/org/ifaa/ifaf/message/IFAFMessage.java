// Stand-in for the IFAF SDK's message from the server to a trusted app: a header and the data to sign.
package org.ifaa.ifaf.message;

import org.ifaa.ifaf.OperationHeader;

public class IFAFMessage {
    private OperationHeader header;
    private SignedData signedData;

    public OperationHeader getHeader() {
        return header;
    }

    public SignedData getSignedData() {
        return signedData;
    }

    public static class SignedData {
        /** Base64 (URL-safe alphabet) of the data for the trusted app. */
        private String identifyData;

        public String getIdentifyData() {
            return identifyData;
        }
    }
}
