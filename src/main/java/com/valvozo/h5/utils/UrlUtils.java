/*
 * Decodes percent-encoded URL text as UTF-8 and returns "" for null input.
 */
package com.valvozo.h5.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.crypto.Cipher;

public class UrlUtils {
    private static Cipher cipher = null;

    static {
        try {
            cipher = Cipher.getInstance("DES");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String decode(String url) {

        // Stays "" if UTF-8 is reported unsupported. URLDecoder also turns '+' into a space, so
        // "a%20b+c" gives "a b c".
        String originalURL = "";
        if (url == null) {
            originalURL = "";
        } else {
            try {
                originalURL = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return originalURL;
    }

}
