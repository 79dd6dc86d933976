/*
 * Wraps a player with the engine's state for it: hand, triplet count and last move. The game
 * builds the offered moves from getCoupsPossibles and computes the end score with getScoreFinal.
 */
package moteur;

import java.util.ArrayList;

class JoueurAbstrait {
	private Joueur monJoueur;
	private SauveQuiPuce jeu;
	private Coup dernierCoup = null;
	private ArrayList<Carte> main = new ArrayList<Carte>();
	private int nbTriplette = 0;
	
	JoueurAbstrait(Joueur j, SauveQuiPuce m) {
		monJoueur   = j;
		jeu         = m;
	}
	
	Joueur getJoueur() { return monJoueur; }
	Coup getDernierCoup() {
		return dernierCoup;
	}
	
	void setDernierCoup(Coup dernierCoup) {
		this.dernierCoup = dernierCoup;
	}

	void addTriplette() {
		nbTriplette++;
	}
	
	int getNbTriplette() {
		return nbTriplette;
	}
	
	/**
	 * Returns the live list, so jouerCoup adds and removes cards through it.
	 */
	ArrayList<Carte> getMain() {
		return main;
	}

	Coup[] getCoupsPossibles() {
		ArrayList<Coup> possibles = new ArrayList<Coup>();
		possibles.add(Retourner.RETOURNER);
		for (Carte c : jeu.getCartesRetournees())
			possibles.add(new Prendre(c));
		// Values run from 0 to valeurMax inclusive, like the deck. Every 3-card combination of one
		// value is offered, so four 5s give four Triplettes.
		for (int v = 0 ; v <= jeu.getValeurMax() ; v++) {
			ArrayList<Carte> eligible = new ArrayList<Carte>();
			for (Carte c : main) {
				if (c.getValeur() == v)
					eligible.add(c);
			}
			int l = eligible.size();
			if (l>=3) {
				for (int i=0 ; i<l ; i++)
					for (int j=i+1 ; j<l ; j++)
						for (int k=j+1 ; k<l ; k++)
							possibles.add(new Triplette(eligible.get(i), eligible.get(j), eligible.get(k)));
			}
		}
		// Gala is offered only when the hand holds at least one card of each colour in play.
		Couleur[] couls = Couleur.values();
		boolean gala = true;
		for (int i=0 ; i<jeu.getNbCouleurs() ; i++) {
			boolean possede_couleur = false;
			for (Carte c : main) {
				if (c.getCouleur() == couls[i]) {
					possede_couleur = true;
					break;
				}
			}
			if (!possede_couleur) {
				gala = false;
				break;
			}
		}
		if (gala)
			possibles.add(Gala.GALA);
		return possibles.toArray(new Coup[possibles.size()]);
	}
	
	int getScoreFinal(boolean gala) {
		int score = 0;
		if (gala)
			score = jeu.POINTS_GALA;
		// Each triplet also earns POINTS_GALA. Then the highest card of each colour adds its
		// value; a colour that is absent, or whose best card is 0, adds nothing.
		score += nbTriplette * jeu.POINTS_GALA;
		Couleur[] couls = Couleur.values();
		for (int i=0 ; i<jeu.getNbCouleurs() ; i++) {
			int max = -1;
			for (Carte c : main) {
				if (c.getCouleur() == couls[i] && c.getValeur()>max)
					max = c.getValeur();
			}
			if (max>0)
				score+=max;
		}
		return score;
	}
}
