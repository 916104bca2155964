// Stand-in for the analytics SDK's PyzeException (missing from the tree copy): an SDK error with its code.
package com.valravik.android.service;

public class PyzeException extends Exception {

    public PyzeException(int code, String message) {
        super(code + ": " + message);
    }
}
