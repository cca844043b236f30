package com.norvolin.contamination.core.models;

/**
 * A ready-made measurement comment the server offers.
 */
public class DefaultComment {
    private int key;
    private String text;

    public int getKey() {
        return key;
    }

    public String getText() {
        return text;
    }
}
