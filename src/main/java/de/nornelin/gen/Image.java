package de.nornelin.gen;

import de.nornelin.menu.Factory;
import de.nornelin.nativ.Nativ;

public class Image {

	/** Resize Scale, mit der diese Bilder geladen werden. */
	private double imgScale = 1;
	private boolean isRemoved = false;
	
	private String name;
	public String path;
	
	/** Zeitpunkt der letzten Verwendung des Images */
	public long lastUse = System.currentTimeMillis();
	
	public boolean loadedSuccessfull;
	
	private boolean removeable = false;

	public Image() 
	{
	}

	/**
	 * Erstellt ein Image-Objekt für ein schon geladenes AndroidImage
	 */
	public Image(String name) 
	{
		this.name = name;
	}

	public Image(String path, String name) {
		this(path, name, Factory.getResizeScale());
	}

	public Image(String path, String name, double scale) {
		imgScale = scale;
		Object img = getResizedImage(path, name, imgScale);
		this.name = name;
		this.path = path;
		
		loadedSuccessfull = (img != null);
		
		// Only images loaded from a path may be unloaded, since only they can be reloaded from
		// that path.
		removeable = true;
	}
	
	public Image(String name, byte data[]){
		Object img = Nativ.imageFromBytes(name, data);
		this.name = name;
		path = name;
		
		loadedSuccessfull = (img != null);
	}

	private static final Object getResizedImage(String path, String name, double scale) {
		// The old image under this name is unloaded first so it is replaced, not duplicated.
		Nativ.unloadImage(name);
		Object img = Nativ.loadImage(path, scale);
		if (img != null) Nativ.storeImage(name, img);
		return img;
	}

	/**
	 * Gibt true zurück, wenn das Image entladen wurde.
	 * @return true, wenn das Image entladen wurde
	 */
	public boolean checkRemove() {
		return checkRemove(10000);
	}

	/**
	 * Checkt den Removing-Status des Bildes.<br>
	 * <b>Achtung: Jedes Removen ist:</b><br>
	 * 1. Lesezugriffe<br>
	 * 2. Resize-Vorgang des Bildes
	 * @param millis Wenn das Bild mehr als "millis" nicht verwendet wurde, soll es entladen werden.
	 */
	public boolean checkRemove(int millis) {
		boolean removed = true;
		// Reports true only for the call that unloads; later calls return false until the image is
		// used again.
		if (removeable && !isRemoved && System.currentTimeMillis() - lastUse > millis) {
			Nativ.unloadImage(name);
			isRemoved = true;
			Nativ.i("Image " + this.path + " unloaded to free memory.");
		} else {
			removed = false;
		}
		return removed;
	}
	
	public int getImgHeight() {
		return Nativ.getImageHeight(getName());
	}

	public int getImgWidth() {
		return Nativ.getImageWidth(getName());
	}

	public String getName() 
	{
		// A removed image is reloaded from its path at its original scale on the next use, and
		// lastUse is refreshed so it is not unloaded again right away.
		if (isRemoved) {
			getResizedImage(path, name, imgScale);
			isRemoved = false;
		}
		lastUse = System.currentTimeMillis();
		return name;
	}
	
	public boolean isLoadedSuccessfull() {
		return loadedSuccessfull;
	}

	public void setName(String name) 
	{
		lastUse = System.currentTimeMillis();
		this.name = name;
	}

}
