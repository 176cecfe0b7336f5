/*
 * Base view for game boards. It holds a buffer of incoming data, player names and seat positions,
 * and a helper that draws outlined text. Most lifecycle and update methods are empty hooks that do
 * nothing unless a subclass overrides them.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;

import java.util.Vector;

public class BaseBoard extends JavaView {

	public static final int LAYER_CHAT = 1000;
	public static final int ZOOM_AUTO = 0;
	public static final int ZOOM_MANUAL = 1;
	public static final int ZOOM_OFF = 2;
	/**
	 * Filled by getNioData, which appends every record and ignores spielerId and sync.
	 */
	public Vector<Data> dataBuffer = new Vector<Data>();
	public String[] spielerName = new String[8];
	/**
	 * The size comes only from the low eight bits of getMinMaxPlayer. Player ids index it
	 * directly, so an id outside that range throws.
	 */
	public int[] positions = new int[MenuMaster.server.localGame.getMinMaxPlayer() & 0xFF];

	public BaseBoard() {
		super();
	}

	public BaseBoard(Rectangle re) {
		super(re);
	}

	public BaseBoard(String s, Rectangle re) {
		super(s, re);
	}

	/**
	 * Same as the full version with anchor 1.
	 */
	public static void drawBorderedString(Object canvas, String fontName, int textSize, String text, int xPos,
			int yPos, int w, int h, int outline, int cO, int cI) {
		drawBorderedString(canvas, fontName, textSize, text, xPos, yPos, w, h, outline, cO, cI, 1);
	}

	public static void drawBorderedString(Object canvas, String fontName, int textSize, String text, int xPos,
			int yPos, int w, int h, int outline, int cO, int cI, int anchor) {
		// The outline costs (2*outline+1)^2 draws: outline 2 means 25 draws in cO before the
		// single cI draw, and outline 0 means one cO draw directly beneath the text.
		Nativ.setColor(canvas, cO);
		// Outline: draw the text shifted in every direction up to the outline width
		for (int i = -outline; i <= outline; i++) {
			for (int j = -outline; j <= outline; j++) {
				Nativ.drawString(canvas, fontName, textSize, text, xPos + i, yPos + j, w, h, anchor);
			}
		}

		Nativ.setColor(canvas, cI);
		Nativ.drawString(canvas, fontName, textSize, text, xPos, yPos, w, h, anchor);
	}

	/**
	 * Empty hook; boards override whatever they need.
	 */
	public void setLanguage(String lang) {
	}

	public void construct(MSpiel dlc) {
	};

	public void reset() {

	}

	public void localInit() {

	}

	public void createFramework(JavaView jv) {

	}

	public void destruct() {
	}

	public void stop() {
	}

	public void rundo() {

	}

	public void think() {

	}

	public void getNioData(int spielerId, int sync, Data d) {
		dataBuffer.add(d);
	}

	public Data makeData(int typ) {
		Data data = new Data();
		data.typ = typ;
		return data;
	}

	public void updateWertungLineState(int id, int[] states) {
	}

	public void updateGameEndTool(int iAmId, int[] scr) {
	}

	public void updateChatButton(int iAmId, boolean chat, boolean enabled) {
	}

	public void updatePlayerOK(boolean iReady[]) {
	}

	public void updateAcceptRefuse(int iAmId, String reason, boolean accepted) {
	}

	public void updateRestartGame(boolean restart) {
	}

	public void setPosition(int id, int position) {
		positions[id] = position;
	}

	public int getPosition(int id) {
		return positions[id];
	}

	/**
	 * Returns 0 to i-1; for example, rnd(6) yields 0 to 5, and rnd(0) always yields 0.
	 */
	public int rnd(int i) {
		return (int) (Math.random() * i);

	}

	public Image getImageLocal(String name) {
		return MenuMaster.getImageLocal(name);
	}
}
