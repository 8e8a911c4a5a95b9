package com.bratania.dinnertable.util;

/** SKELETON - to be written (issue 7) */
public class DescPassUtils {
    public static String encode(String text, boolean flag) {
        return text;
    }

    public static String decode(String text, boolean flag) {
        return null;
    }
}
