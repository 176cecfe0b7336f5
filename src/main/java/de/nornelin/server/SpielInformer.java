/*
 * Holds the server-side state of one game: up to six seats of ServerThreads, the list of every
 * registered connection, a set of named SpielOptions and a time-seeded random generator. A
 * connection first calls register, then join to take a seat. spielStart gives each seated thread
 * its seat index and marks the game running; spielEnde and reset end it, and reset also empties
 * the seats. Options are found by exact name and set from a comma-separated option string. Many
 * send, timer and game hooks have empty bodies here, so the working logic is seating, option
 * parsing, animation, error and sound dispatch, and shuffling.
 */
package de.nornelin.server;

import de.nornelin.gen.IntVector;
import de.nornelin.menu.MSpiel;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

//
// es uebernimmt Schnittstellenfunktionen zu den tatsaechlichen Spielen

public class SpielInformer implements Serializable {
	private static final long serialVersionUID = -4998489399186209243L;
	/**
	 * Message ids passed to makeData by sendAnim and sendError.
	 */
	private static final int MID_ANIM = 703;
	private static final int MID_ERROR = 704;
	private static final int MID_SUSPEND = 710;

	public boolean isArchive() {
		return false;
	}

	public int anzMitSpieler = 0;
	public int currentPlayer = -1;
	public int startSpieler = 0;
	public String[] spielerName = new String[6];
	public boolean laufendesSpiel = false;

	public boolean reseted = true;
	/**
	 * Seats indexed by seat number, with null meaning free; join, abmelden, spielStart and reset
	 * only look at indices below anzMitSpieler.
	 */
	protected ServerThread[] spieler = new ServerThread[6];
	/**
	 * Every registered connection, seated or not; register adds to this list without taking a
	 * seat.
	 */
	protected Vector<ServerThread> player = new Vector<ServerThread>();

	Vector<SpielOption> optionen = new Vector<SpielOption>();
	protected Random randGen = new Random(System.currentTimeMillis());

	public MSpiel mspiel = null;
	protected int featured = 0;

	public String getSpielClient() {
		return "";
	}

	public long getMinTimeMillis() {
		return 0L;
	}

	/**
	 * Registers the "start" option with one expected parameter, and sets each of the six names to
	 * a single space so none is null.
	 */
	public SpielInformer() {
		SpielOption startOption = new SpielOption("start", 1);
		startOption.help = "-- Festlegung des Startspielers";
		addOption(startOption);
		for (int i = 0; i < 6; i++) {
			spielerName[i] = " ";
		}
	}

	/**
	 * Returns a one-element vector holding currentPlayer only while a game runs and currentPlayer
	 * is set; otherwise an empty vector.
	 */
	public IntVector getCurrentPlayers() {
		if (laufendesSpiel && currentPlayer > -1) {
			return new IntVector(new int[] { currentPlayer }, 5);
		}
		return new IntVector();
	}

