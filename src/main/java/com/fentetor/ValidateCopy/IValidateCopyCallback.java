/*
 * Receives one of three outcomes of a copy check: no check needed, allowed, or refused with a
 * message.
 */
package com.fentetor.ValidateCopy;

public interface IValidateCopyCallback {
    public void noNeed();

    public void allow();

    public void dontAllow(String message);
};
