package sv.viewer;

/** Steps the time of a viewer: every delay it calls frame.doNext(true)
 *  until it is stopped or the frame is gone.
 */
public class Animator implements Runnable {
	/** frame to animate */
	private GFrame frame;
	/** milliseconds between steps */
	private int delay;
	/** stepping thread */
	private Thread thread = null;
	/** cleared by stop() */
	private volatile boolean running = false;

	/** Constructor 
	@param frame viewer to animate
	@param delay milliseconds between steps */
	public Animator(GFrame frame, int delay) {
		this.frame = frame;
		this.delay = delay;
	}

	/** start stepping */
	public void start() {
		running = true;
		thread = new Thread(this, "Animator");
		thread.setDaemon(true);
		thread.start();
	}

	/** stop stepping */
	public void stop() {
		running = false;
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
		}
	}

	public void run() {
		while (running) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				break;
			}
			if (!running || !frame.isDisplayable()) break;
			frame.doNext(true);
		}
		running = false;
	}
}
