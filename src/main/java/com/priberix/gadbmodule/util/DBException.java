/*
 * A checked exception that carries only a message; getMessage returns the message given to the
 * constructor.
 */
package com.priberix.gadbmodule.util;

public class DBException extends Exception {

    public DBException(String s) {
        super(s);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
