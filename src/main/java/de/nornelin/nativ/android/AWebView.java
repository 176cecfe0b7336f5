/*
 * A TextView that shows an HTML page from the app's assets. setBundleURL reads "data/" plus the
 * path as UTF-8, strips a byte order mark from the first line and removes the title element. It
 * converts the rest with Html.fromHtml, loading images through ImageGetter from the same folder. A
 * touch within 50 pixels of the top left corner calls MenuMaster.setPage(0) instead of the normal
 * touch handling.
 */
package de.nornelin.nativ.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.TextView;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.XMLReader;

public class AWebView extends TextView implements IAView
	{
		int centerX, centerY;
		/**
		 * handleTag does nothing, so tags that Html.fromHtml does not know add no formatting while
		 * their text is kept.
		 */
		class TagHandler implements Html.TagHandler{

			@Override
			public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
				{

				}

		}
		class ImageGetter implements Html.ImageGetter{

			@Override
			public Drawable getDrawable(String source)
				{
					Drawable d=null;
					try (InputStream is=Nativ.assetManager.open("data/"+source))
						{
							 // Images are loaded from assets under "data/"; on an IOException, or
							 // when the asset is no image, the image is null.
							 d =Drawable.createFromStream(is, source);
						        // Bounds at the intrinsic size are needed because a drawable's
						        // default bounds are empty and would draw it with no size.
						        if (d!=null) d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()); 
						} catch (IOException e)
							{
								Nativ.e("",e);
							}
					return d;
				}

		}
		SpannableStringBuilder htmlSpannable;
		Object peer;
		public AWebView(Context context, Object peer)
			{
				super(context);
				this.peer=peer;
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
				return ((peer!=null)?getPeer().frame:null);
			}
		@Override
		public boolean onTouchEvent(MotionEvent event)
			{
				boolean ret;
				if (event.getX()<50 && event.getY()<50){
					MenuMaster.setPage(0);
					ret=true;
					}
				else ret=super.onTouchEvent(event);
				return ret;
			}

		public void setBundleURL(String url)
			{
				StringBuilder sb=new StringBuilder();
				try
					{
						InputStream is =Nativ.assetManager.open("data/"+url);
						BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF8"));
						String l;
						boolean isFirst=true;
					    while ((l = r.readLine()) != null) {
					    	if (isFirst){
					    		isFirst=false;
					    		byte ba[]=l.getBytes("UTF8");

					    		// strip a leading UTF-8 byte order mark
					    		if(ba.length>3){
					    			byte bom[]={(byte)0xEF, (byte)0xBB, (byte)0xBF};
					    			boolean bomFound=true;
					    			for (int b=0;b<3;b++){
					    				if (ba[b]!=bom[b]){
					    					bomFound=false;
					    					break;
					    					}
					    				}
					    			if (bomFound) l=new String(ba,3,ba.length-3,"UTF8");
					    			}
					    		}
					    	// readLine drops the line breaks, so each line is ended with one again;
					    	// HTML reads it as a space between the words.
					    	sb.append(l).append('\n');
					    }
					    r.close();
				    } catch (Exception e)
						{
							Nativ.e("",e);
						}
				// If reading fails midway, the lines read so far are still shown; an asset that
				// cannot be opened gives an empty page.
				String html=sb.toString();
				// (?s) lets . match line breaks, so a title split over several lines is removed
				// too; *? stops at the first closing tag.
				html=html.replaceAll("(?s)<title>.*?</title>", "");
				Spanned spannedHTML= Html.fromHtml(html, new ImageGetter(), new TagHandler() );
				// The result is copied into a SpannableStringBuilder when fromHtml returns another
				// Spanned type, so htmlSpannable is a SpannableStringBuilder in both branches.
				if(spannedHTML instanceof SpannableStringBuilder){
					htmlSpannable=(SpannableStringBuilder) spannedHTML;
					}
				else htmlSpannable=new SpannableStringBuilder(spannedHTML);
				this.setText(htmlSpannable);
				}
		public void setURL(String url)
			{
			}

		@Override
		public void setCenter(int x, int y)
			{
				centerX = x;
				centerY = y;

			}

	}
