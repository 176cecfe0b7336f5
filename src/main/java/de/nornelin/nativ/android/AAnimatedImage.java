/*
 * Shows a GenericAnimatedImage as a view. A background thread started by start() advances the
 * shared frame index and requests a redraw. dispatchDraw paints the background, the current frame
 * and the peer, then the children. stop() sets a flag that ends the loop after its current sleep,
 * and running tells start() whether a thread is already alive.
 */
package de.nornelin.nativ.android;

import android.content.Context;
import android.graphics.Canvas;

import de.nornelin.gen.GenericAnimatedImage;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.nativ.Nativ;

public class AAnimatedImage extends AView implements Runnable
	{
		public boolean running = false;
		public GenericAnimatedImage ai;
		boolean quit = false;
		private int currentFrame = 0;
		Context context;
		public AAnimatedImage(Context context)
			{
				super(context);
				this.context=context;
			}
		@Override
		protected void dispatchDraw(Canvas canvas)
			{
				canvas.drawARGB(bgColor >> 24 & 0xff, bgColor >> 16 & 0xff, bgColor >> 8 & 0xff, bgColor & 0xff);
				if (peer != null && ai != null){
					if (currentFrame >= ai.getImages().size()) {
						currentFrame = 0;
					}
					if (currentFrame < ai.getImages().size()) {
					Image image = ai.getImages().get(currentFrame);
					Nativ.drawImage(canvas, image, 0, 0);
					}
				if (peer != null)
					{
						((JavaView) peer).draw(canvas);
					}
				}
				// The background and the peer are drawn above, so only the children are left.
				for (int i = 0; i < getChildCount(); i++)
					drawChild(canvas, getChildAt(i), getDrawingTime());
			}
		@Override
		public void run()
			{
				// The loop runs until stop(). A run-once image also stops at its last index, so 5
				// frames end at index 4.
				do
					{
						try
							{
								long delay=100;
								if(ai!=null){
									// The duration in seconds is spread evenly over the frames, so
									// 2.0 s over 20 frames gives 2000/20 = 100 ms per frame; with
									// no duration or no frames the default 100 ms stays.
									if (ai.getDuration()>0 && ai.getImages().size()>0) delay=(long)(ai.getDuration()*1000.0/ai.getImages().size());
									}
								Thread.sleep(delay);
							}
						catch (InterruptedException e)
							{
								Nativ.e("",e);
							}
						if (!quit && ai != null && ai.getImages().size() > 0)
							{
								int newFrame = (currentFrame + 1) % ai.getImages().size();
								// With only one frame the index stays 0, so no redraw is
								// requested.
								if (newFrame != currentFrame)
									{
										currentFrame = newFrame;
										postInvalidate();

									}
							}
					}
				while (!quit && (ai == null || !ai.isRunOnce() || currentFrame + 1 < ai.getImages().size()));
				running = false;
			}
		public void start()
			{
				quit = false;
				if (!running)
					{
						running = true;
						new Thread(this,"AnimatedImage").start();
					}
			}
		public void stop()
			{
				quit = true;
			}

	}
