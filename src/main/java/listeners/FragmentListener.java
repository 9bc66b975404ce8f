package listeners;

/**
 * Receives the remote keys the host screen lets through.
 */
public interface FragmentListener {
    /**
     * One call per key that the host forwards.
     */
    void onKeyEvent(int keyCode);
}
