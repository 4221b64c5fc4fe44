/*
 * Holds one fixed table of integer resource ids, built once when the class loads and shared
 * through a public static array.
 */
package com.jalretor.india;

public final class AttrIds {

    public static final int[] resourceIds;

    static {
        resourceIds = new int[]{
                2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903379,
                2130903625, 2130903628, 2130903657, 2130903712, 2130903762, 2130903763, 2130903764,
                2130903765, 2130903766, 2130903767, 2130903768, 2130903779, 2130903890, 2130904059
        };
    }
}
