/*
 * Immutable wrapper around a single string that is set at construction.
 */
package com.ixsatra.search.entity;

public class TextHolder {
    private String text;
    public TextHolder(String text){ this.text = text;}
    public String getText() {
        return text;
    }
}
