package com.norvolin.contamination.core.models;

/**
 * A mobile user as the server lists it; logs in with its PIN and is sent back inside each
 * measurement.
 */
public class User {
    private int id;
    private String name;
    private String pin;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPin() {
        return pin;
    }
}
