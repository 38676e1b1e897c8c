package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

/**
 * A fair coin for simple random sampling: flip it, then read "Heads" or "Tails" from toString.
 */
public class Coin {

	private boolean heads = true;

	public Coin() {
		flip();
	}

	/**
	 * Heads and tails come up with the same chance.
	 */
	public void flip() {
		heads = Math.random() < 0.5;
	}

	public String toString() {
		if (heads)
			return "Heads";
		return "Tails";
	}
}
