/*
 * Lets callers read and set a tutorial board's current step.
 */
package de.nornelin.game;

public interface TutorialBoard {
	int getCurrentStep();

	void setCurrentStep(int step);

}
