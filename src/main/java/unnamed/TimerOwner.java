package unnamed;

/**
 * What an OwnerTimerTask runs on each tick.
 */
public interface TimerOwner {
	void update();
}
