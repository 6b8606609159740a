/*
 * Names three environments, each tied to a fixed integer returned by getValue.
 */
package com.ixsatra.search.base.base_http;

public enum EnvType {
    DEV(1),
    TEST(2),
    RELEASE(3);

    private int value;

    private EnvType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
