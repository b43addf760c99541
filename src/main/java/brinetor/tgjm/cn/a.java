package brinetor.tgjm.cn;

/**
 * Stands in for the resource decoder of /tgjm and decodes nothing: it hands back the string's
 * bytes in the default charset, the inverse of SplashCanvas.unZip's new String(data).
 */
public class a {

	/**
	 * Uses the default charset, so this inverts new String(data) only under the same charset.
	 */
	public static byte[] decode(String data) {
		return data.getBytes();
	}
}
