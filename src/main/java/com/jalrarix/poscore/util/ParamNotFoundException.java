/*
 * Unchecked exception signalling that a named parameter is missing, optionally naming the type it
 * was looked up for.
 */
package com.jalrarix.poscore.util;

public class ParamNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 4485834193374495824L;

    public ParamNotFoundException(String paramName) {
        super("param not found:" + paramName);
    }

    public ParamNotFoundException(String paramName, String fname) {
        super("param not found:" + paramName + " for type:" + fname);
    }
}
