/*
 * Loads eleven sounds and plays them on a background thread that wakes when notified on wakeLock.
 * Callers set requestedPlayer and loopCount, which the thread reads together under lock; a null
 * request stops playback. When closed is set the thread leaves its loop, waits three seconds and
 * releases every player.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {

	public Player[] players;

	private volatile Player currentPlayer;

	public volatile Player requestedPlayer;

	public volatile int loopCount;

	public volatile boolean stopRequested;

	public boolean closed;

	public Object wakeLock = new Object();

	public Object lock = new Object();

	public SoundPlayer(String[] names) {
		players = new Player[11];
		String[] formats = { ".amr", ".mp3" };
		String[] types = { "audio/amr", "audio/mp3" };
		int j;
		InputStream in = null;
		for (int i = 0; i < 11; i++) {
			// Formats are tried in order, AMR first; the first that loads fills the slot and a
			// failed attempt closes its half-built player.
			for (j = 0; j < formats.length; j++) {
				Player player = null;
				try {
					in = ContentMidlet.getResourceStream("/" + names[i]
							+ formats[j]);
					if (in == null) {
						continue;
					}
					player = Manager.createPlayer(in, types[j]);
					player.realize();
					try {
						VolumeControl volumeControl = (VolumeControl) player
								.getControl(VolumeControl.class.getName());
						if (volumeControl != null) {
							volumeControl.setMute(false);
							// Volume failures are ignored so a device without VolumeControl still
							// plays at its default level.
							volumeControl.setLevel(60);
						}
					} catch (Exception e) {
					}
					player.prefetch();
					players[i] = player;
					// first format that loads wins
					break;
				} catch (Exception e) {
					if (player != null) {
						player.close();
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
						in = null;
					}
				}
			}
		}
		new Thread(this).start();
	}

	private static void stopPlayer(Player player) {
		try {
			player.stop();
			player.setMediaTime(0);
		} catch (Exception e) {
		}
	}

	public final void run() {
		while (true) {
			Player player;
			int localLoopCount;
			synchronized (lock) {
				player = requestedPlayer;
				localLoopCount = loopCount;
				// Forgetting the current player makes a repeated request for the same sound
				// restart it.
				if (stopRequested) {
					currentPlayer = null;
				}
			}
			if (player != currentPlayer) {
				if (player == null) {
					stopPlayer(currentPlayer);
					currentPlayer = null;
				} else {
					currentPlayer = player;
					try {
						switch (player.getState()) {
						// A running player is stopped and rewound, then falls through to wait up
						// to 20 times 50 ms to reach PREFETCHED before starting; players in other
						// states are not started.
						case Player.STARTED:
							stopPlayer(player);
						case Player.PREFETCHED:
							int waits = 0;
							while (player.getState() != Player.PREFETCHED
									&& waits++ < 20) {
								Thread.yield();
								try {
									Thread.sleep(50);
								} catch (Exception e) {
								}
							}
							player.setLoopCount(localLoopCount);
							player.start();
							break;
						}
					} catch (Exception e) {
					}
				}
			}

			synchronized (wakeLock) {
				try {
					// Skipping the wait after close keeps the thread from blocking once shutdown
					// has begun.
					if (!closed) {
						wakeLock.wait();
					}
				} catch (InterruptedException e) {
				}
			}
			if (closed) {
				break;
			}

		}
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
		}
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
				} catch (MediaException e) {
				}
				try {
					players[i].deallocate();
				} catch (Exception e) {
				}
				try {
					players[i].close();
				} catch (Exception e) {
				}
				players[i] = null;
			}
		}
		players = null;
		System.gc();
	}
}
