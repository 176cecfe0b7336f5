/*
 * Fills numbered placeholders "§1", "§2" and so on in a text with the given arguments and wraps
 * the result in a Localized. The f overloads take up to nine arguments and all pass through the
 * array form of format. That form replaces each numbered marker in turn through the single-marker
 * form. GAMES and GAMEBOARD are plain shared instances.
 */
package de.nornelin.server;

public class Pkg {
	public final static Pkg GAMES=new Pkg();
	public final static Pkg GAMEBOARD=new Pkg();
	private static String marker="§";
	
	/**
	 * "§1 beats §2" with "A" and "B" becomes "A beats B". The text goes through String.valueOf, so
	 * a null text becomes "null".
	 */
	public static String format(Object format, String marker, Object[] args){
		String result=String.valueOf(format);
		for(int i=0;i<args.length;i++){
			result=format(result,marker+(i+1),args[i]);
		}
		return result;
	}
	/**
	 * Every occurrence is replaced. from moves past the inserted value, so a value that contains
	 * the marker is not replaced again. With "§1 and §1" and "x": k=0 gives "x and §1" and from 1;
	 * k=6 gives "x and x" and from 7; then k=-1 ends the loop.
	 */
	public static String format(String format,String marker,Object val){
		int k,from=0;
		String result=format;
		do{
			k=result.indexOf(marker,from);
			if(k>0)result=result.substring(0, k)+val+result.substring(k+marker.length());
			else if(k==0)result=val+result.substring(k+marker.length());
			from=k+String.valueOf(val).length();
		}while(k>=0);
		return result;
	}
	/**
	 * Without arguments the text is only converted with String.valueOf and no marker is touched.
	 */
	public Localized f(Object string) {
		return new Localized(String.valueOf(string));
	}
	public Localized f(Object string,Object par) {
		String format = format(string,marker,new Object[]{par});
		return new Localized(format);
	}
	public Localized f(Object string,Object par,Object par2) {
		String format = format(string,marker,new Object[]{par,par2});
		return new Localized(format);
	}
	public Localized f(Object string,Object par,Object par2,Object par3) {
		String format = format(string,marker,new Object[]{par,par2,par3});
		return new Localized(format);
	}
	public Localized f(Object string,Object par,Object par2,Object par3,Object par4) {
		String format = format(string,marker,new Object[]{par,par2,par3,par4});
		return new Localized(format);
	}

	public Localized f(Object string,Object par,Object par2,Object par3,Object par4,
			Object par5) {
		String format = format(string,marker,new Object[]{par,par2,par3,par4,par5});
		return new Localized(format);
	}

	public Localized f(Object string,Object par,Object par2,Object par3,Object par4,
			Object par5,Object par6) {
		String format = format(string,marker,new Object[]{par,par2,par3,par4,par5,par6});
		return new Localized(format);
	}
	public Localized f(Object string,Object par,Object par2,Object par3,Object par4,
			Object par5,Object par6,Object par7) {
		String format = format(string,marker,new Object[]{par,par2,par3,par4,par5,par6,par7});
		return new Localized(format);
	}
	public Localized f(Object string,Object par,Object par2,Object par3,Object par4,
			Object par5,Object par6,Object par7,Object par8) {
		String format = format(string,marker,new Object[]{par,par2,par3,par4,par5,par6,par7,par8});
		return new Localized(format);
	}	
	public Localized f(Object string,Object par,Object par2,Object par3,Object par4,
			Object par5,Object par6,Object par7,Object par8,Object par9) {
		String format = format(string,marker,new Object[]{par,par2,par3,par4,par5,par6,par7,par8,par9});
		return new Localized(format);
	}	
}
