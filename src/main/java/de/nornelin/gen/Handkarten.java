/*
 * Lays out a row of hand cards along a bottom edge at (px, py) and, in zoom mode, widens and
 * raises the card under the pointer and its neighbours. Each card's layout lives in a Rectangle in
 * karten. init recomputes widths, heights, raise and x positions from a pointer position, and
 * updateViewPositions then scales and centres the matching JavaView at the point getViewPosition
 * derives. motionEvent drives this from pointer events and tells registered HandkartenListeners
 * about hover changes and releases, while setPos and setKarten rerun init with the last pointer
 * position so the layout follows the pointer.
 */
package de.nornelin.gen;

import java.util.List;

/**
 * This class displays cards bottom aligned (used for e.g. display of hand cards).
 * It may react on mouse move and expand a single hand card (and move the cards arround a little bit).
 * Store this class locally in yout JavaView!
 *
 */
public class Handkarten {
	
	/**
	 * In ZOOM_CARD mode hit tests and view centres use each rectangle's own size; in FIXED_CARD
	 * mode they use cardSize for every card.
	 */
	public static final int ZOOM_CARD = 0;

	public static final int FIXED_CARD = 1;

	public static final int ALIGN_CENTER = 0;

	public static final int ALIGN_RIGHT = 1;

	public static final int ALIGN_LEFT = 2;
	
	int cardMode = FIXED_CARD;
	
	int alignment = ALIGN_RIGHT;
	
	/** Position of the hand cards */
	int px, py;
	
	/** Positions of the cards */
	Rectangle karten[] = new Rectangle[24];
	
	/** Size of the normal card */
	Dimension cardSize = new Dimension(100, 150);
	
	/** Size of the scaled card */
	Dimension scaledCardSize = new Dimension(100, 150);
	
	/** area aroud the selected card, where cards may be raised up */
	int range = 2;
	
	/** Size of the unselected card */
	int minimumSize = 10;
	
	/** Size of the selected card */
	int maximumSize = 75;
	
	/** mX and mY coordinates (last move or last mouse down) */
	int lastMX = -1;
	/**
	 * -1 in both means no pointer is down or moving; setPos and setKarten pass these back to init
	 * so a re-layout keeps the current hover.
	 */
	int lastMY = -1;
	
	/** Listeners for this movements */
	HandkartenListener listeners[] = new HandkartenListener[0];
	
	/** scale factor */
	float scale = 1;
	
	/** The index between 0 and cardCount-1 wher the mouse moves under the card */
	int initIndex = -1;

	/** Stored karten */
	List<JavaView> kartenViews;
	
	
	public Handkarten(List<JavaView> kartenViews) {
		this(kartenViews, kartenViews.size());
	}
	
	/**
	 * Create new order of hand cards.
	 * @param xSize - number of cards
	 */
	public Handkarten(List<JavaView> kartenViews, int xSize) {
		// Set before setKarten so the first layout already runs in zoom mode.
		this.alignment = ALIGN_CENTER;
		this.cardMode = ZOOM_CARD;
		setKarten(kartenViews, xSize);
	}

	public void addHandkartenListener(HandkartenListener listener) {
		if (listeners == null) return;
		if (listeners == null) listeners = new HandkartenListener[0];

		// Duplicates by identity are ignored; the array is replaced rather than grown in place, so
		// a notification loop over the old array is unaffected.
		for (HandkartenListener cml : listeners) {
			if (cml == listener) return;
		}
		HandkartenListener temp[] = new HandkartenListener[listeners.length+1];
		System.arraycopy(listeners, 0, temp, 0, listeners.length);
		temp[listeners.length] = listener;
		listeners = temp;
	}

	public JvPoint getViewPosition(int ix) {
		// Centre of card ix, with x scaled about px so px stays fixed and y left unscaled. E.g. px
		// 200, scale 0.5, x 130, width 10 gives 100 + (int)(135*0.5) = 167.
		int x = (int)(px - px * scale) + (int)((karten[ix].x + (cardMode == FIXED_CARD ? cardSize.width : karten[ix].width)/2)*scale);
		int y = karten[ix].y + (cardMode == FIXED_CARD ? cardSize.height : karten[ix].height)/2;
		return new JvPoint(x, y);
	}

