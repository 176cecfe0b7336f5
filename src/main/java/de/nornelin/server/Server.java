/*
 * Runs one game session in any of six modes. It owns the game logic (localGame), the board view
 * (localBoard) and the ordered player list, and routes messages between them according to modus.
 * Moves from the board go through dataToGame. Results for the board go through dataToBoard. Peer
 * bytes arrive at receiveData(Object, String, byte[]), online messages arrive at receiveData(int,
 * Data), and async games are polled from rundo. setModus rebuilds informer and board and then
 * resets, so it must run before addPlayer and start.
 */
package de.nornelin.server;

import de.nornelin.game.BaseBoard;
import de.nornelin.game.RemotePlayer;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.gen.Network;
import de.nornelin.menu.Factory;
import de.nornelin.menu.GameInf;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.Hashtable;
import java.util.Vector;

public abstract class Server implements NetClientListener, NetServerListener {

	public String asyncNotificationId = null;

	/**
	 * Mode codes kept in modus; modus starts at -1, so the first setModus call always builds a new
	 * informer and board.
	 */
	public static final int MODUS_LOCAL = 0;
	public static final int MODUS_TUTORIAL = 1;
	public static final int MODUS_NETWORK_HOST = 2;
	public static final int MODUS_NETWORK_REMOTE = 3;
	public static final int MODUS_ONLINE = 4;
	public static final int MODUS_ASYNC = 5;

	/**
	 * Player types passed to Factory.createPlayer; the remote and KI kinds are told apart later
	 * through isRemotePlayer and isKI.
	 */
	public static final int TYPE_LOCAL_PLAYER = 0;
	public static final int TYPE_KI_PLAYER = 1;
	public static final int TYPE_REMOTE_PLAYER = 2;
	public static final int TYPE_REMOTE_PLAYER_UNUSED = 3;
	public static final int TYPE_TUTORIAL_PLAYER = 4;


	/**
	 * Kept in onlineCancelReason; rundo shows them later as accept/refuse code reason + 10, e.g.
	 * REASON_NOT_IN_GAME becomes 11.
	 */
	public static final int REASON_IN_GAME_NOT_AT_TABLE = 0;
	public static final int REASON_NOT_IN_GAME = 1;
	public static final int REASON_IN_GAME_WAITING_FOR_JOIN = 2;
	public static final int REASON_IN_GAME_WAITING_FOR_START = 3;
	public static final int REASON_MANUAL_RESET = 4;

	public int modus = -1;
	public SpielInformer localGame;
	public BaseBoard localBoard;
	/**
	 * The order matters: index i is used as the board slot in localBoard.setPosition, and after a
	 * 4701 rebuild index i also equals the player's playing value.
	 */
	public Vector<ServerThread> player = new Vector<ServerThread>();
	/**
	 * Cancel votes indexed by player id; requestCancelGame compares them by vector index, so ids
	 * and indexes must line up.
	 */
	boolean[] spielabbruch = new boolean[6];
	/**
	 * network is the client-side connection and networkServer the host-side one; the rundo
	 * watchdog disconnects both and nulls them.
	 */
	public static Network network;
	public static transient Network networkServer;
	public static int port = 7670;
	Vector<String> peers = new Vector<String>();
	String serverPeer = "";
	/**
	 * Occupancy of the six seat positions; used to give placeholder and remote players the first
	 * free seat.
	 */
	boolean[] besetzt;
	public int onlineError = 0;
	public String onlineErrorText = "";
	ServerThread onlinePlayer;
	/**
	 * This user's index in the online game from message 4701, or -1 when not seated.
	 */
	int onlineIamId = -1;
	int onlineCancelReason = -1;
	/**
	 * Time after which rundo may show onlineCancelReason; set 5000 ms after the reason changes.
	 */
	long onlineCancelTime;
	String networkPeer;
	/**
	 * Watchdog deadline for network games; 0 means disarmed, and any accepted data or a 4703
	 * message clears it.
	 */
	public long networkStartTime = 0;
	public long networkStartTimeLastLog = 0;

	public static final int NETWORK_WAIT = 10000;
	public static final int SERVER = 0;
	/**
	 * Set when a state starting with '%' is seen; the next cancel-reason change then resets the
	 * menu instead of scheduling a notice.
	 */
	boolean onlineMasterreset = false;
	

	public AsyncGame asyncGame;
	
	public MUser asyncUser;

	/**
	 * Time after which rundo polls the async service again.
	 */
	public long nextAsyncPeek = 0;
	
	/**
	 * Outgoing async moves; rundo sends at most one per call, oldest first.
	 */
	public Vector<Data> asyncSendData = new Vector<Data>();


