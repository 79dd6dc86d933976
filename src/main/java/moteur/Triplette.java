/*
 * Move naming three hand cards; getCartes builds a new array each call.
 */
package moteur;

public class Triplette implements Coup {
	private Carte c1, c2, c3;
	
	Triplette(Carte c1, Carte c2, Carte c3) {
		this.c1 = c1;
		this.c2 = c2;
		this.c3 = c3;
	}
	
	public Carte[] getCartes() {
		return new Carte[] {c1, c2, c3};
	}
}