	/**
	 * Initialize the handkarten for this mouse position.
	 * @param mX
	 * @param mY
	 */
	public void init(int cMode, int mX, int mY) {
		// -700 marks no card under the pointer; every index then lies more than range above it, so
		// the second loop shrinks all cards to minimumSize.
		int selected = -700;
		double selectedPush = 0;
		
		// Hit test against the previous layout; a later match overwrites an earlier one, so the
		// rightmost overlapping card wins. selectedPush is the pointer's fraction across that
		// card, 0 at its left edge.
		for (int ix = 0; ix < karten.length; ix++) {
			int cY = py - 30 - cardSize.height + (cardMode == FIXED_CARD ? cardSize.height : karten[ix].height)/2 - (cardMode == FIXED_CARD ? scaledCardSize.height : karten[ix].height)/2;
			JvPoint p = getViewPosition(ix);
			Rectangle kBounds;
			if (p != null) {
				kBounds = new Rectangle(p.x - scaledCardSize.width/2, cY, scaledCardSize.width, cardSize.height + 30);
			} else {
				kBounds = new Rectangle(karten[ix]);
				if (cardMode == FIXED_CARD) kBounds = new Rectangle(karten[ix].x, karten[ix].y, cardSize.width, cardSize.height);
			}
			if (kBounds.contains(mX, mY)) {
				selected = ix;
				selectedPush = (double)(mX - kBounds.x) / (double)kBounds.width;
			}
		}
		initIndex = selected;
		
		// Neighbours follow a half cosine from maximumSize down to minimumSize, shifted by
		// selectedPush. E.g. min 10, max 75, range 2, selected 5, push 0.5: card 4 gets t = -0.25,
		// (cos(-π/4)+1)/2 ≈ 0.854, width 10 + round(64*0.854) = 65, raised 25.
		for (int ix = 0; ix < karten.length; ix++) {
			if (ix < selected - range || ix > selected + range) {
				karten[ix].width = minimumSize;
				karten[ix].y = py - cardSize.height;
			} else if (ix == selected) {
				karten[ix].width = maximumSize;
				karten[ix].y = py - cardSize.height - 30;
			} else if (ix < selected) {
				karten[ix].width = (int)(minimumSize + Math.round((maximumSize-minimumSize -1) * (Math.cos(((double)(ix-selected-selectedPush+1)/(double)range)*(Math.PI)) + 1) / 2 ));
				karten[ix].y = py - cardSize.height - (int)(30 * (Math.cos(((double)(ix-selected-selectedPush+1)/(double)range)*(Math.PI)) + 1) / 2 );
			} else {
				karten[ix].width = (int)(minimumSize + Math.round((maximumSize-minimumSize -1) * (Math.cos(((double)(ix-selected-selectedPush)/(double)range)*(Math.PI)) + 1) / 2 ));
				karten[ix].y = py - cardSize.height - (int)(30 * (Math.cos(((double)(ix-selected-selectedPush)/(double)range)*(Math.PI)) + 1) / 2 );
			}
		}
		
		// w is the resting row width, every card at minimumSize except one at full width (5 cards,
		// min 10, width 100 gives 140); w2 is the zoomed width.
		int w = minimumSize * karten.length;
		w += cardSize.width - minimumSize;
		int w2 = 0;
		for (int ix = 0; ix < karten.length; ix++) {
			w2 += karten[ix].width;
		}
		int pos = px-w/2;
		int dx = mX - pos;
		if (dx < 0) dx = 0;
		if (dx > w) dx = w;
		
		if (w > 0 && selected > -700) {
			// The start moves by dx - dx*w2/w, so the spot at fraction dx/w of the zoomed row
			// lands back under the pointer.
			pos = px-w/2 + dx * w/w - dx * w2/w;
		}
		
		// Heights keep the card's aspect ratio, and cards are packed left to right without gaps.
		for (int ix = 0; ix < karten.length; ix++) {
			karten[ix].height = karten[ix].width * cardSize.height / cardSize.width;
			karten[ix].x = pos;
			pos += karten[ix].width;
		}
		
	}

