package com.lanririo.guimi.util;

import java.util.regex.Pattern;

public class Utils {

    private static final Pattern MOBILE_NUMBER = Pattern.compile("1[3-9]\\d{9}");

    /** A mainland China mobile number: eleven digits, starting 13 to 19. */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE_NUMBER.matcher(number).matches();
    }
}
