/*
 * An EditText tied to a peer view whose input connection rewrites delete and digit keys by editing
 * the text directly. onCreateInputConnection wraps the framework connection in ICWrapper, whose
 * sendKeyEvent acts on both keys at key-up and passes other keys on. onDraw paints the peer under
 * the text, and setTextInputListener stores the listener and limits the text to the length it
 * reports.
 */
package de.nornelin.nativ.android;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;

public class AEditText extends EditText implements IAView
	{
		int centerX, centerY;
		public Object peer;
		public TextInputListener tiListener ;
		private class ICWrapper extends InputConnectionWrapper
			{

				public ICWrapper(InputConnection target)
					{
						super(target, true);
					}

				@Override
				public boolean sendKeyEvent(KeyEvent event)
					{
						// Delete and digit events report handled for both down and up but act only
						// on up, so each press edits the text once.
						boolean handled = true;
						if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
							{
								if (event.getAction() == KeyEvent.ACTION_UP)
									{
										int selStart = getSelectionStart();
										int selEnd = getSelectionEnd();
										String oldText = getText().toString();
										int oldLen = getText().length();
										// The selection can run backwards; swapping puts selStart
										// at the lower end.
										if (selEnd < selStart)
											{
												int x = selStart;
												selStart = selEnd;
												selEnd = x;
											}

										// With no selection the character before the cursor goes:
										// "abc" with the cursor at 2 becomes "ac" with the cursor
										// at 1. At position 0 nothing changes.
										if (selStart == selEnd)
											{
												if (selStart > 0)
													{
														String newText = oldText.substring(0, selStart - 1);
														if (oldLen > selEnd)
															{
																newText += oldText.substring(selEnd);
															}
														AEditText.this.setText(newText);
														AEditText.this.setSelection(selStart - 1);
													}
											}
										else
											{
												// A selection is removed: "abcde" with 1..3 selected
												// becomes "ade" with the cursor at 1.
												String newText = "";
												if (selStart > 0)
													newText = oldText.substring(0, selStart);
												if (oldLen > selEnd)
													{
														newText += oldText.substring(selEnd);
													}
												AEditText.this.setText(newText);
												AEditText.this.setSelection(selStart);
											}
									}
							}
						else if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9)
							{
								if (event.getAction() == KeyEvent.ACTION_UP)
									{
										int selStart = getSelectionStart();
										int selEnd = getSelectionEnd();
										String oldText = getText().toString();
										int oldLen = getText().length();
										if (selEnd < selStart)
											{
												int x = selStart;
												selStart = selEnd;
												selEnd = x;
											}
										String newText="";
										if (selStart>0) newText=oldText.substring(0, selStart);
										// The offset from KEYCODE_0 is the digit, so KEYCODE_7
										// inserts "7" in place of any selection. The cursor goes
										// after it, capped by the new length because the length
										// filter can drop the digit.
										newText+=String.valueOf(event.getKeyCode()-KeyEvent.KEYCODE_0);
										if (oldLen > selEnd)
											{
												newText += oldText.substring(selEnd);
											}
										AEditText.this.setText(newText);
										AEditText.this.setSelection(Math.min(selStart+1, length()));
									}
							}
						else
							{
								handled = super.sendKeyEvent(event);
							}
						return handled;
					}

			}
		public AEditText(Context context, Object peer)
			{
				super(context);
				this.peer = peer;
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
				return ((JavaView) peer).frame;
			}

		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs)
			{
				return new ICWrapper(super.onCreateInputConnection(outAttrs));
			}

		@Override
		protected void onDraw(Canvas canvas)
			{
				if (peer instanceof JavaView)
					{
						float scrollX = this.getScrollX();
						float scrollY = this.getScrollY();
						canvas.save();
						// Translating by the scroll offset cancels the view's scroll, so the
						// peer's drawing stays fixed while the text scrolls.
						canvas.translate(scrollX, scrollY);
						((JavaView) peer).draw(canvas);
						canvas.restore();
					}
				super.onDraw(canvas);
			}

		@Override
		public void setCenter(int x, int y)
			{
				centerX = x;
				centerY = y;

			}
		public void setTextInputListener(TextInputListener tiListener)
			{
				this.tiListener=tiListener;
				// tiListener must not be null here. The maximum length it gives for this peer
				// becomes the only input filter and replaces any earlier filters.
				setFilters(new InputFilter[]{new InputFilter.LengthFilter(tiListener.getMaxLength(peer))});
			}

	}
