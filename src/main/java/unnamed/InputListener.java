/*
 * Receives a command as the sending container's id and the item's id.
 */
package unnamed;

public interface InputListener {
	void handleCommand(int containerId, int itemId);
}
