import javax.microedition.lcdui.Font;

public interface TextMetrics {
	// Small proportional plain font used for text rendering.
	Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// Height of one text line in pixels.
	short lineHeight = (short) font.getHeight();
}
