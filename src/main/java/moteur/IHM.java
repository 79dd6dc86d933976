/*
 * Display callback, called by the game before each move is requested.
 */
package moteur;

public interface IHM {
	public void afficherJeu(final SauveQuiPuce jeu);
}