	/**
	 * Returns true only when the local game both registers and joins the player. In the other
	 * modes the player is still added but false is returned. The board slot is the count after
	 * joining in the host modes, or the new list index in the others.
	 */
	public boolean addPlayer(MUser muser, int type, int position) {
		Nativ.d("Server.addPlayer() modus="+modus+" type="+type+" position="+position);
		ServerThread pl = Factory.createPlayer(type, muser);
		pl.position = position;
		switch (modus) {
		case MODUS_LOCAL:
		case MODUS_TUTORIAL:
		case MODUS_NETWORK_HOST:
			if (localGame.register(pl)) {
				if (localGame.join(pl)) {
					player.add(pl);
					localBoard.setPosition(localGame.anzMitSpieler - 1, position);
					return true;
				}
			}
			return false;
		case MODUS_NETWORK_REMOTE:
			// A client game has no local logic, so the player is only mirrored on the board.
			player.add(pl);
			localBoard.setPosition(player.size() - 1, position);
			return false;
		case MODUS_ONLINE:
		case MODUS_ASYNC:
			// The local player is remembered as onlinePlayer; async polling and online seating
			// read it.
			if (type == TYPE_LOCAL_PLAYER) {
				onlinePlayer = pl;
			}
			player.add(pl);
			localBoard.setPosition(player.size() - 1, position);
			return false;
		}
		return false;
	}

	public int getConnectionLostDialog() {
		return -1;
	}

	public void initRestart(MSpiel spiel) {
	}
	
	@Override
	public void serverBecameAvailable(Object sender, String peerID) {
	}

	@Override
	public void serverBecameUnavailable(Object sender, String peerID) {
		networkError();
	}
	
	/**
	 * Leaves a game page for the menu, setting modalAfter before setPage; tutorials are never
	 * interrupted this way.
	 */
	public void networkError() {
		if (MenuMaster.backGrounds[MenuMaster.curPage].isGamePage() && modus != MODUS_TUTORIAL) {
			MenuMaster.modalAfter = 100;
			MenuMaster.setPage(0);
		}
	}

	/**
	 * besetzt is cleared in every mode. The host modes deliberately fall through into the client
	 * case, so players are deregistered from the game before the list is cleared; clearing first
	 * would skip the deregistration.
	 */
	public void reset() {
		besetzt = new boolean[6];
		switch (modus) {
		case MODUS_LOCAL:
		case MODUS_TUTORIAL:
		case MODUS_NETWORK_HOST:
			localGame.reset();
			for (int p = 0; p < player.size(); p++) {
				localGame.deregister(player.get(p));
			}
		case MODUS_NETWORK_REMOTE:
		case MODUS_ONLINE:
		case MODUS_ASYNC:
			player.clear();
			spielabbruch = new boolean[6];
			if (localBoard != null) {
				localBoard.dataBuffer.clear();
				localBoard.reset();
				// Marks all six players as OK so no stale received-state remains on the board.
				localBoard.updatePlayerOK(new boolean[] { true, true, true, true, true, true });
			}
			break;
		}
	}

	/**
	 * Arms the watchdog for NETWORK_WAIT ms. When this device is not hosting (networkServer null),
	 * it switches to client mode and adds each announced user as a remote player at seat index i,
	 * bound to this peer.
	 */
	public void goPeerClient(String peer, MSpiel spiel) {
		networkStartTime = System.currentTimeMillis() + NETWORK_WAIT;
		networkPeer = peer;
		if (networkServer == null) {
			serverPeer = peer;
			network.setDelegate(this);
			setModus(MODUS_NETWORK_REMOTE);
			besetzt = new boolean[6];
			MUser[] ml = spiel.getPlayer();
			for (int i = 0; i < ml.length; i++) {
				if (ml[i] != null) {
					addPlayer(ml[i], TYPE_REMOTE_PLAYER, i);
					((RemotePlayer)player.get(player.size() - 1)).network = network;
					((RemotePlayer)player.get(player.size() - 1)).peerId = peer;
					besetzt[i] = true;
				}
			}
		}

		MenuMaster.setPage(6);
	}

