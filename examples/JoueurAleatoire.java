import java.util.Random;

import moteur.Coup;
import moteur.Joueur;
import moteur.SauveQuiPuce;

/**
 * Example player: plays one of the offered moves at random.
 */
public class JoueurAleatoire implements Joueur {
	private static final Random RAND = new Random();

	public JoueurAleatoire(SauveQuiPuce jeu, Integer numero) {
	}

	public Coup prochainCoup(Coup[] coups) {
		// Needs at least one offered move: nextInt throws on an empty array.
		return coups[RAND.nextInt(coups.length)];
	}
}
