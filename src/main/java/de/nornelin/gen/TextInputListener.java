package de.nornelin.gen;

/**
 * Callbacks from a text edit control; edit is the control involved.
 */
public interface TextInputListener {
	/**
	 * user has changed content inside this edit
	 */
	void changeEdit(Object edit, int keyCode);

	/**
	 * return max count
	 */
	int getMaxLength(Object edit);

	/**
	 * user has pressed Enter
	 */
	void shouldReturn(Object edit);
}
