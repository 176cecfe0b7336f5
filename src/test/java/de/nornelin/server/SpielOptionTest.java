package de.nornelin.server;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** An option made with a parameter count takes that many parameters from the options string. */
public class SpielOptionTest {
	@Test
	public void startOptionTakesItsParameter() {
		SpielInformer inf = new SpielInformer();
		inf.setOptionsFromString("start:~"); // "~": the parameter without an alternative in the option's name
		assertArrayEquals(new String[] { "" }, inf.getOption("start").param);
	}
}
