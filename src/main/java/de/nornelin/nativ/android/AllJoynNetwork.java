/*
 * Implements the Network interface over an AllJoyn bus, working either as a client that discovers
 * and joins a service or as a service that advertises a well-known name and accepts sessions. Bus
 * setup, teardown and signal sending run as messages on one HandlerThread through BusHandler, so
 * create or createServer must come first and disconnect ends that thread. Peers live in the
 * clients table, keyed by bus name and mapped to a DataInterface proxy that emits the data signal
 * to that peer alone. Incoming signals reach the listeners through ClientSignalHandler or
 * ServerSignalHandler. On the service side a Pinger thread checks peers against lastMessage and
 * drops those whose ping fails.
 */
package de.nornelin.nativ.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetDataListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.gen.Network;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.MessageContext;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.OnPingListener;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.SignalEmitter;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;
import org.alljoyn.bus.annotation.BusSignalHandler;

public class AllJoynNetwork implements Network {

	static {
		// Runs when the class is loaded, so the native AllJoyn code is present before any bus
		// object is made.
		System.loadLibrary("alljoyn_java");
	}

	/**
	 * Session port for both roles: the service binds it, the client joins on it, and
	 * acceptSessionJoiner admits only this port.
	 */
	private static final short CONTACT_PORT = 76;
	/**
	 * Well-known name the service requests and advertises and the client searches for; it also
	 * prefixes the bus interface name.
	 */
	static final String ALLJOYN_NAME = "de.daltatra.@my.project.name@";
    static final String ALLJOYN_PATH = "/de/daltatra/@my.project.name@";
    static final String APP_NAME = "@my.project.name@";
	/**
	 * Created only on the service side, after every setup step succeeds; MSG_DISCONNECT stops it.
	 */
	Pinger pinger;

	/**
	 * Turns a single transport constant into a log label; any value not matched, such as several
	 * transport bits combined, gives "UNKNOWN".
	 */
	static String getTransportName(short transport) {
		String transportName="UNKNOWN";
		switch(transport){
		case SessionOpts.TRANSPORT_TCP : transportName="Transport: TRANSPORT_TCP";break;
		case SessionOpts.TRANSPORT_UDP : transportName="Transport: TRANSPORT_UDP";break;
		case SessionOpts.TRANSPORT_EXPERIMENTAL : transportName="Transport: TRANSPORT_EXPERIMENTAL";break;
		case SessionOpts.TRANSPORT_LOCAL : transportName="Transport: TRANSPORT_LOCAL";break;
		case SessionOpts.TRANSPORT_NONE : transportName="Transport: TRANSPORT_NONE";break;
		}
		return transportName;
	}
	/**
	 * Every payload between peers travels as the byte array of this one signal.
	 */
	@BusInterface (name = ALLJOYN_NAME+".busSignals")
    public interface DataInterface {

		@BusSignal
		public void data(byte data[]) throws BusException;
    }

	/**
	 * Registered at ALLJOYN_PATH; sending does not run this method, because SignalEmitter proxies
	 * built on this object emit the signal to their target peer.
	 */
	public class DataImpl implements DataInterface,BusObject {
		@Override		
		public void data(byte data[]) throws BusException {
		}
	    
	}
	
