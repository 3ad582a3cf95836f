/*
 * Adapts a TimerOwner to java.util.TimerTask, calling its update each time the timer fires.
 */
package unnamed;

import java.util.TimerTask;

public final class OwnerTimerTask extends TimerTask {
	private TimerOwner owner;
    
    public OwnerTimerTask(TimerOwner owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.update();
    }
}
