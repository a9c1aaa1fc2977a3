import javax.microedition.lcdui.Font;

public interface TextMetrics {
	// Small proportional plain font used for text rendering.
	Font font = Font.getFont(64, 0, 8);

	// Height of one text line in pixels.
	short lineHeight = (short) font.getHeight();
}
