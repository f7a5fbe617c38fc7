package de.taldanix.eclipse.wgadesigner.tomcat;

/**
 * Listener of the Tomcat that TomcatUtils runs. It is called on the thread that changed the state,
 * which is mostly not the display thread.
 */
public interface TomcatServerStateListener {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_STARTING = 2;
    public static final int STATE_STOPPING = 3;

    /**
     * @param newState one of the STATE_ constants
     */
    public void stateChanged(int newState);

}