	/**
	 * Splits on ',' into option entries, then each entry on ':' into a name followed by
	 * parameters; the first parameter may list several values separated by ';', and each value
	 * updates its own option. For example "a:b:c" has anz_para 2, args "b" and tail " c", so the
	 * option named "a b c" is looked up and, if its paramCount is 2, gets param ["b","c"]. An
	 * entry with no ':' keeps args "~", which becomes "", so only the bare name "a" is looked up.
	 */
	public void setOptionsFromString(String option_string) {
		StringTokenizer stk = new StringTokenizer(option_string, ",");
		while (stk.hasMoreTokens()) {
			String aktstring = stk.nextToken();
			StringTokenizer parameters = new StringTokenizer(aktstring, ":");
			int anz_para = parameters.countTokens() - 1;
			String optionname = "";
			boolean enable = true;
			if (parameters.hasMoreTokens()) {
				optionname = parameters.nextToken();
			}
			// wenn eine Option mit einem Ausrufezeichen beginnt, wird sie deaktiviert
			if (optionname.startsWith("!")) {
				optionname = optionname.substring(1);
				enable = false;
			}
			String[] para = new String[anz_para];
			String args = "~";
			StringBuilder tail = new StringBuilder();
			if (anz_para > 0) {
				args = parameters.nextToken();
				for (int i = 1; i < anz_para; i++) {
					para[i] = parameters.nextToken();
					tail.append(' ').append(para[i]);
				}
			}
			String end = String.valueOf(tail);
			StringTokenizer parabaum = new StringTokenizer(args, ";");
			while (parabaum.hasMoreTokens()) {
				String aktind = parabaum.nextToken();
				if (aktind.equals("~")) {
					aktind = "";
				}
				// The looked-up name is the option name plus the current value and the remaining
				// parameters; the lowercase form is tried first, then the name as written.
				String parstr = aktind.isEmpty() ? "" : " " + aktind + end;
				SpielOption option = getOption(optionname.toLowerCase() + parstr);
				if (option == null) {
					option = getOption(optionname + parstr);
				}
				if (option != null && !option.deactivated) {
					option.enabled = enable;
					// An option name written all in uppercase marks the option fixed; "start"
					// gives false and "START" gives true.
					option.fixed = optionname.toUpperCase().equals(optionname);

					// Parameters are replaced only when the entry carries exactly paramCount of
					// them; otherwise only enabled and fixed change.
					if (option.paramCount == anz_para) {
						option.param = new String[anz_para];
						if (anz_para > 0) {
							option.param[0] = aktind;
							for (int i = 1; i < anz_para; i++) {
								option.param[i] = para[i];
							}
						}
					}
				}
			}
		}
	}

	public int getFeatured() {
		return featured;
	}

	public void setFeatured(int feat) {
		featured = feat;
	}

	public void stop() {

	}

	public int getMinMaxPlayer() {
		return 0;
	}

	public void addOption(SpielOption option) {
		optionen.add(option);
	}

	public SpielOption getOption(String name) {
		for (int i = 0; i < optionen.size(); i++) {
			if (optionen.get(i).name.equals(name)) {
				return optionen.get(i);
			}
		}
		return null;
	}

	/**
	 * @return the receiverArray
	 */
	public List<GameReceiver> getReceiverArray() {
		// Copies player into a new vector, so callers iterate over a snapshot that register and
		// deregister do not change.
		Vector<GameReceiver> receiverArray = new Vector<GameReceiver>(player.size());
		receiverArray.addAll(player);
		return receiverArray;
	}

	public void construct(int type) {
	}

	public void constructreload() {
	}

	protected void okayTimer(int time) {

	}

	protected void idleTimer() {

	}

	protected void shareTimer() {

	}

	public void insertGame(int set_mitspieler, int[] feld2) {
	}

	public void insertGame(int set_mitspieler, int feld1[], int feld2[]) {
	}

	/**
	 * Expects every seat below anzMitSpieler to hold a thread, because each one gets its seat
	 * index written to playing.
	 */
	public void spielStart() {
		for (int i = 0; i < anzMitSpieler; i++) {
			spieler[i].playing = i;
		}
		laufendesSpiel = true;
		sendComplete();
	}

	public void sendComplete() {
	}

	public void sendComplete(ServerThread t) {
	}

	public void sendComplete(GameReceiver receiver) {
	}

	public void sendString(String message) {
	}

	public void sendString(Localized message) {
	}

	public void sendString(Object sender, String s) {
	}

	public void sendString(Object receiver, Localized s) {
	}

	public void saveGame() {
	}

	/**
	 * Clears only the seats below anzMitSpieler before zeroing the count, so nothing left over can
	 * be found by join afterwards.
	 */
	public void reset() {
		for (int i = 0; i < anzMitSpieler; i++) {
			spieler[i] = null;
		}
		anzMitSpieler = 0;
		laufendesSpiel = false;
		sendComplete();

	}

	public boolean register(ServerThread t) {
		player.add(t);
		return true;
	}

	/**
	 * Frees any seat the thread holds before dropping it from the registered list.
	 */
	public boolean deregister(ServerThread t) {
		abmelden(t);
		player.remove(t);
		return true;
	}

	public void spielEnde() {
		laufendesSpiel = false;
	}

	public int getEloModifier() {
		return 0;
	}

