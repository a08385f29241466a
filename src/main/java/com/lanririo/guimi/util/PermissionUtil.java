/*
 * Tests VIP permission bits against a mask with a bitwise AND: bit 4 and mask 6 give 4, so true;
 * bit 8 gives 0, so false.
 */
package com.lanririo.guimi.util;

/** The login user's VIP permissions are bits of one mask. */
public class PermissionUtil {

    public static boolean hasPermission(int bit, int permissionMask) {
        return (permissionMask & bit) != 0;
    }
}
