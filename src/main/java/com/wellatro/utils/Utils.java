package com.wellatro.utils;

public class Utils {

    /**
     * Upper-cases the first letter and keeps the rest, e.g. "major" gives "Major".
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // A leading surrogate pair comes back unchanged.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
