/*
 * Shows one banner image at a time, chosen by index from five. The banner slides in from off the
 * right edge to the screen centre, stays for holdMs, then slides off the left edge. loadImages
 * must run before show. Each frame, update advances the slide using a three-state field, and draw
 * paints the banner at y 110.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LapBanner {
	private static final String[] imagePaths = {
		"/ready.png", "/start.png", "/final_lap.png", "/race_over.png", "/crash.png"
	};
	/**
	 * Null means no banner: update and draw then do nothing.
	 */
	static Image currentImage;
	private static Image[] images;
	private static int state;
	private static int imageWidth;
	private static int imageX;
	private static int imageLeftLimit;
	private static int timer;

	static final void loadImages() {
		currentImage = null;
		images = new Image[5];

		for (int index = 0; index < 5; index++) {
			images[index] = GameUtils.loadImage(imagePaths[index]);
		}
	}

	static final void releaseImages() {
		images = null;
		currentImage = null;
	}

	static final void show(int index, int holdMs) {
		currentImage = images[index];
		imageWidth = currentImage.getWidth();
		// Subtraction binds tighter than the shift, so this centres the image. For example, a
		// width of 100 gives 38, and the banner starts at x 214.
		imageLeftLimit = 176 - imageWidth >> 1;
		imageX = imageLeftLimit + 176;
		timer = holdMs;
		state = 0;
	}

	// slides the banner in, holds it, then slides it out to the left
	static final void update(int deltaMs) {
		if (currentImage != null) {
			switch (state) {
				case 0:
					// Moves 512 pixels per 1024 ms. For example, 40 ms moves 20 pixels, but a
					// deltaMs of 1 moves nothing.
					imageX -= 512 * deltaMs >> 10;
					if (imageX < imageLeftLimit) {
						imageX = imageLeftLimit;
						state = 1;
					}
					break;

				case 1:
					timer -= deltaMs;
					if (timer <= 0) {
						state = 2;
					}
					break;

				case 2:
					imageX -= 512 * deltaMs >> 10;
					// The banner is cleared once it has passed fully beyond the left edge.
					if (imageX < -imageWidth) {
						currentImage = null;
					}
					break;
			}
		}
	}

	static final void draw(Graphics graphics) {
		if (currentImage != null) {
			graphics.drawImage(currentImage, imageX, 110, 20);
		}
	}
}
