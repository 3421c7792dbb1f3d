/*
 * Loads a car mesh from an M3G file and draws a copy of it for each visible rival car. loadCar
 * must run first: it keeps the mesh's vertex buffer and index buffers, builds one shared
 * appearance, and creates seven transforms. Each frame, updateTransforms rebuilds the transform of
 * each rival whose bit is set in RivalCars.visibleMask, using that rival's distance, height and
 * sector. renderCars then draws those rivals with those transforms. placeCar reads GameRenderer's
 * trig tables, so those tables must be filled before updateTransforms runs.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexBuffer;

final class CarModel {
	/**
	 * Objects from the file. Entry 7 must be a Group whose first child is a Group holding the car
	 * Mesh as its own first child, or the casts in loadCar fail.
	 */
	private static Object3D[] models;
	private static Mesh carMesh;
	/**
	 * Seven groups of five, one group per rival slot. renderCars reads entry index*5+k as the
	 * colour for submesh k of rival index.
	 */
	private static final int[] carColors = {
		0, 13107714, 255, 16776960, 65535,
		0, 15956225, 255, 16776960, 65535,
		0, 4503051, 255, 16776960, 65535,
		0, 161259, 255, 16776960, 65535,
		0, 131784, 255, 16776960, 65535,
		0, 16770048, 255, 16776960, 65535,
		0, 182274, 255, 16776960, 65535
	};
	private static PolygonMode polygonMode;
	/**
	 * renderCars passes this one appearance, with culling off, to every render call, in place of
	 * the mesh's own appearances.
	 */
	private static Appearance appearance;
	/**
	 * One transform per rival slot. updateTransforms rewrites them in place, so renderCars must
	 * run after it in the same frame.
	 */
	private static Transform[] transforms;
	private static VertexBuffer vertexBuffer;
	private static IndexBuffer[] indexBuffers;
	private static Appearance[] appearances;

	static final void loadCar() {
		try {
			models = Loader.load("/car.m3g");
		} catch (Exception ex) {
		}

		polygonMode = new PolygonMode();
		// Both faces of every car polygon are drawn.
		polygonMode.setCulling(PolygonMode.CULL_NONE);
		appearance = new Appearance();
		appearance.setPolygonMode(polygonMode);

		Group group = (Group) models[7];
		Group child = (Group) group.getChild(0);
		carMesh = (Mesh) child.getChild(0);

		vertexBuffer = carMesh.getVertexBuffer();
		// Both arrays are sized by the submesh count, but renderCars reads index buffers 0 to 4,
		// so the mesh needs at least five submeshes.
		indexBuffers = new IndexBuffer[carMesh.getSubmeshCount()];
		appearances = new Appearance[carMesh.getSubmeshCount()];

		for (int index = 0; index < carMesh.getSubmeshCount(); index++) {
			indexBuffers[index] = carMesh.getIndexBuffer(index);
			appearances[index] = carMesh.getAppearance(index);
		}

		// Seven slots, matching the seven bits tested in the loops below and the seven colour
		// groups.
		transforms = new Transform[7];
		for (int index = 0; index < 7; index++) {
			transforms[index] = new Transform();
		}
	}

	/**
	 * Only these three references are cleared. The vertex buffer, index buffers and appearance
	 * stay held until loadCar replaces them.
	 */
	static final void unloadCar() {
		carMesh = null;
		models = null;
		transforms = null;
	}

	static final void updateTransforms() {
		// one bit per rival car
		int visible = RivalCars.visibleMask;
		for (int index = 0, bit = 1; index < 7; index++, bit <<= 1) {
			if ((visible & bit) != 0) {
				Car car = RivalCars.rivals[index];
				// Distance and height are kept scaled by 1024. For example, a distance of 524288
				// becomes 512.0 track units.
				placeCar(car.distance / 1024.0f, car.height / 1024.0f, car.sector, transforms[index]);
			}
		}
	}

	/**
	 * All five passes share one vertex buffer, so the default colour must be set right before each
	 * render call. Without the depth buffer that GameRenderer.paint binds with, cars drawn later
	 * cover earlier ones.
	 */
	static final void renderCars(Graphics3D graphics) {
		int visible = RivalCars.visibleMask;
		for (int index = 0, bit = 1; index < 7; index++, bit <<= 1) {
			if ((visible & bit) != 0) {
				Transform transform = transforms[index];
				int base = index * 5;

				vertexBuffer.setDefaultColor(carColors[base]);
				graphics.render(vertexBuffer, indexBuffers[0], appearance, transform);

				vertexBuffer.setDefaultColor(carColors[base + 1]);
				graphics.render(vertexBuffer, indexBuffers[1], appearance, transform);

				vertexBuffer.setDefaultColor(carColors[base + 2]);
				graphics.render(vertexBuffer, indexBuffers[2], appearance, transform);

				vertexBuffer.setDefaultColor(carColors[base + 3]);
				graphics.render(vertexBuffer, indexBuffers[3], appearance, transform);

				vertexBuffer.setDefaultColor(carColors[base + 4]);
				graphics.render(vertexBuffer, indexBuffers[4], appearance, transform);
			}
		}
	}

	/**
	 * Turns a track position into a world transform, using the same path geometry as
	 * GameRenderer.placeCamera but without its eye height and shake. Radius is the lateral offset
	 * from a curve centre: (200,500), (-200,500), (-200,-500) or (200,-500). Each curve runs 300
	 * units of progress and turns yaw through 90 degrees. For example, in sector 2 with x = 650,
	 * progress is 150, yaw is 45, and bank is -15.
	 */
	private static void placeCar(float x, float z, int sector, Transform transform) {
		float radius = z + 190.0f;
		float yaw = 0.0f;
		float height = 0.0f;
		float bank = 0.0f;
		// The same 90-degree roll as the camera, so cars and camera share one frame of reference.
		float roll = 90.0f;
		float posX;
		float posY;

		// odd sectors are straights, even sectors are 90-degree banked curves
		switch (sector) {
			case 1:
				yaw = 0.0f;
				posX = radius + 200.0f;
				posY = x;
				break;

			case 2: {
				float progress = x - 500.0f;
				yaw = 90.0f * progress / 300.0f;
				// The tables have 360 entries and the cast truncates, so yaw must stay within
				// 0..359.
				posX = 200.0f + GameRenderer.cosTable[(int) yaw] * radius;
				posY = 500.0f + GameRenderer.sinTable[(int) yaw] * radius;
				if (z > -20.0f) {
					float drop = radius - 170.0f;
					if (progress < 100.0f) {
						// Bank ramps from 0 to -15 over the first 100 units, holds at -15, then
						// returns to 0 over the last 100. For example, progress 50 gives -7.5,
						// which indexes sinTable[7].
						bank = -(15.0f * progress) / 100.0f;
					} else if (progress > 200.0f) {
						bank = -(15.0f * (300.0f - progress)) / 100.0f;
					} else {
						bank = -15.0f;
					}
					// Raises the car by sin(bank) times its distance beyond radius 170, lifting it
					// onto the banked surface.
					height = GameRenderer.sinTable[(int) (-bank)] * drop;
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
				posX = -200.0f + GameRenderer.cosTable[(int) yaw] * radius;
				posY = 500.0f + GameRenderer.sinTable[(int) yaw] * radius;
				if (z > -20.0f) {
					float drop = radius - 170.0f;
					if (progress < 100.0f) {
						bank = -(15.0f * progress) / 100.0f;
					} else if (progress > 200.0f) {
						bank = -(15.0f * (300.0f - progress)) / 100.0f;
					} else {
						bank = -15.0f;
					}
					height = GameRenderer.sinTable[(int) (-bank)] * drop;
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
				posX = -200.0f + GameRenderer.cosTable[(int) yaw] * radius;
				posY = -500.0f + GameRenderer.sinTable[(int) yaw] * radius;
				if (z > -20.0f) {
					float drop = radius - 170.0f;
					if (progress < 100.0f) {
						bank = -(15.0f * progress) / 100.0f;
					} else if (progress > 200.0f) {
						bank = -(15.0f * (300.0f - progress)) / 100.0f;
					} else {
						bank = -15.0f;
					}
					height = GameRenderer.sinTable[(int) (-bank)] * drop;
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
				posX = 200.0f + GameRenderer.cosTable[(int) yaw] * radius;
				posY = -500.0f + GameRenderer.sinTable[(int) yaw] * radius;
				if (z > -20.0f) {
					float drop = radius - 170.0f;
					if (progress < 100.0f) {
						bank = -(15.0f * progress) / 100.0f;
					} else if (progress > 200.0f) {
						bank = -(15.0f * (300.0f - progress)) / 100.0f;
					} else {
						bank = -15.0f;
					}
					height = GameRenderer.sinTable[(int) (-bank)] * drop;
				}
				break;
			}

			default:
				yaw = 0.0f;
				posX = radius + 200.0f;
				posY = x - 3500.0f - 500.0f;
				break;
		}

		// postRotate and postTranslate multiply on the right, so the final three calls act on
		// model vertices first. They turn the model 90 degrees about X, then 90 about Y, then
		// scale it by 0.03 and shift it by -2.5 in x, before the roll, bank, yaw and placement.
		transform.setIdentity();
		transform.postTranslate(posX, posY, height);
		transform.postRotate(yaw, 0.0f, 0.0f, 1.0f);
		transform.postRotate(bank, 0.0f, 1.0f, 0.0f);
		transform.postRotate(roll, 1.0f, 0.0f, 0.0f);
		transform.postTranslate(-2.5f, 0.0f, 0.0f);
		transform.postScale(0.03f, 0.03f, 0.03f);
		transform.postRotate(90.0f, 0.0f, 1.0f, 0.0f);
		transform.postRotate(90.0f, 1.0f, 0.0f, 0.0f);
	}

}
