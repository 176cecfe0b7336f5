/*
 * Keeps one player's Glicko-2 rating on two scales, the traditional one (1500 and deviation 350
 * for a new player) and the internal one, linked by the factor 173.7178 and the offset 1500. Games
 * are queued with addWin, addLoss or addDraw. updateValues then consumes the whole queue as one
 * rating period: it derives variance and delta, searches the new volatility, computes the new
 * internal rating and deviation, copies them to the traditional fields and clears the queue.
 * Opponents are read through their internal fields, so those must be current before an update.
 */
package de.nornelin.game;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.sqrt;

import java.util.Vector;

public class Glicko2 implements Comparable<Glicko2> {
	// how much a result can alter the volatility
	static double dvolatility = 0.3;

	double deviation;
	double rating;

	/**
	 * Queue of the current rating period; results holds the score for the same index, so the
	 * vectors must stay the same length.
	 */
	Vector<Glicko2> opponents = new Vector<Glicko2>();
	Vector<Double> results = new Vector<Double>();
	Vector<Double> scales = new Vector<Double>();
	double tradRating;
	double tradDeviation;
	double volatility;

	/**
	 * Traditional values come first and calcRating and calcDeviation derive the internal ones from
	 * them: rating 0 and deviation 350 / 173.7178, about 2.015.
	 */
	public Glicko2() {
		setTradRating(1500);
		setTradDeviation(350);
		setVolatility(0.06);
		calcRating();
		calcDeviation();
	}

	public Glicko2(double rating, double deviation, double volatility) {

		this.tradRating = rating;
		this.tradDeviation = deviation;
		this.volatility = volatility;
		calcRating();
		calcDeviation();
	}

	/**
	 * Only ratings and volatility are taken over; the copy starts with empty game queues of its
	 * own.
	 */
	public Glicko2(Glicko2 copy) {

		tradRating = copy.tradRating;
		tradDeviation = copy.tradDeviation;
		volatility = copy.volatility;
		calcRating();
		calcDeviation();
	}

	public static double getDvolatility() {
		return dvolatility;
	}

	public static void setDvolatility(double dvolatility) {
		Glicko2.dvolatility = dvolatility;
	}

	/**
	 * Expected score against one opponent, a logistic curve weighted by g; equal ratings give
	 * exp(0) = 1 and so 0.5.
	 */
	double E(double rating, double otherrating, double otherdeviation) {
		return 1 / (1 + exp(-g(otherdeviation) * (rating - otherrating)));
	}

	void addDraw(Glicko2 opponent) {
		addResult(opponent, 2, 1);
	}

	void addLoss(Glicko2 opponent) {
		addResult(opponent, 0, 1);
	}

	/**
	 * Any score other than 1 or 0 counts as a draw of 0.5, which addDraw relies on by passing 2.
	 */
	void addResult(Glicko2 opponent, int score, double scale) {
		opponents.addElement(opponent);
		if (score == 1) {
			results.addElement(1.0);
		} else if (score == 0) {
			results.addElement(0.0);
		} else {
			results.addElement(0.5);
		}
		scales.addElement(new Double(scale));
	}

	void addWin(Glicko2 opponent) {
		addResult(opponent, 1, 1);
	}

	public void calcDeviation() {
		deviation = tradDeviation / 173.7178;
	}

	public void calcRating() {
		rating = (tradRating - 1500) / 173.7178;
	}

	public void calcTradDeviation() {
		tradDeviation = deviation * 173.7178;
	}

	public void calcTradRating() {
		tradRating = (rating * 173.7178) + 1500;
	}

	void clearResults() {
		opponents.removeAllElements();
		results.removeAllElements();
		scales.removeAllElements();
	}

	@Override
	public int compareTo(Glicko2 other) {
		return rating < other.rating ? -1 : (rating > other.rating ? 1 : 0);
	}

	/**
	 * Function whose root, in volx = ln(volatility²), gives the new volatility; the last term
	 * pulls the root towards the old value avol, the more strongly the smaller dvolatility is.
	 */
	double f(double volx, double delta, double variance, double avol) {
		return (exp(volx) * (delta * delta - deviation * deviation - variance - exp(volx)))
				/ (2 * (deviation * deviation + variance + exp(volx)) * (deviation * deviation + variance + exp(volx)))
				- ((volx - avol) / (dvolatility * dvolatility));
	}

	/**
	 * Shrinks the weight of an uncertain opponent: deviation 0 gives 1, deviation 2.015 gives 1 /
	 * sqrt(1 + 3·4.06/9.87) ≈ 0.67.
	 */
	double g(double otherdeviation) {
		return 1 / sqrt(1 + 3 * otherdeviation * otherdeviation / (PI * PI));
	}

	public double getDeviation() {
		return deviation;
	}

	public Vector<Glicko2> getOpponents() {
		return opponents;
	}

	public double getRating() {
		return rating;
	}

	public Vector<Double> getResults() {
		return results;
	}

	public double getTradDeviation() {
		return tradDeviation;
	}

	public double getTradRating() {
		return tradRating;
	}

