/*
 * Contract for a stored lock secret: set, check, check with reset on failure, clear.
 */
package com.talvelor;

public interface LockStore {

    void clear();

    void setPassword(String password);

    boolean verifyAndReset(String password);

    boolean matches(String password);
}
