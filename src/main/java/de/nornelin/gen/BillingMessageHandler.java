/*
 * Looks up billing messages from a key=value resource named "billing_" plus the language, loaded
 * on first use and again whenever MenuMaster.language changes. An empty resource for a language
 * other than English falls back to English, and an unknown key returns the key itself. The token
 * variants format the text through Pkg.GAMES.f.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Pkg;

import java.util.HashMap;
import java.util.Vector;

public class BillingMessageHandler {

	static HashMap<String, String>texte=new HashMap<String, String>();
	static String lang=null;
	
	private BillingMessageHandler() {}
	
	private static void checkLanguage() {
		if (texte.isEmpty()||lang==null||!lang.equals(MenuMaster.language)) {
			if (MenuMaster.language==null) {
				lang="en";
			} else {
				lang=MenuMaster.language;
			}
			
			Vector v=null;
			texte.clear();
			v=Nativ.readResourceFile("billing_"+lang);
			if (v.isEmpty()&&!lang.equalsIgnoreCase("en")) {
				lang="en";
				v=Nativ.readResourceFile("billing_"+lang);
			}
			for (int i = 0; i < v.size(); i++) {
				String s=(String)v.elementAt(i);
				// Splits at the first '=', so values may contain '=': "a=b=c" maps a to "b=c";
				// lines without '=' are skipped.
				int is=s.indexOf("=");
				if (is>-1) {
					texte.put(s.substring(0, is), s.substring(is+1));
				}
			}
		}
	}
	
	public static String getMessage(String key) {
		return getMessageInternal(key);
	}
	
	public static String getMessage(String key, String token1) {
		return Pkg.GAMES.f(getMessageInternal(key), token1).toString();
	}
	
	public static String getMessage(String key, String token1, String token2) {
		return Pkg.GAMES.f(getMessageInternal(key), token1, token2).toString();
	}
	
	public static String getMessage(String key, String token1, String token2, String token3) {
		return Pkg.GAMES.f(getMessageInternal(key), token1, token2, token3).toString();
	}
	
	
	private static String getMessageInternal(String key) {
		checkLanguage();
		// A null key is looked up as "null" and returned as that text when absent.
		if (key==null) {
			key="null";
		}
		String s=texte.get(key);
		if (s==null) {
			s=key;
		} 
		return s;
	}

	
	public static void sendMessage(String message) {
		// Errors are dropped when no billing handler is set.
		if (MenuMaster.inAppBillingHandler!=null) {
			MenuMaster.inAppBillingHandler.onError(message);
		}
	}
	
}
