/*
 * Contract for hiding and showing a busy overlay over the screen.
 */
package app.activity;

public interface BusyLayerListener {

	void hideBusyLayer();

	void showBusyLayer();

}
