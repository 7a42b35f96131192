/*
 * Full-screen canvas that fills the screen white and draws a logo image, loaded once from a
 * resource, centred on the display.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas {
	
	private Image logoImage;
	private int screenWidth;
	private int screenHeight;
	
	public SplashCanvas() {
		try {
			logoImage = Image.createImage("/Autrien-LOGO.png");
		} catch(IOException e) {
			e.printStackTrace();
		}
		// Full-screen mode is set before the size is read, so the stored width and height cover
		// the whole display.
		this.setFullScreenMode(true);
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
	}
	
	public final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.drawString("", 0, 0, 0);
		// Centring example: on a 240-wide screen a 100-wide logo starts at x = 120 - 50 = 70.
		g.drawImage(logoImage, screenWidth/2 - logoImage.getWidth()/2, screenHeight/2 - logoImage.getHeight()/2, 0);
	}
	
	}
