/*
 * Runs a simple TCP link on port 9999, either as a client to localhost or as a server that accepts
 * many peers, and passes each received frame to a listener. Each socket is wrapped in a Connection
 * whose own reader thread decodes frames. The server keeps its connections in a table keyed by the
 * socket's string form, and a reader removes its entry when it ends. The outer methods act only on
 * the client or server currently set, and a side is set only once its socket opened.
 */
package de.nornelin.nativ.base;

import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetDataListener;
import de.nornelin.gen.NetServerListener;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class NativNetworking implements Runnable {



	NetClient client=null;
	NetServer server=null;
	
	/**
	 * Wraps one socket. The constructor stores the listener before it starts the reader thread,
	 * because that thread reports every frame to it.
	 */
	class Connection implements Runnable{
		InputStream in;
		OutputStream out;
		Socket s;
		String peerId="";
		boolean connected=true;
		public Connection(Socket s,NetDataListener listener){
			this.listener=listener;
			this.s=s;
			try {
				in=s.getInputStream();
				out=s.getOutputStream();
			} catch (Exception e) {
				Nativ.e("",e);
			}
			Thread t=new Thread(this);
			t.setName("ConnectionReader: "+s);
			t.start();
			
		}
		public void run(){
			while (connected){
				Data d=new Data();
				d.typ=0;
				try {
					d.v.b[0]=(byte) in.read();
					d.v.b[1]=(byte) in.read();
					d.v.b[2]=(byte) in.read();
					// A frame starts with a three-byte big-endian length that counts the header
					// too: bytes 00 00 0A give len 10, so seven more bytes are read into b[3..9].
					int len=((d.v.b[0]&0xFF)<<16)|((d.v.b[1]&0xFF)<<8)|(d.v.b[2]&0xFF);
					// 0xFFFFFF als Laenge beendet die Verbindung
					if (len==0xFFFFFF){
						// At end of stream each read returns -1, and the byte cast turns that into
						// 0xFF. So a closed peer also yields this value and ends the loop without
						// an exception.
						connected=false;
						continue;
					}
					d.v.bc=3;
					d.v.ensureCapacity(len+3);
					// read may return fewer bytes than asked, so this loops until all len-3
					// payload bytes are in; a -1 result means the stream ended mid-frame.
					for (int pos=0;pos<len-3;){
						int r=in.read(d.v.b,pos+3,len-3-pos);
						if (r<0){
							throw new EOFException();
						}
						pos+=r;
						
					}
					d.v.bc=len;
					d.typ=d.v.toVector();
					// The listener receives the whole buffer with the header included, plus this
					// Connection so it can reply through send.
					listener.receiveData(this,peerId,d.v.b);
					
				} catch (Exception e) {
					Nativ.e("",e);
					// Any failure, including an exception thrown by the listener, stops this
					// reader.
					connected=false;
				}
				
			}
			try {
				s.close();
			} catch (IOException e) {
				Nativ.e("",e);
			}
			// Removal uses peerId, which the server sets to the same socket string it used as the
			// table key.
			if(server!=null)server.connections.remove(peerId);
		}
		/**
		 * The peer's reader treats the first three bytes as the frame length, so callers pass
		 * complete frames; write errors are only logged.
		 */
		public void send(byte[] b) {
			try {
				out.write(b);
				out.flush();
			} catch (IOException e) {
				Nativ.e("",e);
			}
			
		}
		NetDataListener listener;
	}

	class NetClient {

		Socket s;
		
		Connection con;
		public NetClientListener li;
		
		
		/**
		 * If the connect fails, s stays null and no Connection is made; the outer create then
		 * discards this client.
		 */
		public void create(NetClientListener delegate){
			
			li=delegate;
			try {
				s=new Socket("localhost",9999);
			} catch (Exception e) {
				Nativ.e("",e);
			}
			if(s!=null){
				con=new Connection(s,li);
				con.peerId="Client-"+con;
			}
		}

		
		public String getPeerId() {

			return con.peerId;
		}

		public void send(String peerId, byte[] bytes) {
			con.send(bytes);
			
		}
	}
	
	
	/**
	 * connections is a Hashtable, whose methods are synchronized. Reader threads remove entries
	 * from it while sends and accepts run on other threads.
	 */
	class NetServer implements Runnable {
		ServerSocket serverSocket;
		Hashtable<String,Connection> connections=new Hashtable<String, Connection>();
		public NetServerListener li;
		
		public void createServer(NetServerListener delegate){
			try {
				serverSocket=new ServerSocket(9999);
				peerId=""+serverSocket;
			} catch (Exception e) {
				Nativ.e("",e);
			}
			li=delegate;
			Thread t=new Thread(this);
			t.setName("ServerAccepter");
			t.start();
			
		}

		String peerId="";
		public String getPeerId() {

			return peerId;
		}

		public void run() {
			// disconnect closes the socket and sets it to null, so the pending accept fails, the
			// error is logged and the loop exits.
			while (serverSocket!=null){
				Socket s=null;
				try {
					s=serverSocket.accept();
				} catch (Exception e) {
					Nativ.e("",e);
				}
				if(s!=null){
					// The listener hears of the peer before its Connection exists, under the same
					// id that is then used as the table key.
					li.clientDidConnect(this,""+s);
					Connection con=new Connection(s,li);
					con.peerId=""+s;
					connections.put(""+s,con);
				}

			}
			
		}

		/**
		 * peerId must be a key in connections; an unknown id yields null, and the send call then
		 * throws NullPointerException.
		 */
		public void send(String peerId, byte[] bytes) {
			Connection connection = connections.get(peerId);
			connection.send(bytes);
			
		}

		public void sendToAll(byte[] bytes) {
			Enumeration<Connection> elements = connections.elements();
			while(elements.hasMoreElements()){
				Connection con = elements.nextElement();
				con.send(bytes);
			}
		}
	}

		

		/**
		 * Only one client is kept and repeated calls are ignored. A failed connect leaves client
		 * null, so a later call can retry.
		 */
		public void create(NetClientListener delegate) {
			if(client==null){
				NetClient c=new NetClient();
				c.create(delegate);
				if(c.s!=null)client=c;
				
			}
			
		}
		public void createServer(NetServerListener delegate) {
			if(server==null){
				NetServer s=new NetServer();
				s.createServer(delegate);
				if(s.serverSocket!=null)server=s;
				
			}
			
		}
		
		
		
		/**
		 * Closing each socket makes its reader's read fail, so every reader thread ends and runs
		 * its own cleanup.
		 */
		public void disconnect() {
			
			if(client!=null){
				try {
					client.s.close();
				} catch (IOException e) {
					Nativ.e("",e);
				}
				client=null;
			}
			if(server!=null){
				try {
					server.serverSocket.close();
				} catch (IOException e) {
					Nativ.e("",e);
				}
				server.serverSocket=null;
				Enumeration<Connection> elements = server.connections.elements();
				while(elements.hasMoreElements()){
					try {
						elements.nextElement().s.close();
					} catch (IOException e) {
						Nativ.e("",e);
					}
				}
				server=null;
			}
			
		}
		
		
	
	public String getPeerId() {
		if(client!=null){
			return client.getPeerId();
		}
		if(server!=null){
			return server.getPeerId();
		}
		return "";
	}
	@Override
	public void run() {
		
	}
	
	/**
	 * The client ignores peerID and writes to its single connection; if both sides are set, the
	 * bytes go out on both.
	 */
	public void send(String peerID, byte[] bytes) {
		if(client!=null)client.send(peerID,bytes);
		if(server!=null)server.send(peerID,bytes);
		
	}
	public void sendToAll(byte[] bytes){
		if(server!=null)server.sendToAll(bytes);
		
	}
	/**
	 * delegate must implement the listener type of each active side, or the cast throws
	 * ClassCastException. Existing connections are switched too, so later frames reach the new
	 * delegate.
	 */
	public void setDelegate(NetDataListener delegate) {
		if(client!=null){
			client.li=(NetClientListener) delegate;
			client.con.listener=delegate;
		}
		if(server!=null){
			server.li=(NetServerListener)delegate;
			Enumeration<Connection> elements = server.connections.elements();
			while(elements.hasMoreElements()){
				Connection con = elements.nextElement();
				con.listener=delegate;
			}
		}
		
	}
	
	
	

}