	/**
	 * Seats players in two passes. Local game infos first claim the seats of MenuData.spiel's
	 * users by index. Then each remote info's users take the lowest free seats, e.g. locals at 0
	 * and 1 and a remote info with two users gives seats 2 and 3.
	 */
	public void goPeerServer(Hashtable<String, GameInf> games) {
		setModus(MODUS_NETWORK_HOST);
		peers.clear();
		int c = 0;
		besetzt = new boolean[6];
		for (GameInf gif : games.values()) {
			if (gif.local) {
				c++;
				MUser [] users = MenuData.spiel.getPlayer();
				Nativ.i("Found "+c+" local GameInf with "+users.length+" players");
				for (int i = 0; i < users.length; i++) {
					if (users[i] != null) {
						addPlayer(users[i], TYPE_LOCAL_PLAYER, i);
						besetzt[i] = true;
					}
				}
			}
		}
		c = 0;
		for (GameInf gif : games.values()) {
			if (!gif.local) {
				MUser [] users = gif.spieler;
				peers.add(gif.peerID);
				c++;
				Nativ.i("Found "+c+" rmovete GameInf with "+users.length+" players");
				for (int i = 0, j=0; i < users.length; i++) {
					// j keeps its value across users; the loop only skips seats already taken.
					while (j<6 && besetzt[j]) {
						j++;
					}
					// Users beyond the sixth seat get no seat and are not added.
					if (users[i] != null && j < 6 && !besetzt[j]) {
						addPlayer(users[i], TYPE_REMOTE_PLAYER_UNUSED, j);
						((RemotePlayer)player.get(player.size() - 1)).network = networkServer;
						((RemotePlayer)player.get(player.size() - 1)).peerId = gif.peerID;
						besetzt[j] = true;
					}
				}
			}
		}
	}

	/**
	 * Requires networkServer to be set; the host takes over its callbacks before starting.
	 */
	public void goStart(MSpiel spiel) {
		networkServer.setDelegate(this);
		start(spiel);
	}

	/**
	 * Layout of message 10003 for n players: element 0 is the ok flag, 2 the game type, 3 is n, 4
	 * to 3+n hold per-player strings, 4+n the state, 6+n this user's id and 9+n the starting flag.
	 * For n=3: state at 7, id at 9, flag at 12.
	 */
	public void evaluateUserGameToolState(Data data) {
		int cancelReason = -1;
		// Clears any earlier accept/refuse prompt, so each message shows only its own prompt.
		localBoard.updateAcceptRefuse(-1, "", false);

		switch (data.typ) {
		case 10003:
			int ok = (Integer) data.v.elementAt(0);
			boolean okError = true;
			if (ok == 1) { // OK
				String gameType = (String) data.v.elementAt(2  );
				if (gameType.equals("Ligretto")) {
					okError = false;
				}
			}
			// A failed reply or a game type other than the fixed string counts as not in game.
			if (okError) {
				cancelReason = REASON_NOT_IN_GAME;
			} else {
				int spieler = (Integer) data.v.elementAt(3 );
				int playerId = (Integer) data.v.elementAt(3 + spieler + 3);
				String state = (String) data.v.elementAt(4  + spieler);
				// Before the game runs: starting and seated means wait for start; starting and
				// unseated means wait for join; not starting and unseated means not at table; not
				// starting but seated leaves the reason at -1.
				if (state.equals("not running")) {
					Boolean starting = (Boolean) data.v.elementAt(4 + spieler + 5);
					if (starting) {
						if (playerId > -1) {
							cancelReason = REASON_IN_GAME_WAITING_FOR_START;
						} else {
							cancelReason = REASON_IN_GAME_WAITING_FOR_JOIN;
						}
					} else if (playerId <= -1) {
						cancelReason = REASON_IN_GAME_NOT_AT_TABLE;
					}
				} else {
					boolean[] erhalten = new boolean[spieler];
					for (int i = 0; i < erhalten.length; i++) {
						// A player counts as received when its string has at least three
						// characters.
						erhalten[i] = ((String) data.v.elementAt(4  + i)).length() >= 3;
					}
					localBoard.updatePlayerOK(erhalten);

					if (playerId > -1) {
						// A state beginning with '+', '-' or '%' is a vote: the second character
						// is a one-based seat digit and the rest is text. For example "-2..." asks
						// to remove the player whose string is at element 3+2.
						if (!state.startsWith("+") && !state.startsWith("-") && !state.startsWith("%")) {
							onlineMasterreset = false;
						} else {
							int pos = Integer.parseInt(String.valueOf(state.charAt(1)));
							int modus = 0;
							if (state.startsWith("+")) {
								modus = 1;
							}
							if (state.startsWith("-")) {
								modus = 2;
							}
							if (state.startsWith("%")) {
								modus = 3;
								onlineMasterreset = true;
							}
							String text = state.substring(2     );
							if (modus == 1) {
								// A join vote ('+') is answered automatically and shows no prompt,
								// since only modes above 1 reach updateAcceptRefuse.
								MenuMaster.sendString("/accept");
							} else if (modus == 2) {
								text = Pkg.GAMES.f(MenuMaster.getText("§1 soll aus dem Spiel geworfen werden."), data.v.elementAt(3 + pos)).toString();
							} else if (modus == 3) {
								text = Pkg.GAMES.f(MenuMaster.getText("§1 moechte das Spiel zuruecksetzen."), text).toString();
							}
							if (modus > 1) {
								// The prompt is interactive only when this user is seated and is
								// not the player at pos; playerId is zero-based, hence the +1.
								localBoard.updateAcceptRefuse(modus, text, (playerId > -1) && playerId + 1 != pos);
							}
						}
					} else {
						// An unseated user is only told to wait when the pending join request
						// carries their own online name.
						if (state.startsWith("+")) {
							if (state.substring(2   ).equals(onlinePlayer.muser.onlineName)) {
								String text = Pkg.GAMES.f(MenuMaster.getText("Die Mitspieler muessen deine Spielteilname noch bestaetigen."), state.substring(2   ), 1).toString();
								localBoard.updateAcceptRefuse(1, text, false);
							} else {
								cancelReason = REASON_IN_GAME_NOT_AT_TABLE;
							}
						} else {
							cancelReason = REASON_IN_GAME_NOT_AT_TABLE;
						}
					}
				}
			}
			// Acts only on a change. After a reset vote the menu is reset at once; otherwise the
			// reason is stored and shown by rundo 5 seconds later if still set.
			if (cancelReason != onlineCancelReason) {
				if (onlineMasterreset) {
					onlineCancelReason = -1;
					MenuMaster.resetBack(4);
					onlineMasterreset = false;
				} else {
					onlineCancelReason = cancelReason;
					onlineCancelTime = System.currentTimeMillis() + 5000;
				}
			}
			break;
		}
	}