	public double getVolatility() {
		return volatility;
	}

	/**
	 * Setters change one scale only; without the matching calc method afterwards the two scales
	 * disagree.
	 */
	public void setDeviation(double deviation) {
		this.deviation = deviation;
	}

	public void setOpponents(Vector<Glicko2> opponents) {
		this.opponents = opponents;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public void setResults(Vector<Double> results) {
		this.results = results;
	}

	public void setTradDeviation(double tradDeviation) {
		this.tradDeviation = tradDeviation;
	}

	public void setTradRating(double tradRating) {
		this.tradRating = tradRating;
	}

	public void setVolatility(double volatility) {
		this.volatility = volatility;
	}

	/**
	 * With no games, only the deviation grows, by the current volatility; rating and volatility
	 * keep their values. In both branches the changes are on the traditional scale.
	 */
	double[] updateValues() { // Returns the changes of trad rating, trad deviation and volatility
		// Each slot starts at minus the old value and gets the new one added, so it ends as the
		// change; trad rating 1500 becoming 1520 gives 20.
		double[] ret = new double[3];
		if (opponents.size() == 0) {
			ret[1] = -getTradDeviation();
			deviation = sqrt((deviation * deviation + volatility * volatility));
			calcTradDeviation();
			ret[1] += getTradDeviation();
		} else {
			ret[0] = -getTradRating();
			ret[1] = -getTradDeviation();
			ret[2] = -getVolatility();
			// Sum of g² · E · (1 - E) over all games, inverted below into the rating variance
			// these games alone imply.
			double variance = 0; // Glicko-2-Variance
			for (int i = 0; i < opponents.size(); i++) {

				double deviationfactor = g(opponents.elementAt(i).deviation);
				double expscore = E(rating, opponents.elementAt(i).rating, opponents.elementAt(i).deviation);
				variance += (deviationfactor * deviationfactor * expscore * (1 - expscore));
			}
			variance = 1 / variance;

			double delta = 0;
			for (int i = 0; i < opponents.size(); i++) {
				double deviationfactor = g(opponents.elementAt(i).deviation);
				delta += (results.elementAt(i) - E(rating, opponents.elementAt(i).rating,
						opponents.elementAt(i).deviation)) * deviationfactor;
			}
			delta = delta * variance;
			// searching for the root of f via the Illinois method
			double avol = log(volatility * volatility);
			double ldown;
			double lup = log(volatility * volatility);
			// lup starts at the old log volatility. If delta² exceeds deviation² + variance, ldown
			// is ln(delta² - deviation² - variance); otherwise ldown steps down from avol by
			// |dvolatility| until f is no longer negative.
			if (delta * delta > deviation * deviation + variance) {
				ldown = log(delta * delta - deviation * deviation - variance);
			} else {
				int k = 1;
				while (f(avol - (k * sqrt(dvolatility * dvolatility)), delta, variance,
						avol) < 0) {
					k++;
				}
				ldown = avol - (k * sqrt(dvolatility * dvolatility)); // ~bracketing
			}
			double fdown = f(ldown, delta, variance, avol);
			double fup = f(lup, delta, variance, avol);
			// Each step puts lcurrent where the line through both bracket points crosses zero. If
			// f changes sign between lcurrent and ldown, the old ldown becomes lup; otherwise fup
			// is halved so a bound that stays put still moves the next estimate. The loop ends
			// when the ends lie within 1e-7.
			while (abs(ldown - lup) > 0.0000001) {
				double lcurrent = lup // regula falsi
						+ ((lup - ldown) * fup / (fdown - fup));
				double fcurrent = f(lcurrent, delta, variance, avol);
				if (fcurrent * fdown < 0) {
					lup = ldown; // recycling l and f
					fup = fdown;
				} else {
					fup /= 2;
				} // ~Illinois method
				ldown = lcurrent;
				fdown = fcurrent;
			}
			// lup holds ln(volatility²), so exp of its half is the volatility itself.
			double newvolatility = exp(lup / 2);

			double helpdeviation = sqrt(deviation * deviation + newvolatility * newvolatility);
			double newdeviation = 1 / sqrt(1 / (helpdeviation * helpdeviation) + 1 / variance);
			double newrating = 0;
			for (int i = 0; i < opponents.size(); i++) {
				double deviationfactor = g(opponents.elementAt(i).deviation);
				newrating += (deviationfactor * (results.elementAt(i) - E(rating,
						opponents.elementAt(i).rating, opponents.elementAt(i).deviation)));
			}
			// The rating moves by newdeviation² times the weighted surprises; all E values above
			// use the old rating, which is why rating is overwritten only now.
			newrating = newrating * newdeviation * newdeviation + rating;
			deviation = newdeviation;
			rating = newrating;

			calcTradRating();
			calcTradDeviation();
			ret[0] += getTradRating();
			ret[1] += getTradDeviation();
			ret[2] += newvolatility;
			volatility = newvolatility;

			// Without clearing, the same games would count again in the next period.
			clearResults(); // results must be cleared before the next update
		}
		return ret;
	}
}