	public void motionEvent(GeneralMotionEvent evt) {
		int mX = evt.lastScreenX;
		int mY = evt.lastScreenY;
		int olds = initIndex;
		// cardHoover fires only when the hovered index changes, which includes -700 when the
		// pointer leaves every card.
		if (evt.lastAction == GeneralMotionEvent.ACTION_DOWN || evt.lastAction == GeneralMotionEvent.ACTION_MOVE) {
			init(-1, mX, mY);
			lastMX = mX;
			lastMY = mY;
			if (listeners != null && initIndex != olds) {
				for (HandkartenListener cml : listeners) {
					cml.cardHoover(initIndex);
				}
			}
		} else if (evt.lastAction == GeneralMotionEvent.ACTION_UP) {
			// The release repeats the hit test on the current layout and reports the last card
			// hit.
			int selected = -1;
			for (int ix = 0; ix < karten.length; ix++) {
				int cY = py - 30 - cardSize.height + (cardMode == FIXED_CARD ? cardSize.height : karten[ix].height)/2 - (cardMode == FIXED_CARD ? scaledCardSize.height : karten[ix].height)/2;
				JvPoint p = getViewPosition(ix);
				Rectangle kBounds;
				if (p != null) {
					kBounds = new Rectangle(p.x - scaledCardSize.width/2, cY, scaledCardSize.width, cardSize.height + 30);
				} else {
					kBounds = new Rectangle(karten[ix]);
					if (cardMode == FIXED_CARD) kBounds = new Rectangle(karten[ix].x, karten[ix].y, cardSize.width, cardSize.height);
				}
				if (kBounds.contains(mX, mY))
					selected = ix;
			}
			if (selected > -1 && listeners != null) {
				for (HandkartenListener cml : listeners) {
					cml.cardSelect(selected);
				}
			}
			lastMX = -1;
			lastMY = -1;
			init(-1, -1, -1);
		} else if (evt.lastAction == GeneralMotionEvent.ACTION_CANCEL) {
			lastMX = -1;
			lastMY = -1;
			init(-1, -1, -1);
		}
		// Every event, even one matched by no branch, pushes the rectangles to the views.
		updateViewPositions();
	}

	public void removeHandkartenListener(HandkartenListener listener) {
		if (listener == null) return;
		if (listeners == null) listeners = new HandkartenListener[0];

		for (int ix = 0; ix < listeners.length; ix++) {
			if (listeners[ix] == listener) {
				HandkartenListener temp[] = new HandkartenListener[listeners.length-1];
				if (ix > 0) System.arraycopy(listeners, 0, temp, 0, ix);
				if (ix < listeners.length-1) System.arraycopy(listeners, ix+1, temp, ix, listeners.length-1-ix);
				listeners = temp;
			}
		}
	}

	public void setAlignment(int align) {
		alignment = align;
	}
	
	public void setCardMode(int cMode) {
		cardMode = cMode;
	}
	
	public void setCardSize(int width, int height) {
		cardSize = new Dimension(width, height);
		// No layout is rerun here, so the new size takes effect at the next init.
		scaledCardSize = new Dimension((int)(width*scale), (int)(height*scale));
	}
	
	public void setCardSize(Dimension d) {
		setCardSize(d.width, d.height);
	}

	public void setKarten(List<JavaView> newKarten) {
		setKarten(newKarten, newKarten.size());
	}
	
	/**
	 * c must not exceed newKarten.size(), because updateViewPositions reads kartenViews.get(ix)
	 * for every rectangle.
	 */
	public void setKarten(List<JavaView> newKarten, int c) {
		kartenViews = newKarten;
		karten = new Rectangle[c];
		for (int ix = 0; ix < c; ix++) {
			karten[ix] = new Rectangle(cardSize.width * ix, 0, cardSize.width, cardSize.height);
		}
		init(-1, lastMX, lastMY);
		updateViewPositions();
	}
	
	public void setMaximumSize(int maxSize) {
		maximumSize = maxSize;
	}
	
	public void setMinimumSize(int minSize) {
		minimumSize = minSize;
	}
	
	public void setPos(int x, int y) {
		px = x;
		py = y;
		init(-1, lastMX, lastMY);
		updateViewPositions();
	}
	
	/** Set the scale of the hand cards */
	public void setScale(float s) {
		// Only the projection changes: karten is not re-laid, and getViewPosition applies the new
		// scale about px.
		scaledCardSize = new Dimension((int)(cardSize.width *s), (int)(cardSize.height *s));
		scale = s;
		updateViewPositions();
	}

	public void updateViewPositions() {
		float scale = -1;
		// The local scale shadows the field; it fits the first card's view into scaledCardSize
		// (100x150 over a 200x300 view gives 0.5) and is reused so all views share one scale.
		for (int ix = 0; ix < karten.length; ix++) {
			JvPoint p = getViewPosition(ix);
			if (p != null) {
				JavaView jv = kartenViews.get(ix);
				if (scale < 0) {
					scale = Math.min(scaledCardSize.width / (float)jv.getWidth(), scaledCardSize.height / (float)jv.getHeight());
				}
				jv.setRotateScale(scale, scale, 0.0);
				jv.setCenter(p);
			}
		}
	}
	

}
