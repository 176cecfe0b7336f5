/*
 * Records every touch sample per native pointer id and mirrors the latest sample in the last*
 * fields. event finds or adds the pointer's GenTouches and appends the point, screen point and
 * timestamp to its three parallel lists, so one index holds one sample. getTouches searches
 * linearly and returns null for an unknown id. event only appends; it never removes.
 */
package de.nornelin.gen;

import java.util.Vector;

/**
 * Represents a motion event that is based on coordinates and a timespan
 * 
 */
public class GeneralMotionEvent {
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_MOVE = 2;
	public static final int ACTION_CANCEL=3;
	
	public int lastX;
	public int lastY;
	public int lastScreenX;
	public int lastScreenY;
	public int lastAction;
	public long lastId;
	public long lastTimeStamp;

	Vector<GenTouches> list = new Vector<GenTouches>();
	
	public void event(long id, int x, int y, int screenX, int screenY, int action, long timeStamp) {
		GenTouches t1=getTouches(id);
		if (t1==null) {
			t1=new GenTouches();
			t1.nativId=id;
			list.add(t1);
		}
		t1.lastAction=action;
		t1.coords.add(new JvPoint(x,y));
		t1.screenCoords.add(new JvPoint(screenX,screenY));
		t1.timestamp.add(timeStamp);
		
		lastId=id;
		lastX = x;
		lastY = y;
		lastScreenX = screenX;
		lastScreenY = screenY;
		lastAction = action;
		lastTimeStamp = timeStamp;
	};
	
	/**
	 * Get by native touch id
	 * @param id
	 */
	public GenTouches getTouches(long id) {
		for(int i = 0;i<list.size();i++) {
			if (list.get(i).nativId==id) {
				return list.get(i);
			}
		}
		return null;
	}

	public class GenTouches {
		public long nativId=0;
		public int lastAction;
		public Vector<JvPoint> coords=new Vector<JvPoint>();
		public Vector<JvPoint> screenCoords=new Vector<JvPoint>();
		public Vector<Long> timestamp=new Vector<Long>();
	}
	
	@Override
	public String toString() {
		String s1="";
		// Before any event has been recorded getTouches returns null and no points are listed.
		GenTouches t=getTouches(lastId);
		for(int i = 0;t!=null&&i<t.coords.size();i++) {
			s1+=t.coords.get(i).toString()+" ";
		}
		return "GeneralMotionEvent: ID:" + lastId + " X:" + lastX + " Y:" + lastY + " Action:" + lastAction + " Timestamp:"
				+ lastTimeStamp+ " Points: ["+s1+"]";		
	}
}