	static final int MSG_CONNECT = 1;
	static final int MSG_DISCONNECT = 2;
	static final int MSG_SEND_DATA = 3;
	BusHandler busHandler;
	/**
	 * Runs on the HandlerThread made in create or createServer, so all bus calls happen one at a
	 * time off the caller's thread.
	 */
	class BusHandler extends Handler {
		public BusHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNECT: {
				// A second MSG_CONNECT does nothing while a bus exists; each step below stops at
				// the first failing status through hasError and break, leaving mBus set but only
				// partly set up.
				if (mBus == null) {
					mBus = new BusAttachment(APP_NAME + " - "+name, BusAttachment.RemoteMessage.Receive);
					mySignalInterface=new DataImpl();
					Status status = mBus.registerBusObject(mySignalInterface,ALLJOYN_PATH);
					if (hasError("BusAttachment.registerBusObject", status))
						break;
					BusListener busListener;
					if (isService)
						busListener=new ServerBusListener();
					else 
						busListener=new ClientBusListener();
					
					mBus.registerBusListener(busListener);
					status = mBus.connect();
					if (hasError("BusAttachment.connect", status))
						break;
					// The unique bus name of this attachment becomes the id returned by getPeerId.
					peerID=mBus.getUniqueName();
					Object signalHandler;
					if (isService)
						signalHandler = new ServerSignalHandler();
					else
						signalHandler = new ClientSignalHandler();
					status = mBus.registerSignalHandlers(signalHandler);
					if (hasError("BusAttachment.registerSignalHandlers", status))
						break;

					if (!isService) {
						// Starts discovery; each match arrives in
						// ClientBusListener.foundAdvertisedName, which joins the session.
						status = mBus.findAdvertisedName(ALLJOYN_NAME);
						if (hasError("BusAttachment.findAdvertisedName", status))
							break;
					} else {
						// Service order: bind the contact port, request the name and its ".Peer"
						// variant, advertise, then start pinging.
						Mutable.ShortValue contactPort = new Mutable.ShortValue(CONTACT_PORT);
						SessionOpts sessionOpts = new SessionOpts();
						sessionOpts.traffic = SessionOpts.TRAFFIC_MESSAGES;
						sessionOpts.isMultipoint = false;
						sessionOpts.proximity = SessionOpts.PROXIMITY_ANY;
						// Sessions are point-to-point message sessions over local, TCP or UDP
						// transport.
						sessionOpts.transports = SessionOpts.TRANSPORT_LOCAL|SessionOpts.TRANSPORT_TCP|SessionOpts.TRANSPORT_UDP;
						status = mBus.bindSessionPort(contactPort, sessionOpts,
								new SessionPortListener() {
									

									@Override
									public boolean acceptSessionJoiner(
											short sessionPort,
											String joiner,
											SessionOpts sessionOpts) {
										logInfo("SessionPortListener.acceptSessionJoiner called");
										if (sessionPort == CONTACT_PORT) {
											return true;
										} else {
											return false;
										}
									}

									public void sessionJoined(short sessionPort,
											
											int id, String joiner) {
										logInfo(String.format("SessionPortListener.sessionJoined(%d, %d, %s)", sessionPort, id, joiner));
										// The proxy for a joiner is built only the first time that
										// name joins, while the session id is stored and
										// clientDidConnect is called on every join.
										mSessionIds.add(id);
										mJoinerName = joiner;
										mSessionEstablished = true;
										if (! clients.containsKey(joiner)) {
											logInfo(String.format("SignalEmitter peerID = %s", mJoinerName));
									        // Session 0 with global broadcast off sends each
									        // signal to the joiner alone instead of to every
									        // member of a session.
									        SignalEmitter emitter = new SignalEmitter(mySignalInterface, joiner, 0, SignalEmitter.GlobalBroadcast.Off);
									        DataInterface dataInterface = emitter.getInterface(DataImpl.class);
											clients.put(joiner, dataInterface);
										}
										nsl.clientDidConnect(this,joiner);
									}
								});
						if (hasError("BusAttachment.bindSessionPort", status))
							break;
						// requestedName is set only once the first request succeeds, so disconnect
						// releases names only when the name was granted.
						status = mBus.requestName(ALLJOYN_NAME, 0);
						if (hasError("BusAttachment.request '"
								+ ALLJOYN_NAME + "'", status))
							break;
						else
							requestedName=ALLJOYN_NAME;
						status = mBus.requestName(ALLJOYN_NAME + ".Peer", 0);
						if (hasError("BusAttachment.request '"+ALLJOYN_NAME+".Peer", status))
							break;
						status = mBus.advertiseName(ALLJOYN_NAME, (short)(
								SessionOpts.TRANSPORT_LOCAL|SessionOpts.TRANSPORT_TCP|SessionOpts.TRANSPORT_UDP
								));
						if (hasError("BusAttachment.advertiseName '"
								+ ALLJOYN_NAME + "'", status)) {
							// If advertising fails, both granted names are given back before
							// stopping.
							mBus.releaseName(ALLJOYN_NAME);
							mBus.releaseName(ALLJOYN_NAME+".Peer");
							break;
						}
						pinger=new Pinger();
					}

				}
			}
				break;
			case MSG_DISCONNECT:
				if (mBus != null) {
					// mBus is cleared first, so the signal handlers and the Pinger, which check
					// it, stop using the bus while it is taken down.
					BusAttachment bus = mBus;
					mBus = null;
					// Only the client leaves its sessions; a failed leave is logged and the loop
					// goes on.
					if (!isService)						
						for (Integer id: mSessionIds) {
							if (hasError("BusAttachment.leaveSession()", bus.leaveSession(id))) {
							}
						}
					if (pinger!=null) pinger.quit();
					if (requestedName!=null) {
						bus.releaseName(requestedName);
						bus.releaseName(requestedName+".Peer");
						requestedName=null;
					}
					bus.unregisterBusObject(mySignalInterface);
					bus.disconnect();
					// Ending the looper stops the HandlerThread, so no later message to this
					// handler is processed.
					getLooper().quit();
				}
				break;
			case MSG_SEND_DATA: {
				try {
					// obj is the two-element array built by sendData or sendDataToAll: the peer's
					// proxy, then the payload; calling data on the proxy emits the signal.
					Object[] args=(Object[])msg.obj;
					DataInterface others=(DataInterface) args[0];
					byte data[]=(byte []) args[1];
					others.data(data);
				} catch (BusException e) {
					Nativ.e("",e);
				}
			}
				break;
			}
		}

	}

	String peerID="notSet";
	/**
	 * Receives the Pinger's asynchronous results; the context is the peer's bus name.
	 */
	class MyOnPingListener extends OnPingListener {
		@Override
		public void onPing(Status status, Object context) {
			// A reply still in progress is ignored; any other failure removes the peer and reports
			// it gone, while success refreshes lastMessage so the peer is not pinged again for
			// three seconds.
			if (hasError("ping peer " + context, status)) {
				switch (status) {
				case ALLJOYN_PING_REPLY_IN_PROGRESS:
					break;
				default:
					// Remove peer
					clients.remove(context);
					if (nsl!=null)
						nsl.clientDidDisconnect(AllJoynNetwork.this,(String)context);
					break;
				}
			} else {
				lastMessage.put((String) context, System.currentTimeMillis());
			}
		}
	}

	/**
	 * A Hashtable, whose methods are synchronized, because the Pinger thread reads it while bus
	 * callbacks and the public methods change it.
	 */
	private Hashtable<String, DataInterface> clients = new Hashtable<String, DataInterface>();
	DataImpl mySignalInterface = new DataImpl();

	/**
	 * Client-side receiver: the message type read from bytes 3 and 4 decides the listener, below
	 * 10 to the client listener, otherwise to the data listener.
	 */
	public class ClientSignalHandler {

		@BusSignalHandler(iface = "de.nornelin.nativ.android.AllJoynNetwork$DataInterface",

		signal = "data")
		public void onData(byte data[]) {
				if (mBus != null) {
					MessageContext ctx = mBus.getMessageContext();
					// A payload of fewer than five bytes has no type field, so it is logged and
					// dropped.
					if (data == null || data.length < 5) {
						logError(String.format("received Data without message type from %s at %s", ctx.sender, peerID), null);
						return;
					}
					// message type is stored big-endian in bytes 3 and 4
					int typ0=(0xff &data[3])<<8 | (0xff &data[4]);
					logInfo(String.format("received Data typ %d from %s at %s", typ0,ctx.sender,peerID));
					lastMessage.put(ctx.sender, System.currentTimeMillis());
					// For example bytes 3 and 4 of 0x00 and 0x0C give type 12, which goes to ndl.
					if (typ0<10) {
						if (ncl!=null)
							ncl.receiveData(this,ctx.sender,data);
					} else {
						if (ndl!=null)
							ndl.receiveData(this,ctx.sender,data);
					}
				}
		}
	}

	/**
	 * Service-side receiver: every payload goes to the data listener if one is set, otherwise to
	 * the server listener.
	 */
	public class ServerSignalHandler {

		@BusSignalHandler(iface = "de.nornelin.nativ.android.AllJoynNetwork$DataInterface",

		signal = "data")
		public void onData(byte data[]) {
			if (mBus == null) return;
			MessageContext ctx = mBus.getMessageContext();
			logInfo(String.format("received Data from %s at %s", ctx.sender,peerID));
			lastMessage.put(ctx.sender, System.currentTimeMillis());
			if (ndl==null)
				nsl.receiveData(this,ctx.sender,data);
			else
				ndl.receiveData(this,ctx.sender,data);
		}
	}

	BusAttachment mBus;
	boolean mSessionEstablished = false;
	/**
	 * Ids of sessions joined as client or accepted as service; only the client leaves them on
	 * disconnect.
	 */
	ArrayList<Integer> mSessionIds = new ArrayList<Integer>();
	String mJoinerName;
	/**
	 * Time in milliseconds when each peer was last heard, by signal or by a successful ping; the
	 * Pinger skips peers heard within the last 3000 ms.
	 */
	Hashtable<String,Long> lastMessage=new Hashtable<String,Long>();
	String requestedName;
	
	boolean isService;
	String name;

	@Override
	public void clientConnectToServer(String id) {
		logInfo("clientConnectToServer("+id+")");
		
	}
	NetClientListener ncl;
	NetServerListener nsl;
	@Override
	public void create(NetClientListener listener) {
		// isService is read when the handler processes MSG_CONNECT, so the role set here decides
		// which listeners and handlers are registered.
		name = "Client";
		isService=false;		
		ncl=listener;
		// The thread is made once and reused; the client and server create methods share it until
		// disconnect clears busHandler.
		if (busHandler==null) {
			HandlerThread handlerThread = new HandlerThread("BusHandler - " + name);
			handlerThread.start();
			busHandler = new BusHandler(handlerThread.getLooper());
		}
		busHandler.sendEmptyMessage(MSG_CONNECT);
	}

	@Override
	public void createServer(NetServerListener listener) {
		name = "Service";
		isService=true;
		nsl=listener;
		if (busHandler==null) {
			HandlerThread handlerThread = new HandlerThread("BusHandler - " + name);
			handlerThread.start();
			busHandler = new BusHandler(handlerThread.getLooper());
		}
		busHandler.sendEmptyMessage(MSG_CONNECT);
		
	}

	@Override
	public void disconnect() {  
			// Dropping the handler after queueing the disconnect makes sendData log an error
			// instead of queueing, and a later create starts a fresh thread.
			if (busHandler != null) {
				busHandler.sendEmptyMessage(MSG_DISCONNECT);
				busHandler = null;
			}
	}

	@Override
	public String getPeerId() {
		return peerID;
	}
	/**
	 * Returns true and logs an error for any status other than OK; OK is logged as info.
	 */
	boolean hasError(String txt, Status status) {
		if (status != Status.OK) {
			logError(String.format("%s: %s", txt, status), null);
			return true;
		} else {
			logInfo(String.format ("%s: %s", txt, status));
		}
		return false;
	}

	void logError(String message, Exception e) {
		Log.e(TAG, String.format("%s - %s",name, message), e);
	}

	void logInfo(String message) {
		Log.i(TAG, String.format("%s - %s",name, message));
	}
	@Override
	public void sendData(String client, byte[] data) {
		logInfo("Sending data from "+peerID+" to "+client);
		// Only peers already in clients can be addressed; the send itself runs later on the
		// handler thread.
		DataInterface others = clients.get(client);
		if (others != null) {
			if (busHandler != null)
				busHandler.sendMessage(busHandler.obtainMessage(MSG_SEND_DATA, new Object[] {others, data }));
			else
				logError("sendData: No busHandler for peer "+client, null);
		} else {
			logError("sendData: No sendObject found for peer "+client, null);
		}
	}
	@Override
	public void sendDataToAll(byte[] data) {
		logInfo("Sending data from "+peerID+" to all");
		// Queues one send message per known peer.
		Enumeration<DataInterface> othersList = clients.elements();
		while (othersList.hasMoreElements()) {
			DataInterface others = othersList.nextElement();
			if (others!=null)
				busHandler.sendMessage(busHandler.obtainMessage(MSG_SEND_DATA, new Object[] {others, data }));
		}
	}

	private static final String TAG = "@my.project.name@";
	@Override
	public void setDelegate(NetDataListener ndl) {
		this.ndl=ndl;
	}
	NetDataListener ndl;
	/**
	 * Set after the first successful join, so later found names only record their session id;
	 * cleared when the name is lost or its owner leaves.
	 */
	private boolean isJoined=false;

	class ClientBusListener extends BusListener {
		@Override
		public void busDisconnected() {
			logInfo("BusListener.busDisconnected");
		}
		@Override
		public void busStopping() {
			logInfo("BusListener.busStopping");
		}
		String peer;
		@Override
	    public void foundAdvertisedName(String name, short transport, String namePrefix) {
			logInfo(String.format("BusListener.foundAdvertisedName(%s, %s, %s)", name, getTransportName(transport), namePrefix));
			SessionOpts sessionOpts = new SessionOpts();
			sessionOpts.traffic = SessionOpts.TRAFFIC_MESSAGES;
			sessionOpts.isMultipoint = false;
			sessionOpts.proximity = SessionOpts.PROXIMITY_ANY;
			sessionOpts.transports = SessionOpts.TRANSPORT_LOCAL|SessionOpts.TRANSPORT_TCP|SessionOpts.TRANSPORT_UDP;
			Mutable.IntegerValue sessionID=new Mutable.IntegerValue();
			// Allows the blocking joinSession call below to run from inside this bus callback.
			mBus.enableConcurrentCallbacks();
			Status status = mBus.joinSession(name, CONTACT_PORT, sessionID, sessionOpts, new SessionListener() {
				@Override
				public void sessionLost(int sessionId,int reason) {
					logInfo("SessionListener.sessionLost " +sessionId +" "+reason);
				}
				@Override
				public void sessionMemberAdded(int sessionId,String uniqueName) {
					logInfo("SessionListener.sessionMemberAdded " +sessionId +" "+uniqueName);
				}
				@Override
				public void sessionMemberRemoved(int sessionId, String uniqueName) {
					logInfo("SessionListener.sessionMemberRemoved " +sessionId +" "+uniqueName);
				}				
			});
			if (hasError(String.format("BusAttachement.joinSession sessionId = %d transport = %s",sessionID.value, getTransportName(transport)), status))
				return;
			// Recorded even on repeat joins, so MSG_DISCONNECT leaves every joined session.
			mSessionIds.add(sessionID.value);
			if (isJoined)
				return;
			isJoined=true;
	        // peer is the unique name set in nameOwnerChanged; if that callback has not run yet the
	        // joined name stands for it.
	        if (peer==null) peer=name;
	        SignalEmitter emitter = new SignalEmitter(mySignalInterface,peer, 0, SignalEmitter.GlobalBroadcast.Off);
	        DataInterface dataInterface = emitter.getInterface(DataImpl.class);
			clients.put(peer, dataInterface);
			ncl.didConnectToServer(this,peer);
	    }
	    					
		@Override
		public void listenerRegistered(BusAttachment b) {
			logInfo("BusListener.listenerRegistered " + b);
		}
		@Override
		public void listenerUnregistered() {
			logInfo( "BusListener.listenerUnregistered");
		}
		@Override
	    public void lostAdvertisedName(String name,short transport, String namePrefix) {
			logInfo(String.format("BusListener.lostAdvertisedName(%s, %s, %s)", name, getTransportName(transport), namePrefix));
			isJoined=false;
		}
		@Override
	    public void nameOwnerChanged(String name, String previousOwner, String newOwner) {
			// Only the service's well-known name matters: a new owner's unique name becomes the
			// peer, and a null owner means the service left, so the join state is reset.
			if ( ALLJOYN_NAME.equals(name)) {
				logInfo("BusAttachement.nameOwnerChagned(" + name + ", " + previousOwner + ", " + newOwner);
				if (newOwner !=null) {
					peer=newOwner;
					ncl.serverBecameAvailable(this,peer);
				} else {
					isJoined=false;
					ncl.serverBecameUnavailable(this,peer);
					peer=null;
				}
			}
	    }
	}
					
	/**
	 * The service side only logs bus events.
	 */
	private class ServerBusListener extends BusListener {
		@Override
		public void busDisconnected() {
			logInfo("BusListener.busDisconnected");
		}
		@Override
		public void busStopping() {
			logInfo("BusListener.busStopping");
		}
						
	    public void foundAdvertisedName(String name, short transport, String namePrefix) {
			logInfo( String.format("BusListener.foundAdvertisedName(%s, %s, %s)", name, getTransportName(transport), namePrefix));	
		}
		@Override
		public void listenerRegistered(BusAttachment b) {
			logInfo( "BusListener.listenerRegistered " + b);
		}
		@Override
		public void listenerUnregistered() {
			logInfo( "BusListener.listenerUnregistered");
		}
		@Override
	    public void lostAdvertisedName(String name, short transport, String namePrefix) {
			logInfo(String.format("BusListener.lostAdvertisedName(%s, %s, %s)", name, getTransportName(transport), namePrefix));
		}
		@Override
	    public void nameOwnerChanged(String name, String previousOwner, String newOwner) {
			if ( ALLJOYN_NAME.equals(name)) {
				logInfo("BusAttachement.nameOwnerChanged("+name+", "+previousOwner+", "+newOwner);
			}
	    }
	}
	
	/**
	 * Starts itself in its constructor; about once a second it pings each peer in clients not
	 * heard from for over 3000 ms, with a 3000 ms timeout, e.g. last heard at 10000 and now 13500
	 * gives 3500, so a ping is sent.
	 */
	class Pinger extends Thread {

		Pinger() {
			super("PingThread");
			start();
		}

		volatile boolean quit=false;
		
		/**
		 * The flag is checked after each sleep, so the thread stops within about one second
		 * without being interrupted.
		 */
		public void quit() {
			quit=true;
		}
		
		@Override
		public void run() {
			MyOnPingListener pl = new MyOnPingListener();
			while (!quit) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				if (quit) break;
				// A local copy keeps the loop on one bus even if disconnect clears mBus meanwhile.
				BusAttachment bus=mBus;
				if (bus!=null) {
					long now=System.currentTimeMillis();
					Enumeration<String> names = clients.keys();
					while (names.hasMoreElements()) {
						String name = names.nextElement();
						Long last=lastMessage.get(name);
						if (last == null || now-last>3000)
							bus.ping(name, 3000, pl, name);
					}
				}
			}
		}
		
	}
}