	@Override
	public void receiveData(Object sender, String peerID, byte [] bytes) {
		Nativ.d("session Receive Data from: " + peerID);
		Data data = new Data();
		data.v.b = bytes;
		data.v.bc = (data.v.b[0] & 255) << 16 | (data.v.b[1] & 255) << 8 | (data.v.b[2] & 255);
		int gottyp = data.v.toVector();
		data.typ = gottyp;
		int pid = (Integer) data.v.elementAt(data.v.size() - 1);
		data.v.removeElementAt(data.v.size() - 1);
		// Outside host mode only the known server peer is accepted.
		if (!peerID.equals(serverPeer) && !(modus == MODUS_NETWORK_HOST)) {
			Nativ.e("wrong Data: " + gottyp + " from peer " + peerID
				+ " for Player " + pid + " in modus " + modus);
		} else {
			Nativ.d("GotData: " + gottyp + " from peer " + peerID
				+ " for Player " + pid);

			// Outside the network modes any data disarms the watchdog; in network modes only type
			// 4703 does.
			if (modus != MODUS_NETWORK_HOST
				&& modus != MODUS_NETWORK_REMOTE) {
				MenuMaster.server.networkStartTime = 0;
			} else {
				if (gottyp == 4703 ) {
					networkStartTime = 0;
					Nativ.i("Reset timer Data: " + gottyp + " from peer " + peerID
						+ " for Player " + pid + " in modus " + modus);
				}
			}
			// The host handles 4798 control codes: 101 is a cancel vote and 103 a restart request.
			// Every message, control or not, still goes to the local game.
			if (modus == MODUS_NETWORK_HOST) {
				if (gottyp == 4798) {
					int o = (Integer) data.v.elementAt(0);
					if (o == 101 && modus == MODUS_NETWORK_HOST) { // Spielabbruch REQUEST
						requestCancelGame(pid, (Boolean) data.v.elementAt(1));
					} else if (o == 103 && modus == MODUS_NETWORK_HOST) { // Host muß bitte resetten
						localBoard.updateRestartGame(false);
					}
				}
				dataToGame(pid, gottyp, data);
			} else {
				// Element 8 is an index into the vector where a player name is stored; the local
				// player with that name takes that index as playing. Short vectors or out-of-range
				// indexes are ignored.
				if (gottyp == 4700) { // Serverdaten pro Spieler
					if (data.v.size() < 20) {
						return;
					}
					int playernr = (Integer) data.v.elementAt(8);
					if (playernr < 0 || playernr >= data.v.size()) {
						return;
					}
					String name = (String) data.v.elementAt(playernr);
					for (int i = 0; i < player.size(); i++) {
						ServerThread sp = player.get(i);
						if (sp.isLocalPlayer() && name.equals(sp.name)) {
							sp.playing = playernr;
						}
					}
				} else if (gottyp == 4701) { // GameCountdownTool
					if (data.v.size() < 8) {
						return;
					}
					int spieleranz = (Integer) data.v.elementAt(0);
					if (player.size() < spieleranz) {
						ServerThread[] pl = new ServerThread[spieleranz];
						for (int i = 0; i < player.size(); i++) {
							ServerThread sp = player.get(i);
							pl[sp.playing] = sp;
						}
						for (int i = 0, j=0; player.size() < spieleranz; i++, j++) {
							while (pl[i] != null) {
								i++;
							}
							while (besetzt[j]) {
								j++;
							}
							MUser muser = new MUser();
							muser.setName(localBoard.spielerName[i]);
							addPlayer(muser, TYPE_REMOTE_PLAYER_UNUSED, j);
							pl[i] = player.get(player.size() - 1);
							pl[i].playing = i;
							pl[i].position = j;
							besetzt[j] = true;
						}
						player.clear();
						for (int i = 0; i < spieleranz; i++) {
							player.add(pl[i]);
							localBoard.setPosition(i, pl[i].position);
						}
					}
				} else if (gottyp == 4798 ) {
					int o = (Integer) data.v.elementAt(0);
					// A restart only applies to clients; code 102 hands the client connection back
					// to the network page.
					if (o == 100 && modus == MODUS_NETWORK_REMOTE) { // RESTART Game
						reset();
						MenuMaster.setPage(0);

					} else if (o == 102) { // Server resetted
						network.setDelegate(MenuMaster.netPage);
					}
				}
				dataToBoard(pid, gottyp, data);
			}
		}
	}


