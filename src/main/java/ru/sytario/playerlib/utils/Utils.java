/*
 * Static string helpers that switch names between underscore and camel case, turn colon-separated
 * times into a count and back into clock text, and trim whitespace at both ends.
 */
package ru.sytario.playerlib.utils;

public class Utils {
    public static String toCamelCase(String value) {
        // Splitting "first_quartile" gives "first" and "quartile", joined as "firstQuartile"; an
        // empty piece, as from "a__b", throws at charAt(0).
        String[] arr = value.split("_");
        String camelCaseString = arr[0];
        for (int i = 1; i < arr.length; i++) {
            camelCaseString = camelCaseString +
                    String.valueOf(Character.toUpperCase(arr[i].charAt(0))) +
                    arr[i].substring(1, arr[i].length());
        }
        return camelCaseString;
    }

    public static String toUnderscore(String replaceable) {
        char[] ch = replaceable.toCharArray();
        String value = "";

        for (char aCh : ch) {
            String symbol = String.valueOf(aCh);

            // Only an upper-case letter gets an underscore: "firstQuartile" becomes
            // "first_quartile", and "a1" stays "a1".
            if (Character.isUpperCase(aCh)) {
                value = value + "_" + symbol.toLowerCase();
            } else {
                value = value + symbol;
            }
        }

        return value;
    }

    public static int convertStringToMils(String value) {
        int result = 0;
        if (value.isEmpty()) return 0;

        try {
            // Each part is a base-60 digit: "1:30" gives 90 and "1:02:03" gives (1*60+2)*60+3 =
            // 3723; any part that isn't an integer makes the whole result 0.
            String[] parts = value.split(":");
            for (int i = 0; i < parts.length; i++) {
                result = result * 60 + Integer.parseInt(parts[i]);
            }
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    public static String convertTimeToString(int time) {
        String result = "";
        // 3723 splits into 3 seconds, then time becomes 62, giving 2 minutes and 1 hour, formatted
        // as "1:02:03"; 90 gives "01:30", since hours appear only when above zero and are never
        // padded.
        int seconds = time % 60,
                minutes = (time = time / 60) % 60,
                hours = time / 60;

        if (minutes < 10) result = "0%d:";
        else result = "%d:";

        if (seconds < 10) result = result + "0%d";
        else result = result + "%d";

        if (hours > 0)
            result = "%d:" + result;

        if (hours > 0)
            return String.format(result, hours, minutes, seconds);
        else
            return String.format(result, minutes, seconds);
    }

    public static String trimAll(String data)
    {
        return data.replaceAll("^[\\s\\n\\t\\r]+|[\\s\\n\\t\\r]+$", "");
    }
}
