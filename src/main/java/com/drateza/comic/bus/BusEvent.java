/*
 * Carries an integer event type plus any number of arguments for the bus; reading an index past
 * the end yields null instead of throwing.
 */
package com.drateza.comic.bus;

public class BusEvent {

    private int type;
    private Object[] args;

    public BusEvent(int type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public int getType() {
        return type;
    }

    public Object getArg(int index) {
        if (index < args.length)
            return args[index];
        return null;
    }

    public Object getFirstArg() {
        return getArg(0);
    }
}