	/**
	 * Ids outside 0 to 5 are logged and ignored. In host and local modes the game resets once
	 * every non-KI player has voted; the host then tells clients to restart. A client only
	 * forwards its vote (101, flag, id) to the host.
	 */
	public void requestCancelGame(int pid, boolean cancel) {
		if (pid < 0 || pid >= spielabbruch.length) {
			Nativ.e("requestCancelGame(): Spieler mit ID " + pid + " nicht gefunden.");
			return;
		}
		spielabbruch[pid] = cancel;
		switch (modus) {
		case MODUS_LOCAL:
		case MODUS_TUTORIAL:
		case MODUS_NETWORK_HOST:
			boolean allCancel = true;
			for (int i = 0; i < player.size(); i++) {
				if (!spielabbruch[i] && !player.get(i).isKI()) {
					allCancel = false;
					break;
				}
			}
			if (allCancel) {
				if (modus == MODUS_NETWORK_HOST) {
					sendResetToAllClients();
				}
				reset();
				MenuMaster.setPage(0);
			}
			break;
		case MODUS_NETWORK_REMOTE:
			Data data = new Data();
			data.typ = 4798;
			data.v.addElement(101); // Spielabbruch REQUEST
			data.v.addElement(spielabbruch[pid]);
			data.v.addElement(pid);
			network.sendData(networkPeer, data.v.makeData(data.typ));
			break;
		}
	}

	/**
	 * Handles online messages only. In 4701, element 0 is the player count and element 1 is this
	 * user's index. The local player always sits at seat 2 and the others fill free seats, e.g. 3
	 * players with index 1 give seats 0, 2 and 1 for playing 0, 1 and 2.
	 */
	public void receiveData(int pid, Data data) {
		if (modus == MODUS_ONLINE) {
			int gottyp = data.typ;
			if (gottyp == 4701) { // Countdowntool
				int spieler = (Integer) data.v.elementAt(0);
				int mein = (Integer) data.v.elementAt(1);
				// A changed own index forces the seating to be rebuilt even when the count is
				// unchanged.
				if (mein != onlineIamId) {
					player.clear();
					onlineIamId = mein;
				}
				if (player.size() != spieler ) {
					player.clear();
					ServerThread[] pl = new ServerThread[spieler];
					besetzt = new boolean[6];
					// Seat 2 is reserved only when this user is seated; otherwise placeholders may
					// use it.
					besetzt[2] = onlineIamId > -1;
					for (int i = 0, j=0; player.size() < spieler;) {
						if (onlineIamId == player.size()) {
							addPlayer(onlinePlayer.muser, TYPE_LOCAL_PLAYER, 2);
							pl[onlineIamId] = onlinePlayer;
							pl[onlineIamId].playing = onlineIamId;
							pl[onlineIamId].position = 2;
						} else {
							while (pl[i] != null) {
								i++;
							}
							while (besetzt[j]) {
								j++;
							}
							MUser muser = new MUser();
							muser.setName(localBoard.spielerName[i]);
							addPlayer(muser, TYPE_REMOTE_PLAYER_UNUSED, j);
							pl[i] = player.get(player.size() - 1);
							pl[i].playing = i;
							pl[i].position = j;
							besetzt[j] = true;
						}
					}
					player.clear();
					for (int i = 0; i < spieler; i++) {
						player.add(pl[i]);
						localBoard.setPosition(i, pl[i].position);
					}
				}
			} else if (gottyp >= 10000) { // SpielEndeTool / UserGameTool
				if (data.v.elementAt(0).equals("SpielEndeTool")) {
					data.v.removeElementAt(0);
					switch (data.typ) {
					case 10015:
						int[] wertung = new int[6];
						localBoard.updateWertungLineState(2, wertung);
						break;
					case 10016:
						boolean started = (Boolean) data.v.elementAt(0);
						wertung = (int[]) data.v.elementAt(2);
						localBoard.updateWertungLineState(started ? 2 : 1, wertung);
						break;
					case 10018:
						wertung = new int[6];
						for (int i = 0; i < 6; i++) {
							wertung[i] = 3;
						}
						localBoard.updateWertungLineState(1, wertung);
						break;
					}
				} else if (data.v.elementAt(0).equals("UserGameTool")) {
					data.v.removeElementAt(0);
					evaluateUserGameToolState(data);
				}
			}
			// Every online message, handled above or not, then reaches the board under this user's
			// index.
			dataToBoard(onlineIamId, gottyp, data);
		}
	}

