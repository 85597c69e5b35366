/*
 * Holds the active container and a queued one, and swaps them in applyPending. The concrete
 * manager supplies the command, lifecycle and update hooks. Set pending before calling
 * applyPending, or the current container is simply dropped.
 */
package unnamed;

public abstract class ScreenManager2 implements InputListener {

    public Container current = null;
    public Container pending = null;


    public abstract void handleCommand(int containerId, int itemId);

    public abstract void onEnter();

    public abstract void onExit();

    public abstract boolean canLeave();

    public final void applyPending() {
        // The outgoing container loses its offset and active state before the new one takes over.
        if (current != null) {
            current.removeOffset();
            current.setActive(false);
            current = null;
        }
        if (pending != null) {
            current = pending;
            pending = null;
            // Rewires the incoming container's input to this manager before onEnter runs, so
            // events raised during entry reach it.
            if (current.inputListener != this) {
                current.inputListener = this;
            }
            current.applyOffset();
            current.onEnter();
        }
    }

    public abstract void update(long elapsedMillis);
}
