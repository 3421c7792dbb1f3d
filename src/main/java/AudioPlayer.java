import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class AudioPlayer {
	private static boolean enabled;
	private static boolean audioSupported;
	private static Player musicPlayer;
	private static Player soundPlayer;

	static final void init(boolean soundEnabled) {
		enabled = soundEnabled;
		try {
			// Without MMAPI this returns before Manager is touched. audioSupported then stays false
			// and every play or stop call does nothing.
			Class.forName("javax.microedition.media.Manager");
		} catch (ClassNotFoundException ex) {
			return;
		}

		// both MIDI and MP3 playback are required
		String[] contentTypes = Manager.getSupportedContentTypes(null);
		// The count reaches 0 only after both types have been seen.
		int required = 2;
		for (int index = contentTypes.length; --index >= 0; ) {
			String type = contentTypes[index];
			if (type.compareTo("audio/midi") == 0) {
				required--;
			} else if (type.compareTo("audio/mpeg") == 0) {
				required--;
			}
			if (required == 0) {
				audioSupported = true;
				break;
			}
		}

		if (audioSupported) {
			try {
				musicPlayer = Manager.createPlayer(GameUtils.openResource("/menu_music.mid"), "audio/midi");
				// Players are realized and prefetched up front so start() has the least delay.
				musicPlayer.realize();
				musicPlayer.prefetch();

				soundPlayer = Manager.createPlayer(GameUtils.openResource("/start_sound.mp3"), "audio/mpeg");
				soundPlayer.realize();
				soundPlayer.prefetch();
			} catch (Exception ex) {
				// Without both players, play and stop calls do nothing, as without MMAPI.
				audioSupported = false;
			}
		}
	}

	/**
	 * Closes the players only where init created them, as the play and stop calls do.
	 */
	static final void close() {
		if (enabled && audioSupported) {
			soundPlayer.close();
			musicPlayer.close();
		}
	}

	static final void playMusic() {
		if (enabled && audioSupported) {
			try {
				musicPlayer.start();
			} catch (MediaException ex) {
			}
		}
	}

	static final void stopMusic() {
		if (enabled && audioSupported) {
			try {
				musicPlayer.stop();
			} catch (MediaException ex) {
			}
		}
	}

	static final void playSound() {
		if (enabled && audioSupported) {
			try {
				soundPlayer.start();
			} catch (MediaException ex) {
			}
		}
	}

	static final void stopSound() {
		if (enabled && audioSupported) {
			try {
				soundPlayer.stop();
			} catch (MediaException ex) {
			}
		}
	}
}
