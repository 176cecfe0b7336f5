package de.nornelin.gen;

import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Time-based frame animation that runs on its own async thread; every frame has its own duration
 * in milliseconds.
 */
public class AnimatedImage2 extends JavaView implements Runnable {
	
	/**
	 * Instances that have been started and not stopped, so that app pause can stop those still
	 * playing.
	 */
	private static final Set<AnimatedImage2> running=new HashSet<AnimatedImage2>();
	
	/**
	 * Instances that onPause stopped, so that onResume can start them again.
	 */
	private static final Set<AnimatedImage2> paused=new HashSet<AnimatedImage2>();
	
	public static void onPause() {
		for (AnimatedImage2 e : running) {
			// A one-shot play that has ended is still in the set, but has nothing to resume.
			if (e.run) {
				paused.add(e);
			}
		}
		for (AnimatedImage2 e : paused) {
			e.stop();
		}
	}
	
	public static void onResume() {
		for (AnimatedImage2 e : paused) {
			// Each one runs again as it ran before: once, looping or pingponging.
			if (!e.loop) {
				e.start();
			} else if (e.pingpong) {
				e.pingpongAt(-1);
			} else {
				e.loopAt(-1);
			}
		}
		paused.clear();
	}
	
	Image idleImg;
	
	int step;
	boolean run=false;
	boolean loop=false;
	boolean pingpong=false;
	
	int width;
	int height;

	private class Frame {
		Image img;
		int duration;
		public Frame(Image img, int duration) {
			this.img=img;
			this.duration=duration;
		}
	}
	
	private static int counter=0;
	private int id;
	
	@Override
	public String toString() {
		return "AnimatedImage2 ["+id+"]";
	}
	
	int stopAt=-1;
	int startAt=-1;
	int delay=-1;
	Frame currentFrame;
	ArrayList<Frame> frames;
	int steps;
	boolean quit;
	int curDur=0;
	int dir=1;
	
	public AnimatedImage2() {
		super(new Rectangle(0,0,50,50));
		setCenter(width/2, height/2);
		steps=0;
		id=counter++;
	}
	
	/**
	 * 
	 * @param img
	 * @param duration in ms
	 */
	public void addFrame(Image img, int duration) {
		Frame f=new Frame(img, duration);
		if (frames==null) {
			frames=new ArrayList<Frame>();
			currentFrame=f;
			JvPoint center=getCenter();
			// The first frame sets the view size; the centre is kept, so the view grows around
			// where it already was.
			setFrame(0, 0, f.img.getImgWidth(), f.img.getImgHeight());
			setCenter(center);
			repaint();
		}
		frames.add(f);
		steps=frames.size();
	}
	
	public void addFrame(String name, int duration) {
		addFrame(name, duration, Factory.getResizeScale());
	}
	
	public void addFrame(String name, int duration, double scale) {
		addFrame(MenuMaster.getImageLocal(name, scale), duration);
	}

	@Override
	public void draw(Object g) {
		if (!run&&idleImg!=null) {
			Nativ.drawImage(g, idleImg, 0, 0);
		} else {
			if (currentFrame!=null) {
				Nativ.drawImage(g, currentFrame.img, 0, 0);
			}
		}
	}
	
	public void setIdleImg(Image img) {
		this.idleImg=img;
	}
	
	public boolean isRunnning() {
		return run;
	}
	
	public boolean isStopped() {
		return !running.contains(this);
	}

	/**
	 * loops until stop is called
	 */
	public void loop() {
		loopAt(-1, -1);
	}
	
	/**
	 * loops until stop is called
	 */
	public void loop(int delay) {
		loopAt(-1, delay);
	}
	
	/**
	 * loops until stop is called
	 * @param startStep
	 */
	public void loopAt(int startStep) {
		loopAt(startStep, -1);
	}
	
	/**
	 * loops until stop is called
	 * @param startStep
	 * @param delay
	 */
	public void loopAt(int startStep, int delay) {
		if (!run) {
			run=true;
			Nativ.d(this+" loopAt: startAt="+startStep+" delay="+delay);
			this.stopAt=-1;
			this.startAt=startStep;
			this.delay=delay;
			loop=true;
			pingpong=false;
			running.add(this);
			MenuMaster.doAsync(this);
		}
	}
	
	/**
	 * pingpongs until stop is called
	 */
	public void pingpong() {
		pingpongAt(-1, -1);
	}
	
	/**
	 * pingpongs after delay until stop is called
	 */
	public void pingpong(int delay) {
		pingpongAt(-1, delay);
	}
	