	/**
	 * Returns false if the thread is already seated. Otherwise it takes the lowest free seat below
	 * anzMitSpieler, or else appends a seat while the count is below the limit. Example: with
	 * anzMitSpieler 3 and seat 1 free, the thread lands in seat 1; with no free seat and a limit
	 * of 4, it gets seat 3 and the count becomes 4.
	 */
	public boolean join(ServerThread spieler2) {
		boolean joined = false;
		int freierPlatz = -1;
		for (int i = 0; i < anzMitSpieler; i++) {
			if (spieler[i] == spieler2) {
				return joined;
			}
			if (freierPlatz < 0 && spieler[i] == null) {
				freierPlatz = i;
			}
		}
		// Only the low 16 bits of getMinMaxPlayer count as the seat limit; the base value 0 lets
		// join only reuse freed seats.
		if (freierPlatz < 0 && anzMitSpieler < (getMinMaxPlayer() & 0xffff)) {
			freierPlatz = anzMitSpieler;
			anzMitSpieler++;
		}
		if (freierPlatz >= 0) {
			spieler[freierPlatz] = spieler2;
			joined = true;
		}

		return joined;
	}

	// schickt die Animationsdaten an einen einzelnen Empfaenger
	public void sendAnim(GameReceiver receiver, int[] animArt) {
		Data data = receiver.makeData(MID_ANIM, getSpielClient());
		data.v.addElement(animArt);
		receiver.sendDataObject(data);
	}

	public void sendAnim(int[] animArt) {
		Iterator<GameReceiver> it = getReceiverArray().iterator();
		while (it.hasNext()) {
			GameReceiver aktuellerSpieler = it.next();
			sendAnim(aktuellerSpieler, animArt);
		}
	}

	/**
	 * Nulls the seat but leaves anzMitSpieler unchanged, so join can refill that seat index later.
	 */
	public boolean abmelden(ServerThread spieler2) {
		for (int i = 0; i < anzMitSpieler; i++) {
			if (spieler[i] == spieler2) {
				spieler[i] = null;
				break;
			}
		}
		return true;
	}

	public void sendError(int index, Object fehler) {
		if (spieler != null && index >= 0 && index < spieler.length) {
			ServerThread player2 = spieler[index];
			if (player2 != null && !player2.quit) {
				Data data = player2.makeData(MID_ERROR, getSpielClient());
				// A value that is not already Localized is wrapped through Pkg.GAMEBOARD, then
				// translated for this player before sending.
				Localized local = fehler instanceof Localized ? (Localized) fehler : Pkg.GAMEBOARD.f(fehler);
				data.v.addElement(player2.translate(local));
				player2.sendDataObject(data);
			}
		}
	}

	public synchronized void doAnswer(int art, ServerThread spieler2, Data data) {
	}

	public int getSpielID() {
		return 0;
	}

	public boolean isRunningGame() {
		return laufendesSpiel;
	}

	public void sendSound(int index) {
		// Any exception is swallowed and ends the pass over the list.
		try {
			for (int i = 0; i < player.size(); i++) {
				ServerThread player2 = player.get(i);
				if (player2 != null) {
					player2.sendSound(index);
				}
			}
		} catch (Exception e) {
		}
	}

	public void sendSound(String name, int vol) {
		try {
			for (int i = 0; i < player.size(); i++) {
				ServerThread player2 = player.get(i);
				if (player2 != null) {
					player2.sendSound(name, vol);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a value in 0..faktor-1; 0 maps to 0 instead of reaching nextInt, which rejects
	 * bounds that are not positive.
	 */
	public int rnd(int faktor) {
		if (faktor == 0)
			return 0;
		return randGen.nextInt(faktor);
	}

	public void shuffle(int[] feld) {
		shuffle(feld, feld.length);
	}

	/**
	 * Shuffles the first size entries in place, walking down from the end and swapping each
	 * position i with a random index in 0..i; entries at size and beyond stay untouched.
	 */
	public void shuffle(int[] feld, int size) {
		for (int i = size - 1; i > 0; i--) {
			int ex = rnd(i + 1);
			if (ex != i) {
				int buffer = feld[i];
				feld[i] = feld[ex];
				feld[ex] = buffer;
			}
		}
	}
}
