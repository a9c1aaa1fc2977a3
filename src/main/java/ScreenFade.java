/*
 * Draws full-screen translucent overlays for fade transitions, advancing one frame per call to
 * runTransition. The shared static fields step, alpha and tickCount carry progress between calls,
 * so a caller must invoke runTransition once per frame with the same startStep until it returns
 * true. Each colour goes through drawSolidRect, which draws an opaque fill directly and blends a
 * translucent one from a pixel buffer.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenFade {
	/*
	 * Full-screen fade transitions drawn as translucent overlays.
	 *   step      - position in the transition sequence.
	 *   alpha     - 0..15 fade ramp position.
	 *   tickCount - ticks accumulated by waitTicks().
	 *   fadeDone  - one-shot guard for the single-shot branches.
	 */
	public static int step = 0;
	public static int alpha = 0;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static boolean fadeDone;
	public static int tickCount;

	/**
	 * Draws nothing when either size is not positive or the top (alpha) byte of colorVal is zero.
	 */
	public static final void drawSolidRect(Graphics g, int x, int y, int width, int height, int colorVal) {
		if (width <= 0 || height <= 0)
			return;
		if ((colorVal & 0xff000000) == 0xff000000) {
			g.setColor(colorVal);
			g.fillRect(x, y, width, height);
		} else if ((colorVal & 0xff000000) != 0) {
			int pixels[] = new int[width * height];
			pixels[0] = colorVal;
			int filled = 1;
			// fill the buffer by doubling the already copied part
			do {
				if (filled >= pixels.length)
					break;
				// Each pass copies the filled prefix onto the next slots, so 5 pixels fill as 1,
				// 2, 4, then 5.
				int chunk = filled;
				if (filled + chunk > pixels.length)
					chunk = pixels.length - filled;
				System.arraycopy(pixels, 0, pixels, filled, chunk);
				filled += chunk;
			} while (true);
			// The final true makes drawRGB blend using each pixel's alpha byte.
			g.drawRGB(pixels, 0, width, x, y, width, height, true);
		}
	}

	/**
	 * Cases are chained: startStep 0 runs 0 then 1, with loop continuing into 2 and 3; startStep 5
	 * runs 5 then 6; returns true only on the call that ends the sequence.
	 */
	public static final boolean runTransition(Graphics g, boolean loop, int startStep) {
		boolean result = false;
		// The startStep argument offsets the entry, so callers pick a sequence: 0 for black
		// fade-in, 2 for black in/out, 5 for white.
		switch (step + startStep) {
		case 0:
			// Shift binds looser than minus, so alpha 0 gives 0xFF000000 (opaque black) and alpha
			// 15 gives 0, which draws nothing: black fading out over 16 calls.
			drawSolidRect(g, 0, 0, screenWidth, screenHeight,
					(15 - alpha << 28) | (15 - alpha << 24));
			if (alpha >= 15) {
				alpha = 0;
				step++;
			} else {
				alpha++;
			}
			break;

		case 1:
			// Waits six calls before finishing or moving on.
			if (waitTicks(6)) {
				if (loop) {
					step++;
				} else {
					step = 0;
					result = true;
				}
			}
			break;

		case 2:
			// The opposite ramp: clear at alpha 0, opaque black at 15.
			drawSolidRect(g, 0, 0, screenWidth, screenHeight, (alpha << 28) | (alpha << 24));
			if (alpha >= 15) {
				alpha = 0;
				step++;
			} else {
				alpha++;
				break;
			}
			break;

		case 3:
			drawSolidRect(g, 0, 0, screenWidth, screenHeight,
					(15 - alpha << 28) | (15 - alpha << 24));
			step = 0;
			result = true;
			break;

		case 4:
			// After the ramp sets fadeDone, later calls here draw nothing and leave step
			// unchanged.
			if (!fadeDone) {
				drawSolidRect(g, 0, 0, screenWidth, screenHeight,
						(15 - alpha << 28) | (15 - alpha << 24));
				if (alpha >= 15) {
					alpha = 0;
					step++;
					fadeDone = true;
					break;
				}
				alpha++;
				break;
			}
			break;

		case 5:
			// Stepping by 2 goes 0, 2, …, 14, then 16, which is clamped so the last frame is fully
			// opaque white.
			if (alpha > 15)
				alpha = 15;
			drawSolidRect(g, 0, 0, screenWidth, screenHeight,
					0xffffff | (alpha << 28) | (alpha << 24));
			if (alpha >= 15) {
				alpha = 0;
				step++;
			} else {
				alpha += 2;
				break;
			}
			break;

		case 6:
			drawSolidRect(g, 0, 0, screenWidth, screenHeight,
					0xffffff | ((15 - alpha) << 28) | ((15 - alpha) << 24));
			step = 0;
			result = true;
			break;

		case 7:
			if (!fadeDone) {
				drawSolidRect(g, 0, 0, screenWidth, screenHeight,
						(15 - alpha << 28) | (15 - alpha << 24));
				if (alpha >= 15) {
					alpha = 0;
					step++;
					fadeDone = true;
					break;
				}
				alpha++;
				break;
			}
			break;

		case 8:
			drawSolidRect(g, 0, 0, screenWidth, screenHeight,
					0xffffff | (15 - alpha << 28) | (15 - alpha << 24));
			if (alpha >= 15) {
				alpha = 0;
				step++;
			} else {
				alpha++;
				break;
			}
			break;

		case 9:
			if (waitTicks(6)) {
				if (loop)
					step++;
				else {
					step = 0;
					result = true;
				}
				break;
			}
			break;
		}
		return result;
	}

	/**
	 * Returns true on every sixth call and then starts counting again from zero.
	 */
	private static boolean waitTicks(int ticks) {
		tickCount++;
		if (tickCount < ticks)
			return false;
		tickCount = 0;
		return true;
	}
}
