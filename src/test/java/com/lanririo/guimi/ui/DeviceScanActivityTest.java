/*
 * Drives the device scan screen from finding a toy to losing it, against a backend started by
 * Host. A shadowed Bluetooth adapter reports the toy through the screen's LE scan callback, the
 * list shows it, and a tap closes the screen while the connection goes on. After the toy accepts,
 * the test checks the connect broadcast, one model event caught by its own EventBus subscriber,
 * the stored last device and the login user's status. A shadowed GATT disconnection then turns the
 * broadcast and the status back. tearDown unregisters from the default EventBus so later tests do
 * not deliver events to this instance.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Toy;
import com.lanririo.guimi.event.BlutoothDeviceModelEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

    private BackendServer backend;
    /**
     * Counts BlutoothDeviceModelEvent deliveries; exactly one is expected once the toy accepts.
     */
    private int modelEvents;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    @Subscribe
    public void onDeviceModel(BlutoothDeviceModelEvent e) {
        modelEvents++;
    }

    @Test
    public void listsTheToysFoundAndConnectsTheOneTapped() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        // Registered before the activity is built so an event raised while connecting reaches
        // onDeviceModel.
        EventBus.getDefault().register(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled on the shadow before the screen starts so the screen can start
        // its scan.
        shadowOf(adapter).setEnabled(true);
        Toy toy = new Toy("AIAI-01", "00:11:22:33:44:55");
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();

        // getSingleLeScanCallback expects exactly one registered LE scan callback, so the screen
        // must have started one scan by now.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(toy.device, -40, new byte[0]);
        // The list fills asynchronously, so the test waits for its single row before reading it.
        Host.idleUntil(() -> ((ListView) activity.findViewById(R.id.toy_list)).getCount() == 1);
        ListView list = (ListView) activity.findViewById(R.id.toy_list);
        // A row joins the device name and its address with a newline.
        assertEquals("AIAI-01\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // The tap finishes the scan screen; the connection carries on without it.
        assertTrue(activity.isFinishing());

        // The broadcast, the event and the stored device are only checked after accept completes
        // the connection.
        toy.accept();
        assertEquals("com.lanririo.guimi.action.BLE_CONNECT", lastBroadcast());
        assertEquals(1, modelEvents);
        assertEquals("AIAI-01", GuimiApplication.getInstance().getLastConnectedDeviceName());
        assertEquals("00:11:22:33:44:55", GuimiApplication.getInstance().getLastConnectedDeviceMac());
        assertEquals(2, GuimiApplication.getInstance().getLastConnectedDeviceType());
        // The user status is 3 while connected and goes back to 2 after the disconnection below.
        assertEquals(3, AccountHandler.getInstance().getLoginUser().getUserStatus());

        // The toy goes out of reach.
        shadowOf(toy.gatt).notifyDisconnection(toy.device.getAddress());
        // The disconnect broadcast arrives asynchronously, so the status is read only after it.
        Host.idleUntil(() -> "com.lanririo.guimi.action.BLE_DISCONNECT".equals(lastBroadcast()));
        assertEquals(2, AccountHandler.getInstance().getLoginUser().getUserStatus());
    }

    /**
     * Returns the action of the latest broadcast the application sent, or null when none was sent;
     * the copy into a list allows indexing the last entry.
     */
    private static String lastBroadcast() {
        List<Intent> sent = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }
}
