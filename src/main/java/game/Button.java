package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A touch area drawn with two images or two colours, the second for its selected state. The
 * scrolling panels also keep the origin of their content here.
 */
public final class Button {
	int x;
	int y;
	int width;
	int height;
	String label;
	/** 0 released and 1 selected; a missing second image falls back to the first. */
	Image[] images = new Image[2];
	/** Fill colours for the two states, -1 meaning none. */
	int[] colors = { -1, -1 };
	int textColor;
	/** 1 while pressed, highlighted or being edited, else 0 */
	int selected;
	boolean draggable;
	int contentX;
	int contentY;
	int lastTouchY;

	/** A failed load leaves that image null, and a missing first image leaves the size 0. */
	public Button(int x, int y, String image0, String image1) {
		this(x, y, loadImage(image0), loadImage(image1));
	}

	public Button(int x, int y, Image image0, Image image1) {
		this.x = x;
		this.y = y;
		images[0] = image0;
		images[1] = image1;
		if (image0 != null) {
			width = image0.getWidth();
			height = image0.getHeight();
		}
	}

	public Button(int x, int y, int width, int height, int color0, int color1) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		colors[0] = color0;
		colors[1] = color1;
	}

	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	private boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/** A press inside selects the button and starts a drag at py. */
	public boolean press(int px, int py) {
		if (contains(px, py)) {
			selected = 1;
			lastTouchY = py;
			return true;
		}
		return false;
	}

	/** Only a release on a pressed button counts, so press and release must land on it. */
	public boolean release(int px, int py) {
		boolean hit = selected == 1 && contains(px, py);
		selected = 0;
		return hit;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Graphics g) {
		Image image = images[selected];
		if (image == null) {
			image = images[0];
		}
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			if (colors[selected] != -1) {
				g.setColor(colors[selected]);
				g.fillRect(x, y, width, height);
			}
			if (label != null) {
				g.setColor(textColor);
				g.drawString(label, contentX, contentY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
