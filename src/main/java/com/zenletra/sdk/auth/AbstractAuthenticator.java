/*
 * Base for authenticators that hands a message by its type to doRegister, doAuthenticate or
 * doDeregister; subclasses implement only those steps and answer through the callback they
 * receive.
 */
package com.zenletra.sdk.auth;

import com.zenletra.sdk.auth.message.AuthenticatorMessage;

/**
 * Hands each message to the step its type names; the steps answer through the callback.
 */
public abstract class AbstractAuthenticator implements IAuthenticator {

    @Override
    public void process(AuthenticatorMessage message, AuthenticatorCallback callback) {
        switch (message.getType()) {
            case AuthenticatorMessage.MSG_REGISTER_REQUEST:
                doRegister(message, callback);
                break;
            case AuthenticatorMessage.MSG_AUTHENTICATOR_REQUEST:
                doAuthenticate(message, callback);
                break;
            case AuthenticatorMessage.MSG_DEREGISTER_REQUEST:
                doDeregister(message, callback);
                break;
            default:
                // An unknown type is only logged, so no callback method is called for it.
                AuthenticatorLOG.debug("AbstractAuthenticator", "unknown message type " + message.getType());
        }
    }

    /**
     * Starts the step without a callback; its outcome is not returned.
     */
    @Override
    public String process(AuthenticatorMessage message) {
        // Subclass steps receive a null callback on this path.
        process(message, null);
        return null;
    }

    protected abstract void doRegister(AuthenticatorMessage message, AuthenticatorCallback callback);

    protected abstract void doAuthenticate(AuthenticatorMessage message, AuthenticatorCallback callback);

    protected abstract void doDeregister(AuthenticatorMessage message, AuthenticatorCallback callback);
}
