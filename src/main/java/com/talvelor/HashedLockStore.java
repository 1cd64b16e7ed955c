/*
 * Keeps only a hash of the lock secret: setPassword hashes and stores it, matches compares a new
 * input's hash with it, and verifyAndReset does the same but drops the stored hash on a mismatch.
 */
package com.talvelor;

import com.drateza.comic.util.AppUtils;

public class HashedLockStore implements LockStore {

    private String storedHash;

    public HashedLockStore() {
    }

    /**
     * Takes an already-hashed value, such as one read back from settings, and stores it unchanged.
     */
    public HashedLockStore(String hash) {
        storedHash = hash;
    }

    @Override
    public void clear() {
        storedHash = null;
    }

    @Override
    public void setPassword(String password) {
        storedHash = hash(password);
    }

    @Override
    public boolean verifyAndReset(String password) {
        String hashed = hash(password);
        if (hashed.equals(storedHash)) {
            return true;
        }
        // After a failed check the store is empty, so every later matches or verifyAndReset
        // returns false until setPassword runs again.
        storedHash = null;
        return false;

    }

    @Override
    public boolean matches(String password) {
        return hash(password).equals(storedHash);
    }

    public String getHash() {
        return storedHash;
    }

    /**
     * Wraps the input in the same fixed text on both sides and passes its bytes, in the platform
     * default charset, to AppUtils.md5Hex.
     */
    public String hash(String s) {
        String message = "123489-09834-2134121" + s + "123489-09834-2134121";
        return AppUtils.md5Hex(message.getBytes());
    }
}
