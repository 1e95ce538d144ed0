/*
 * Builds the resource download URL and derives a password by rotating the text
 * "packageName!signature".
 */
package com.talsavia.ptsdk.net;

public class UrlBuilder {

    // Rotates "packageName!signature" left by rotateParam characters
    public static String rotateSignInput(String packageName,
            String signature, int rotateParam) {
        String input = packageName + "!" + signature;
        // Reduces rotateParam by the length; example: length 5 and rotateParam 7 give 2, so
        // "ab!cd" becomes "!cdab". A value equal to the length gives back the same text.
        if (rotateParam > input.length()) {
            rotateParam -= (rotateParam / input.length()) * input.length();
        }
        String head = input.substring(0, rotateParam);
        return input.substring(rotateParam) + head;
    }

    public static String buildResourceUrl(String packageName,
            String signature, String sign) {
        return "http://resources.example/resource/layouting/"
                + packageName + "!" + signature + "/?sign=" + sign;
    }

}
