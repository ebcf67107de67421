package org.renvivel.dfslog;

/**
 * Told by a ConnectionServer that finds its connection closed. A listener may reconnect the
 * server, which is checked again afterwards.
 */
public interface LostConnectionListener {
    public void connectionLost();
}
