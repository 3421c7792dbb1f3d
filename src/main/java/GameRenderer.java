/*
 * Draws one game frame on a 176×220 screen. First it draws the 2D sky, balloon and plane. It then
 * binds M3G to the band from y 16 to 164, places the camera from the player's track position, and
 * renders the track and then the rival cars. Last it overlays the frame images, the steering
 * wheel, the wheel sprites and the HUD digits. init must run before update and paint: it loads
 * images, polygon modes and trig tables, then calls Track.load and CarModel.loadCar. release drops
 * these references in roughly reverse order.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

final class GameRenderer {
	/**
	 * One entry per wheel frame, 0 to 4. Each offset is the running sum of the widths before it:
	 * 0, 25, 25+16=41, 41+16=57, 57+22=79. The right-hand offsets are built the same way from
	 * their widths.
	 */
	private static final int[] leftClipWidths = {25, 16, 16, 22, 22};
	private static final int[] leftClipOffsets = {0, 25, 41, 57, 79};
	private static final int[] rightClipWidths = {22, 22, 16, 16, 25};
	private static final int[] rightClipOffsets = {0, 22, 44, 60, 76};
	static PolygonMode perspectivePolygonMode;
	static PolygonMode flatPolygonMode;
	static PolygonMode backfacePolygonMode;
	static short[] positionScratch;
	/**
	 * One entry per whole degree, 0 to 359. Callers index with truncated degrees, so an index
	 * outside that range throws.
	 */
	static float[] cosTable;
	static float[] sinTable;
	private static Graphics3D graphics3D;
	private static Background background;
	private static Camera camera;
	private static Transform cameraTransform;
	private static Image topImage;
	private static Image skyImage;
	private static Image bottomImage;
	private static Image wheelImage;
	private static Image fontImage;
	private static Image bigFontImage;
	private static Image leftWheelsImage;
	private static Image rightWheelsImage;
	private static Image leftWheelsReflectImage;
	private static Image rightWheelsReflectImage;
	private static Image balloonImage;
	private static Image planeImage;
	private static DigitStrip smallFont;
	private static DigitStrip largeFont;
	private static int skyOffset;
	/**
	 * Cycles 0, 1, 2 while the player's speed is positive. It selects a 25-pixel row of the
	 * reflection images.
	 */
	private static int wheelFrame;
	private static int planeX;
	private static int planeTimer;
	private static int balloonWidth;
	private static int balloonX;

	static final void init() {
		graphics3D = Graphics3D.getInstance();
		background = new Background();
		camera = new Camera();
		// The aspect ratio equals 176/148, the width and height of the 3D band set in paint.
		camera.setPerspective(60.0f, 1.1891892f, 1.0f, 1000.0f);
		cameraTransform = new Transform();
		topImage = GameUtils.loadImage("/game_top.png");
		skyImage = GameUtils.loadImage("/sky.png");
		bottomImage = GameUtils.loadImage("/game_bottom.png");
		wheelImage = GameUtils.loadImage("/driving_wheel.png");
		fontImage = GameUtils.loadImage("/game_font.png");
		bigFontImage = GameUtils.loadImage("/big_game_font.png");
		leftWheelsImage = GameUtils.loadImage("/left_wheels.png");
		rightWheelsImage = GameUtils.loadImage("/right_wheels.png");
		leftWheelsReflectImage = GameUtils.loadImage("/left_wheels_reflect.png");
		rightWheelsReflectImage = GameUtils.loadImage("/right_wheels_reflect.png");
		balloonImage = GameUtils.loadImage("/balloon.png");
		planeImage = GameUtils.loadImage("/plane.png");

		perspectivePolygonMode = new PolygonMode();
		perspectivePolygonMode.setShading(PolygonMode.SHADE_FLAT);
		perspectivePolygonMode.setCulling(PolygonMode.CULL_NONE);
		perspectivePolygonMode.setPerspectiveCorrectionEnable(true);

		flatPolygonMode = new PolygonMode();
		flatPolygonMode.setShading(PolygonMode.SHADE_FLAT);
		flatPolygonMode.setCulling(PolygonMode.CULL_NONE);
		flatPolygonMode.setPerspectiveCorrectionEnable(false);

		backfacePolygonMode = new PolygonMode();
		backfacePolygonMode.setShading(PolygonMode.SHADE_FLAT);
		backfacePolygonMode.setCulling(PolygonMode.CULL_FRONT);

		positionScratch = new short[96];
		cosTable = new float[360];
		sinTable = new float[360];
		for (int index = 0; index < 360; index++) {
			// The constant is pi/180, which converts degrees to radians.
			double angle = 0.017453292519943295 * index;
			cosTable[index] = (float) Math.cos(angle);
			sinTable[index] = (float) Math.sin(angle);
		}

		smallFont = new DigitStrip(fontImage, 5, 7);
		largeFont = new DigitStrip(bigFontImage, 12, 13);
		balloonWidth = balloonImage.getWidth();
		planeTimer = nextPlaneDelay();

		Track.load();
		CarModel.loadCar();
	}

	static final void release() {
		CarModel.unloadCar();
		Track.unload();
		smallFont = null;
		largeFont = null;
		sinTable = null;
		cosTable = null;
		positionScratch = null;
		backfacePolygonMode = null;
		flatPolygonMode = null;
		perspectivePolygonMode = null;
		planeImage = null;
		balloonImage = null;
		rightWheelsReflectImage = null;
		leftWheelsReflectImage = null;
		rightWheelsImage = null;
		leftWheelsImage = null;
		wheelImage = null;
		bottomImage = null;
		skyImage = null;
		topImage = null;
		cameraTransform = null;
		camera = null;
		background = null;
		graphics3D = null;
	}

	static final void update() {
		Track.updateSlot();
		CarModel.updateTransforms();
	}

	static final void paint(Graphics graphics, boolean clearBackground) {
		// The sky image is drawn twice, 256 pixels apart, so the two copies tile as skyOffset runs
		// from 0 to 255.
		graphics.drawImage(skyImage, skyOffset, 16, 20);
		graphics.drawImage(skyImage, -256 + skyOffset, 16, 20);
		graphics.drawImage(balloonImage, balloonX, 32, 20);

		// The plane moves 2 pixels per paint. Once it reaches x -200, a new delay is drawn for
		// planeTimer.
		if (planeTimer == 0) {
			if ((planeX -= 2) <= -200) {
				planeTimer = nextPlaneDelay();
			} else {
				graphics.drawImage(planeImage, planeX, 48, 20);
			}
		}

		graphics.setClip(0, 16, 176, 148);
		Graphics3D g3d = graphics3D;
		// No depth buffer is bound, so draw order decides what is visible: the cars render over
		// the track because they come after it.
		g3d.bindTarget(graphics, false, 0);

		// When this is false, the sky, balloon and plane drawn just above stay as the backdrop
		// behind the 3D scene.
		if (clearBackground) {
			g3d.clear(background);
		}

		placeCamera(g3d);
		Track.render(g3d);
		CarModel.renderCars(g3d);

		// The Graphics must not be drawn on with 2D calls while M3G holds it bound, so this
		// release comes before the overlays.
		g3d.releaseTarget();
		graphics.setClip(0, 0, 176, 220);
		graphics.drawImage(topImage, 0, 0, 20);
		graphics.drawImage(bottomImage, 0, 151, 20);
		drawWheels(graphics);
		drawHud(graphics);
		// drawWheels leaves narrow clips behind, so the full screen clip is restored for whoever
		// draws next.
		graphics.setClip(0, 0, 176, 220);
	}

	static final Texture2D loadTexture(String resourceName) {
		// RGB has no alpha. FUNC_REPLACE makes the texture colour replace the lit colour.
		Texture2D texture = new Texture2D(new Image2D(Image2D.RGB, GameUtils.loadImage(resourceName)));
		texture.setBlending(Texture2D.FUNC_REPLACE);
		return texture;
	}

	/**
	 * Repeats CarModel.placeCar's path geometry with an eye height of 1. In the last 100 units of
	 * each curve the base height is set to 1.5 before the bank lift is added. On top of that come
	 * a random shake when the player is below -20, a bank tilt of yawRate/1024, and spin yaw. The
	 * final yaw also sets the sky and balloon offsets.
	 */
	private static void placeCamera(Graphics3D g3d) {
		float x = Game.player.distance / 1024.0f;
		float z = Game.player.height / 1024.0f;
		float radius = z + 190.0f;
		float yaw = 0.0f;
		float height = 1.0f;
		float bank = 0.0f;
		float roll = 90.0f;
		float posX;
		float posY;

		// odd sectors are straights, even sectors are 90-degree banked curves
		switch (Game.player.sector) {
			case 1:
				yaw = 0.0f;
				posX = radius + 200.0f;
				posY = x;
				break;

			case 2: {
				float progress = x - 500.0f;
				yaw = 90.0f * progress / 300.0f;
				posX = 200.0f + cosTable[(int) yaw] * radius;
				posY = 500.0f + sinTable[(int) yaw] * radius;
				if (z > -20.0f) {
					float drop = radius - 170.0f;
					if (progress < 100.0f) {
						bank = -(15.0f * progress) / 100.0f;
					} else if (progress > 200.0f) {
						bank = -(15.0f * (300.0f - progress)) / 100.0f;
						height = 1.5f;
					} else {
						bank = -15.0f;
					}
					height += sinTable[(int) (-bank)] * drop;
				}
				break;
			}

			case 3:
				yaw = 90.0f;
				posX = 200.0f - (x - 800.0f);
				posY = 500.0f + radius;
				break;

			case 4: {
				float progress = x - 1200.0f;
				yaw = 90.0f + 90.0f * progress / 300.0f;
				posX = -200.0f + cosTable[(int) yaw] * radius;
				posY = 500.0f + sinTable[(int) yaw] * radius;
				if (z > -20.0f) {
					float drop = radius - 170.0f;
					if (progress < 100.0f) {
						bank = -(15.0f * progress) / 100.0f;
					} else if (progress > 200.0f) {
						bank = -(15.0f * (300.0f - progress)) / 100.0f;
						height = 1.5f;
					} else {
						bank = -15.0f;
					}
					height += sinTable[(int) (-bank)] * drop;
				}
				break;
			}

			case 5:
				yaw = 180.0f;
				posX = -(200.0f + radius);
				posY = 500.0f - (x - 1500.0f);
				break;

			case 6: {
				float progress = x - 2500.0f;
				yaw = 180.0f + 90.0f * progress / 300.0f;
				posX = -200.0f + cosTable[(int) yaw] * radius;
				posY = -500.0f + sinTable[(int) yaw] * radius;
				if (z > -20.0f) {
					float drop = radius - 170.0f;
					if (progress < 100.0f) {
						bank = -(15.0f * progress) / 100.0f;
					} else if (progress > 200.0f) {
						bank = -(15.0f * (300.0f - progress)) / 100.0f;
						height = 1.5f;
					} else {
						bank = -15.0f;
					}
					height += sinTable[(int) (-bank)] * drop;
				}
				break;
			}

			case 7:
				yaw = 270.0f;
				posX = x - 2800.0f - 200.0f;
				posY = -(500.0f + radius);
				break;

			case 8: {
				float progress = x - 3200.0f;
				yaw = 270.0f + 90.0f * progress / 300.0f;
				posX = 200.0f + cosTable[(int) yaw] * radius;
				posY = -500.0f + sinTable[(int) yaw] * radius;
				if (z > -20.0f) {
					float drop = radius - 170.0f;
					if (progress < 100.0f) {
						bank = -(15.0f * progress) / 100.0f;
					} else if (progress > 200.0f) {
						bank = -(15.0f * (300.0f - progress)) / 100.0f;
						height = 1.5f;
					} else {
						bank = -15.0f;
					}
					height += sinTable[(int) (-bank)] * drop;
				}
				break;
			}

			default:
				yaw = 0.0f;
				posX = radius + 200.0f;
				posY = x - 3500.0f - 500.0f;
				break;
		}

		// shake the camera while below the track surface
		if (z < -20.0f) {
			bank += GameUtils.randomSigned(1) / 10.0f;
			height += GameUtils.randomSigned(9) / 100.0f;
		}

		if (Car.yawRate != 0) {
			bank += Car.yawRate / 1024.0f;
		}

		Transform transform = cameraTransform;
		transform.setIdentity();
		transform.postTranslate(posX, posY, height);

		// A spin adds spinTime>>10 degrees of yaw. The sky and balloon offsets below also follow
		// it.
		if (Car.spun) {
			yaw += Car.spinTime >> 10;
		}

		transform.postRotate(yaw, 0.0f, 0.0f, 1.0f);
		transform.postRotate(bank, 0.0f, 1.0f, 0.0f);
		transform.postRotate(roll, 1.0f, 0.0f, 0.0f);
		g3d.setCamera(camera, transform);

		// Maps yaw in degrees onto the 256-pixel sky. For example, yaw 180 gives (180*256)/360 =
		// 128.
		skyOffset = ((int) yaw << 8) / 360;
		int balloonPos;
		// Near the end of the circle, the balloon wraps to a negative x so it enters from the
		// left. For example, with balloonWidth 40 and yaw 350, balloonX is -10.
		if ((balloonPos = (int) yaw) > 360 - balloonWidth) {
			balloonX = -(360 - balloonPos);
		} else {
			balloonX = balloonPos;
		}
	}

	/**
	 * The roll angle, scaled by 1024, picks one of five wheel frames. The steering wheel image is
	 * a strip of 57-pixel columns seen through the clip at x 60: drawing at 60, 3, -54 or -111
	 * shows its first, second, third or fourth column. For rollDegrees of -1 or 0, no steering
	 * wheel image is drawn here.
	 */
	private static void drawWheels(Graphics graphics) {
		if (Game.player.speed > 0) {
			wheelFrame = (wheelFrame + 1) % 3;
		}

		int rollDegrees = Car.rollAngle >> 10;
		int frame = 0;

		graphics.setClip(60, 170, 57, 50);
		if (rollDegrees < -3) {
			graphics.drawImage(wheelImage, 3, 170, 20);
			// A hard turn shows frame 0 only below speed 68608, and frame 1 at or above it. The
			// right-hand case does the same with frames 4 and 3.
			if (Game.player.speed < 68608) {
				frame = 0;
			} else {
				frame = 1;
			}
		} else if (rollDegrees < -1) {
			graphics.drawImage(wheelImage, 60, 170, 20);
			frame = 1;
		} else if (rollDegrees < 1) {
			frame = 2;
		} else if (rollDegrees <= 3) {
			graphics.drawImage(wheelImage, -54, 170, 20);
			frame = 3;
		} else if (rollDegrees > 3) {
			graphics.drawImage(wheelImage, -111, 170, 20);
			if (Game.player.speed < 68608) {
				frame = 4;
			} else {
				frame = 3;
			}
		}

		graphics.setClip(0, 151, 39, 69);
		graphics.drawImage(leftWheelsImage, -39 * frame, 151, 20);
		graphics.setClip(137, 151, 39, 69);
		// Places frame k's right edge at the screen edge. For example, frame 2 draws at x 59, so
		// the clip at 137 shows image columns 78 to 116.
		graphics.drawImage(rightWheelsImage, 176 - 39 * (frame + 1), 151, 20);

		// Reflections are skipped while paused. Their vertical offset steps through the three
		// wheelFrame rows.
		if (!Game.paused) {
			graphics.setClip(0, 155, leftClipWidths[frame], 25);
			graphics.drawImage(leftWheelsReflectImage, -leftClipOffsets[frame], 155 - wheelFrame * 25, 20);
			graphics.setClip(176 - rightClipWidths[frame], 155, rightClipWidths[frame], 25);
			graphics.drawImage(rightWheelsReflectImage, 176 - rightClipWidths[frame] - rightClipOffsets[frame], 155 - wheelFrame * 25, 20);
		}
	}

	private static void drawHud(Graphics graphics) {
		int lap;
		// A lap value of 0 is shown as 1, and place is shown plus one.
		if ((lap = Game.player.lap) == 0) {
			lap = 1;
		}

		smallFont.drawRight(graphics, 4, 202, 2, lap);
		smallFont.drawRight(graphics, 22, 202, 2, Game.lapsTotal);
		smallFont.drawRight(graphics, 142, 198, 3, Game.player.getSpeedMph());
		smallFont.drawRight(graphics, 32, 3, 1, Game.player.place + 1);

		largeFont.drawSpaced(graphics, 64, 0, 2, Game.elapsedMs / 60000);
		int timeMs = Game.elapsedMs % 60000;
		largeFont.drawSpaced(graphics, 92, 0, 2, timeMs / 1000);
		// The millisecond part is shown times ten. While racing it gets a random fourth digit, so
		// the last digit flickers. For example, 61234 ms shows 1, 1, then 2340..2349.
		timeMs = timeMs % 1000 * 10;
		if (Game.raceState == 1 && !Game.paused) {
			timeMs += GameUtils.randomInt(10);
		}

		largeFont.drawSpaced(graphics, 120, 0, 4, timeMs);
	}

	/**
	 * Set at init and again in paint each time the plane has crossed.
	 */
	private static int nextPlaneDelay() {
		// Returns a delay from 60000 to 60999.
		return 60000 + GameUtils.randomInt(1000);
	}
}