	/**
	 * Builds a fresh MSpiel for async mode with this user in their own slot and named placeholders
	 * elsewhere. The array holds eight entries and slots at or beyond the player count stay null.
	 * The game and user are stored only after start returns.
	 */
	public void  startAsyncGame(AsyncGame asg, MUser localUser) {
		int anz = asg.getAnzSpieler();
		MenuData.spiel = new MSpiel();
		MenuData.spiel.setModus(MODUS_ASYNC);
		MenuData.spiel.setAsyncGameId(asg.getGameId());
		MenuData.spiel.setAnzSpieler(anz);
		MUser[] user = new MUser[8];
		for (int i=0; i < anz; i++) {
			if (i == asg.getiAmId()) {
				user[i] = localUser;
			} else {
				user[i] = Factory.createMuser();
				user[i].name = asg.getPlayerName(i);
			}
		}
		MenuData.spiel.setPlayer(user);
		start(MenuData.spiel);
		this.asyncGame = asg;
		this.asyncUser = localUser;
	}

	/**
	 * Runs each frame. It shows a delayed cancel notice, runs the network watchdog and sends or
	 * polls async moves. Then it ticks KI players and the board.
	 */
	public void rundo() {
		if (modus == MODUS_ONLINE && onlineCancelReason > -1) {
			if (System.currentTimeMillis() > onlineCancelTime) {
				if (MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()) {
					String text = "";
					switch (onlineCancelReason) {
					case REASON_IN_GAME_NOT_AT_TABLE:
					case REASON_NOT_IN_GAME:
					case REASON_IN_GAME_WAITING_FOR_JOIN:
						text = MenuMaster.getText("Du nimmst nicht am Spiel Teil.");
						break;
					case REASON_IN_GAME_WAITING_FOR_START:
						text = MenuMaster.getText("Das Spiel wurde noch nicht gestartet.");
						break;
					}
					// Adding 10 keeps notice codes apart from the vote codes 1 to 3.
					localBoard.updateAcceptRefuse(onlineCancelReason + 10, text, false);
				}
				onlineCancelReason = -1;
			}
		}
		if (modus == MODUS_NETWORK_HOST || modus == MODUS_NETWORK_REMOTE
				|| (MenuMaster.curPage > -1 && MenuMaster.backGrounds[MenuMaster.curPage].isGamePage())) {
			if (networkStartTime > 0) {
				if (System.currentTimeMillis() - networkStartTimeLastLog > 10000) {
					Nativ.d("check for Networkreset in rundo mode: "+modus+" curPage="+MenuMaster.curPage);
					networkStartTimeLastLog = System.currentTimeMillis();

				}
			}
			// Fires only where networkServer exists. Both connections are dropped and the method
			// returns early, so KI and board are not ticked on that frame.
			if (networkServer!=null && networkStartTime > 0 && networkStartTime < System.currentTimeMillis()) { //nur auf dem server
				Nativ.w("No countdowndata for 5 seconds. -> Networkreset");
				if (networkServer!=null) {
					networkServer.disconnect();
					networkServer = null;
				}
				if (network!=null) {
					network.disconnect();
					network = null;
				}
				networkError();
				return;
			}
		}
		// Polls when a move is queued or the peek time has passed; a null reply or any exception
		// ends the game with the connection-lost dialog.
		if (modus == MODUS_ASYNC && MenuMaster.backGrounds[MenuMaster.curPage].isGamePage() && onlinePlayer != null && onlinePlayer.muser.async != null
				&& (!asyncSendData.isEmpty() || nextAsyncPeek < System.currentTimeMillis())) {
			// poll again quickly after sending, otherwise wait longer
			int wait = 5000;
			try {
			  	Data[] received;
				if (!asyncSendData.isEmpty()) {
					received = onlinePlayer.getMuser().getAsync().sendData(MenuData.spiel.getAsyncGameId(), asyncSendData.remove(0));
					wait = 150;
					Nativ.d("Data size after send: " + (received == null ? "null" : received.length));
				} else {
					received = onlinePlayer.getMuser().getAsync().peekGame(MenuData.spiel.getAsyncGameId());
				}
				if (received == null) {
					MenuMaster.modalAfter = getConnectionLostDialog();
					MenuMaster.setPage(0);
					return;
				}
				for (int r = 0, length = received.length; r < length; r++) {
					Data data = received[r];
					// types 100..4999 carry an extra leading element
					if (data.typ >= 100 && data.typ < 5000) {
						data.v.removeElementAt(0);
					}
					dataToBoard(onlinePlayer.position, data.typ, data);
				}
				nextAsyncPeek = System.currentTimeMillis() + wait;
			} catch (Exception e) {
				MenuMaster.modalAfter = getConnectionLostDialog();
				MenuMaster.setPage(0);
				return;
			}
		}
		for (int i = 0; i < player.size(); i++) {
			if (player.get(i).isKI()) {
				player.get(i).rundo();
			}
		}
		if (localBoard != null) {
			localBoard.rundo();
		}
	}