	/**
	 * pingpongs at start-step until stop is called
	 * @param startStep
	 */
	public void pingpongAt(int startStep) {
		pingpongAt(startStep, -1);
	}
	
	/**
	 * pingpongs after delay at start-step until stop is called
	 * @param startStep
	 * @param delay
	 */
	public void pingpongAt(int startStep, int delay) {
		// pingpong is set only after loopAt has started the thread. A second call while it is
		// running still switches on pingpong.
		loopAt(startStep, delay);
		pingpong=true;
	}

	public void animationStarted() {}
	
	public void animationFinished() {}
	
	@Override
	public void run() {
		Nativ.d(this+" started");
		try {
			int delay=this.delay;
			boolean first=true;
			if (startAt>=0&&startAt<steps) {
				step=startAt;
			}
			quit=false;
			try {animationStarted();} catch (Exception e) {e.printStackTrace();}
			dir=1;
			while (!quit) {
				if (delay>0) {
					// Sleeps in slices of at most 100 ms, so that stop() is noticed within about
					// that time.
					Thread.sleep(Math.min(100, delay));
					delay-=100;
				} else {
					if (first||curDur<=0) {
						int newDur=-1;
						if (first) {
							first=false;
						} else {
							// One-shot play (not loop) ends on the last frame unless a stop frame
							// was set.
							if (stopAt==-1&&!loop&&step==steps-1) {
								quit=true;
							} else {
								step+=dir;
								if (step==steps||step==-1) {
									if (pingpong) {
										dir*=-1;
										if (step==-1) {
											// Reverses at an end without showing the end frame
											// twice. With 4 steps the order is 0,1,2,3,2,1,0,1...
											step=Math.min(1, steps-1);
										} else {
											step=Math.max(0, steps-2);
										}
									} else {
										step=0;
									}
								}
								if (stopAt>-1&&stopAt==step) {
									quit=true;
									// Reaching the stop frame shows it and quits at once, instead
									// of waiting out its duration.
									newDur=0;
								}
							}
						}
						currentFrame=frames.get(step);
						if (first||newDur<0) {
							newDur=currentFrame.duration;
						}
						curDur=newDur;
						repaint();
					}
					if (quit) {
						break;
					}
					if (curDur>0) {
						Thread.sleep(Math.min(100, curDur));
					}
					// Duration counts down in 100 ms ticks. A remainder under 100 ms still costs a
					// full tick's bookkeeping, but only the shorter time is slept.
					curDur-=100;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		run=false;
		curDur=0;
		try {animationFinished();} catch (Exception e) {e.printStackTrace();}		
		Nativ.d(this+" stopped");
	}
	
	/**
	 * stops at current step
	 */
	public void stop() {
		stopAt(-1);
	}
	
	/**
	 * sets stopframe -> once stopAt is reached, animation stops
	 * @param stopFrame from 0 to steps-1<br>-1=stop now
	 */
	public void stopAt(int stopFrame) {
		Nativ.d(this+" stopAt: stopAt="+stopFrame);
		if (stopFrame<-1) stopFrame=-1;
		// Clamps the stop frame to -1..steps-1. With -1, or with the current step, the thread
		// quits on its next check.
		if (stopFrame>steps-1) stopFrame=steps-1;
		stopAt=stopFrame;
		if (step==stopAt) {
			
			quit=true;
		} else if (stopAt==-1) {
			quit=true;
		}
		// Removed from the running set right away, even when it will play on to the stop frame.
		running.remove(this);
		if (idleImg!=null) {
			repaint();
		}
	}

	public void start() {
		startAt(-1,-1);
	}
	
	public void start(int delay) {
		startAt(-1, delay);
	}
	
	/**
	 * start at frame 
	 * @param startFrame start at this frame (0 is first frame, -1 = current frame)
	 */
	public void startAt(int startFrame) {
		startAt(startFrame, -1);
	}
	
	/**
	 * start at frame
	 * @param startFrame
	 * @param delay wait time before start (in ms)
	 */
	public void startAt(int startFrame, int delay) {
		if (!run) {
			run=true;
			Nativ.d(this+" startAt: startAt="+startFrame+" delay="+delay);
			this.startAt=startFrame;
			this.delay=delay;
			// A plain start plays through once and ends on the last frame.
			loop=false;
			running.add(this);
			MenuMaster.doAsync(this);
		}
	}
	
	public void setStep(int step) {
		this.step=Math.max(0,Math.min(steps-1,step));
	}
}
