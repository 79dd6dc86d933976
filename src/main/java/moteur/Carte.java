/*
 * Holds a card's value and colour and matches cards on both. List lookups such as contains and
 * remove rely on this.
 */
package moteur;

public class Carte {
	private int val;
	private Couleur coul;
	
	public Carte(int v, Couleur c) {
		val = v;
		coul = c;
	}
	
	public int getValeur() {
		return val;
	}
	
	public Couleur getCouleur() {
		return coul;
	}
	
	/**
	 * Two separate Carte objects with equal fields count as equal.
	 */
	public boolean equals(Object o) {
		if (o instanceof Carte) {
			Carte c = (Carte)o;
			if (c.val==val && c.coul==coul)
				return true;
			else
				return false;
		} else
			return false;
	}
	
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(val);
		b.append(' ');
		b.append(coul);
		return b.toString();
	}
}