	/**
	 * The sender is looked up by playing index. Host modes hand the move to the local game.
	 * Clients append the id and send it to the host. Online mode passes it to the native layer.
	 * Async mode queues it and postpones the next peek by 5 seconds so the send goes first.
	 */
	public void dataToGame(int pid, int typ, Data data)  {
		ServerThread sender = getPlayerAtPos(pid);
		if (sender == null) {
			Nativ.e("Feler in dataToGame(): Spieler mit ID " + pid + " nicht gefunden.");
		} else {
			switch (modus) {
			case MODUS_LOCAL:
			case MODUS_TUTORIAL:
			case MODUS_NETWORK_HOST:
				localGame.doAnswer(typ, sender, data);
				break;
			case MODUS_NETWORK_REMOTE:
				data.v.addElement(pid);
				sender.sendDataObject(data);
				break;
			case MODUS_ONLINE:
				Nativ.sendData(0, data.typ, data.v);
				break;
			case MODUS_ASYNC:
				nextAsyncPeek = System.currentTimeMillis() + 5000;
				asyncSendData.add(data);
				break;
			}
		}
	}

	/**
	 * The host finds the addressee by playing index: remote players get the data over the network,
	 * local ones see it on the board.
	 */
	public void dataToBoard(int pid, int typ, Data data){
		switch (modus) {
		case MODUS_LOCAL:
		case MODUS_TUTORIAL:
		case MODUS_NETWORK_REMOTE:
		case MODUS_ONLINE:
		case MODUS_ASYNC:
			localBoard.getNioData(pid, typ, data);
			break;
		case MODUS_NETWORK_HOST:
			ServerThread pla = null;
			for (int i=0; i < player.size(); i++) {
				if (player.get(i).playing == pid) {
					pla = player.get(i);
					break;
				}
			}
			if (pla == null) {
				Nativ.e("Feler in dataToGame(): Spieler mit ID " + pid + " nicht gefunden.");
				break;
			} else {
				if (pla.isRemotePlayer()) {
					pla.sendDataObject(data);
				} else {
					localBoard.getNioData(pid, typ, data);
				}
			}
			break;
		}
	}

	/**
	 * The trailing 0 fills the id slot that the receiving receiveData strips as the last element.
	 */
	public void sendResetToAllClients() {
		Data data = new Data();
		data.typ = 4798;
		data.v.addElement(100); // RESTART
		data.v.addElement(0);
		sendDataToAll(data);
	}

	/**
	 * The trailing 0 is likewise taken as the sender id by the host, which then marks the restart
	 * as not pending.
	 */
	public void sendResetToHost() {
		Data data = new Data();
		data.typ = 4798;
		data.v.addElement(103);
		data.v.addElement(0);
		network.sendData(networkPeer, data.v.makeData(data.typ));
	}

	/**
	 * Serializes once and sends the same bytes to each peer.
	 */
	public void sendDataToAll(Data data) {
		byte[] dat = data.v.makeData(data.typ);
		for (int i = 0; i < peers.size(); i++) {
			networkServer.sendData(peers.get(i), dat);
		}
	}

