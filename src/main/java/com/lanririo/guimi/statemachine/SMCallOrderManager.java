/*
 * Keeps one process-wide SMCallOrder behind a singleton, with every access synchronized on it.
 * checkFreeCallState creates an order with a null state and the free order number, and the next
 * CONNECTED adopts that order. Any later CONNECTED replaces the order with a fresh one.
 * updateState then applies a step only when it is allowed from the current state and silently
 * drops the rest.
 */
package com.lanririo.guimi.statemachine;

/**
 * Follows the order of the current call: CONNECTED when the call connects, START once the server
 * started the order, then END when it ended it, or CLOSE when the call ended without that.
 */
public class SMCallOrderManager {

    private static final SMCallOrderManager instance = new SMCallOrderManager();

    private SMCallOrder currentOrder;

    public static SMCallOrderManager getInstance() {
        return instance;
    }

    public synchronized SMCallOrder getCurrentOrder() {
        return currentOrder;
    }

    /** A step out of order (START before CONNECTED, END before START, anything after END) is not taken. */
    public synchronized void updateState(SMCallOrder.State state) {
        // A waiting order (null state) is kept so its orderNo survives; an order already under
        // way, or no order at all, is replaced.
        if (state == SMCallOrder.State.CONNECTED && (currentOrder == null || currentOrder.state != null)) {
            currentOrder = new SMCallOrder(); // a new call
        }
        SMCallOrder.State from = currentOrder == null ? null : currentOrder.state;
        boolean allowed;
        switch (state) {
            case START:
                allowed = from == SMCallOrder.State.CONNECTED;
                break;
            case END:
                allowed = from == SMCallOrder.State.START;
                break;
            case CLOSE:
                // CLOSE is refused only after END, so it also closes a call that never started,
                // e.g. CONNECTED then CLOSE.
                allowed = from != SMCallOrder.State.END;
                break;
            default:
                allowed = true;
        }
        if (allowed) {
            if (currentOrder == null) {
                currentOrder = new SMCallOrder();
            }
            currentOrder.state = state;
        }
    }

    /**
     * An incoming call came with a free order (the caller's and the user's aiai numbers, the
     * order's number, 1 voice or 2 video, 1 paid or 2 free): its order waits for the call to connect.
     */
    public synchronized void checkFreeCallState(String peerAiaiNum, String ownAiaiNum, String orderNo, int callType, int payType) {
        currentOrder = new SMCallOrder();
        currentOrder.orderNo = orderNo;
    }
}
