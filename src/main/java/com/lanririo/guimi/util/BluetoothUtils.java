/*
 * Classifies toys by their advertised name, and derives the model of the last connected toy from
 * that name.
 */
package com.lanririo.guimi.util;

import com.lanririo.guimi.GuimiApplication;

public class BluetoothUtils {

    /** The XAIAIF toys (names "XAIAIF-", "XAIAIF2-", "XAIAIF3-...") have their own standard modes. */
    public static boolean isXaiaifDevice(String deviceName) {
        // The markers match anywhere in the name, not only as a prefix; a null name is never an
        // XAIAIF toy.
        return deviceName != null && (deviceName.contains("XAIAIF-") || deviceName.contains("XAIAIF2-")
                || deviceName.contains("XAIAIF3-"));
    }

    /**
     * The last connected toy's model: 1 music and standard modes, 2 all modes, 3 standard modes
     * only (the XAIAIF toys, whose screen shows only their standard modes).
     */
    public static int getDeviceModel() {
        // An XAIAIF name gives 3, and any other name, or none, gives 2.
        return isXaiaifDevice(GuimiApplication.getInstance().getLastConnectedDeviceName()) ? 3 : 2;
    }
}
