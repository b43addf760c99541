/*
 * Full-screen splash that loads the /tgjm resource, splits it into a length-prefixed URL and a
 * logo image, and runs each part through unZip. A background thread shows the logo on a white
 * fill, waits time milliseconds, then hands control to the midlet's init and STARTAPP. A key press
 * while activeurl is 1 opens the URL.
 */
package brinetor.tgjm.cn;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable{

	private String url = "http://3g.portal.example";
	private int color = 0xFFFFFF;
	private Image logo;
	private int time = 3000, activeurl = 1;
	byte anchor = 6;
	int screenWidth, screenHeight;
	byte widthByte, heightByte;
	byte divisor;
	int modulus = 3;
	int fillWidth;
	int padding;

	public SplashCanvas() {
		logo = null;
		setFullScreenMode(true);
		// resource layout: [url length][encoded url][encoded logo image]
		byte[] resource = LoadResource("/tgjm");
		screenWidth = getWidth();
		screenHeight = getHeight();
		widthByte = (byte) screenWidth;
		heightByte = (byte) screenHeight;
		divisor = 2;
		// The first byte holds the URL length, so the logo bytes start right after the URL, at
		// index 1 + urllen.
		int urllen = resource[0];
		fillWidth = screenWidth;
		byte[] urlbyte = readbyte(resource, 1, 1 + urllen);
		url = new String(unZip(urlbyte));
		System.out.println(url);
		byte[] logobyte = readbyte(resource, 1 + urllen, resource.length);
		logobyte = unZip(logobyte);
		logo = Image.createImage(logobyte, 0, logobyte.length);
		System.gc();
		System.out.println(fillWidth);
		new Thread(this).start();
	}

	private byte[] readbyte(byte[] src, int start, int end){
		byte[] result = new byte[end-start];
		try {
			int j = 0;
			for(int i = start; i < end; i++){
				result[j] = src[i];
				j++;
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static byte[] LoadResource(String name) {
		byte[] data = null;
		try {
			InputStream is = "AAA".getClass()
					.getResourceAsStream(name);
			if (is == null) {
				return null;
			}
			int size = is.available();
			data = new byte[size];
			int tempLen = 0;
			// Reads in chunks of at most 10240 bytes until available() bytes are in; for example,
			// size 25000 reads 10240, 10240, then 4520.
			for (; tempLen < size; tempLen += is.read(data, tempLen,
					(tempLen + 10240 >= size) ? size - tempLen : 10240))
				;
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	private void openurl(String url) {
		boolean result = false;
		try {
			result = BaseMidlet.midlet.platformRequest(url);
			System.out.println(result);
		} catch (Exception e) {
		}
	}

	private byte[] unZip(byte[] data) {
		return a.decode(new String(data));
	}

	protected void paint(Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, fillWidth, getHeight());
		
		try {
			// With divisor 2 this fills the top-left quarter of the screen in the same colour.
			g.fillRect(0, 0, getWidth() / divisor, getHeight() / divisor);
		}catch(Exception e){
			BaseMidlet.midlet.notifyDestroyed();
		}
		try {
			// Divisor 2 centres the logo; anchor 6 % modulus 3 is 0, which Graphics treats as
			// TOP|LEFT.
			g.drawImage(logo, (screenWidth - logo.getWidth()) / divisor,
					(screenHeight - logo.getHeight()) / divisor, anchor
					% modulus);
		}catch(Exception e){
			BaseMidlet.midlet.notifyDestroyed();
		}
	}

	protected void keyPressed(int keyCode) {
		if (activeurl == 1) {
			// platformRequest runs on its own thread so the key handler returns without waiting
			// for it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					openurl(url);
				}
			}).start();
		}
		
	}
	
	public void run() {
		BaseMidlet.display.setCurrent(this);
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// init must come before STARTAPP: in GameSystem, init builds the canvas that STARTAPP then
		// shows.
		BaseMidlet.midlet.init();
		BaseMidlet.midlet.STARTAPP();
	}
}