	/**
	 * The host notifies clients with 102, returns both connections to the network page and
	 * restarts hosting there. A local game restarts with the same settings. Other modes do
	 * nothing.
	 */
	public void restartGame() {
		switch (modus) {
		case MODUS_NETWORK_HOST:
			Data data = new Data();
			data.typ = 4798;
			data.v.addElement(102); // Server resetted
			data.v.addElement(0);
			sendDataToAll(data);
			networkServer.setDelegate(MenuMaster.netPage);
			network.setDelegate(MenuMaster.netPage);
			MenuMaster.netPage.goServer();
			break;
		case MODUS_LOCAL:
			start(MenuData.spiel);
			break;
		}
	}
	
	@Override
	public void didConnectToServer(Object sender, String peerID) {
		
	}

	@Override
	public void clientDidConnect(Object sender, String peerID) {
	}

	@Override
	public void clientDidDisconnect(Object sender, String peerID) {
		networkError();
	}
	
	@Override
	public void didDisconnectFromServer(Object sender, String peerID) {
		networkError();
	}
	
	@Override
	public void noNetwork(Object sender) {
		networkError();
	}
	
	@Override
	public void sessionDidEnd(Object sender) {
		networkError();
	}
	
	/**
	 * Rebuilds only when the mode changes. The old game and board are stopped first, then the new
	 * board gets its framework before construct and is added to the view before layout. reset runs
	 * even when the mode is unchanged.
	 */
	public void setModus(int i) {
		if (modus != i) {
			if (localGame != null) localGame.stop();
			if (localBoard != null) {
				localBoard.stop();
				localBoard.destroy();
			}
			modus = i;
			localGame = Factory.createInformer(modus);
			localGame.construct(0);
			localBoard = Factory.createBoard(modus);
			localBoard.createFramework((JavaView) MenuMaster.gamePage);
			localBoard.construct(MenuData.spiel);
			localBoard.localInit();
			((JavaView) MenuMaster.gamePage).addView(localBoard);
			localBoard.layout();
		}
		reset();
	}

	/**
	 * Matches on the playing field, not position, and returns the first match or null.
	 */
	public ServerThread getPlayerAtPos(int pid) {
		ServerThread result = null;
		for (int p = 0; p < player.size(); p++) {
			if (player.get(p).playing == pid) {
				result = player.get(p);
				break;
			}
		}
		return result;
	}

	/**
	 * Local, tutorial and host games run their own logic: options are applied, then spielStart,
	 * and sendComplete runs only after the board is reset. In async mode the stored history is
	 * fetched and replayed to the board, and a failed fetch ends the game with the connection-lost
	 * dialog.
	 */
	public void start(MSpiel spiel) {
		onlineMasterreset = false;

		boolean auto = false;
		switch (modus) {
		case MODUS_TUTORIAL:
		case MODUS_NETWORK_HOST:
		case MODUS_LOCAL:
			auto = true;
			break;
		}
		// In async mode a player's playing index is set equal to its seat.
		for (int i = 0; i < player.size(); i++) {
			ServerThread serverThread = player.get(i);
			localBoard.setPosition(i, serverThread.position);
			if (modus == MODUS_ASYNC) {
				serverThread.playing = serverThread.position;
			}
		}
		if (auto) {
			String opt = spiel.getOptionsString();
			if (opt != null && !opt.isEmpty()) {
				localGame.setOptionsFromString(opt);
			}
			localGame.spielStart();
		}

		int[] wertung = new int[8];
		localBoard.updateWertungLineState(1, wertung);
		localBoard.updatePlayerOK(new boolean[] {true, true, true, true, true, true });

		if (auto) {
			localGame.sendComplete();
		}
		if (modus==MODUS_ASYNC) {
			Data [] d;
			try {
				d = onlinePlayer.muser.async.examineGame(spiel.getAsyncGameId());
				if (d == null) {
					MenuMaster.modalAfter = getConnectionLostDialog();
					MenuMaster.setPage(0);
					return;
				}
			} catch(Exception e) {
				MenuMaster.modalAfter = getConnectionLostDialog();
				MenuMaster.setPage(0);
				return;
			}

			for (Data data : d) {
				if (data!=null) {
					// types 100..4999 carry an extra leading element
					if (data.typ >= 100 && data.typ < 5000) {
						data.v.removeElementAt(0);
					}
					dataToBoard(onlinePlayer.position, data.typ, data);
				}
			}
		}
	}

	/**
	 * Returns the live vector, so changes by the caller affect sendDataToAll.
	 */
	public Vector<String> getPeers() {
		return peers;
	}

	public void setPeers(Vector<String> peers) {
		this.peers = peers;
	}
}
