/*
 * Move that takes the given card from the face-up row.
 */
package moteur;

public class Prendre implements Coup {
	private Carte carte;
	
	Prendre(Carte c) {
		carte = c;
	}
	
	public Carte getCarte() {
		return carte;
	}
}
