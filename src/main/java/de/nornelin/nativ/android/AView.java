/*
 * A FrameLayout that draws a peer view and places its children by their peers' frames.
 * dispatchDraw fills bgColor, lets the peer draw, then draws the children. onMeasure and onLayout
 * first run the FrameLayout pass, then give each IAView child that has a frame exact sizes and
 * positions. On API 19, setAlpha and setRotation keep a rotated view's alpha just below 1.
 */
package de.nornelin.nativ.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

public class AView extends FrameLayout implements IAView
	{
		int centerX, centerY;
		public Object peer;
		public boolean touchCoorChanged = false;
		Paint paint = new Paint();
		int cnt = 0;
		public int bgColor = 0;
		public AView(Context context)
			{
				super(context);

			}
		@Override
		protected void dispatchDraw(Canvas canvas)
			{
				// bgColor is packed ARGB, so 0x80FF0000 gives alpha 128, red 255, green 0 and blue
				// 0; the default 0 is fully transparent.
				canvas.drawARGB(bgColor >> 24 & 0xff, bgColor >> 16 & 0xff, bgColor >> 8 & 0xff, bgColor & 0xff);
				if (peer != null)
					{
						((JavaView) peer).draw(canvas);
					}
				super.dispatchDraw(canvas);
			}
		@Override
		public int getCenterX()
			{
				return centerX;
			}
		@Override
		public int getCenterY()
			{
				return centerY;
			}
		@Override
		public JavaView getPeer()
			{
				return ((JavaView) peer);
			}
		@Override
		public Rectangle getPeerFrame()
			{
				return ((peer != null) ? getPeer().frame : null);
			}
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom)
			{
				super.onLayout(changed, left, top, right, bottom);
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++)
					{
						View child = getChildAt(i);
						if (child instanceof IAView)
							{
								Rectangle r = ((IAView) child).getPeerFrame();
								if (r != null)
									{
										// The frame is in this view's coordinates, so x 10, y 20,
										// width 100 and height 50 lay the child out from 10,20 to
										// 110,70.
										child.layout(r.x, r.y, r.x + r.width, r.y + r.height);
									}
							}
					}
			}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++)
					{
						View child = getChildAt(i);
						if (child instanceof IAView)
							{
								Rectangle r = ((IAView) child).getPeerFrame();
								if (r != null)
									{
										// EXACTLY forces the child to the frame's size; children
										// without a frame keep FrameLayout's measurement.
										child.measure(MeasureSpec.makeMeasureSpec(r.width, MeasureSpec.EXACTLY),
												MeasureSpec.makeMeasureSpec(r.height, MeasureSpec.EXACTLY));
									}
							}
					}
			}

		@Override
		public void setAlpha(float alpha)
			{
				// On API 19 a rotated view is kept slightly translucent instead of fully opaque
				if (Build.VERSION.SDK_INT == 19 && (getRotation()%90f)!=0 && alpha==1)alpha=0.99999f;
				super.setAlpha(alpha);
			}

		@Override
		public void setCenter(int x, int y)
			{
				centerX = x;
				centerY = y;
			}

		@Override
		public void setRotation(float rotation)
			{
			       if (Build.VERSION.SDK_INT == 19 ){
			    	   // At a multiple of 90 degrees an alpha near 1 is restored to full opacity;
			    	   // any other angle lowers an alpha of 1 to 0.99999.
			    	   if ((rotation%90f)==0)
			    	     {
			    		   if (getAlpha() >0.9999f)super.setAlpha(1);
			    	     }
			    	   else
			    	     {
			    		   if (getAlpha() ==1)setAlpha(0.99999f);
			    	     }
			    	   }
			       super.setRotation(rotation);
			}

		@Override
		public String toString()
			{
				return super.toString() + " peer=" + peer;
			}

	}
