package de.nornelin.server;

/**
 * One Data per text line for the turn-based game server: Base64 of Vect.makeData. URL-safe text
 * (alphabet - and _, no padding) goes into a URL query as it is.
 */
public class Base64 {
	public static Data stringToData(String line) {
		Data d = new Data();
		// trim drops the line end; the URL decoder takes the text with or without = padding.
		d.v.b = java.util.Base64.getUrlDecoder().decode(line.trim());
		d.v.bc = d.v.b.length;
		d.typ = d.v.toVector();
		return d;
	}

	public static String dataToString(Data d, boolean urlSafe) {
		byte[] b = d.v.makeData(d.typ);
		return urlSafe ? java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b) : java.util.Base64.getEncoder().encodeToString(b);
	}
}
