/*
 * Runs the card game. The constructor builds and shuffles a deck of nbCouleurs × (valeurMax+1)
 * cards and players are added. demarrer then loops: it shows the state through IHM, asks the
 * current player for one of the offered moves and applies it with jouerCoup. The draw pile, table,
 * discard and turn index are shared across these methods. The game ends when the pile is empty or
 * when an offered Gala is chosen, and then each player's score is printed.
 */
package moteur;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class SauveQuiPuce {
	private int VALEUR_MAX;
	private int NB_COULEURS;	
	int POINTS_GALA;
	private static boolean DEBUG = false;
	private static final Random RAND = new Random();
	private IHM ihm = null;
	
	private ArrayList<JoueurAbstrait> joueurs = new ArrayList<JoueurAbstrait>();
	/**
	 * Stays -1 until demarrer runs; addJoueur uses it to detect a running game.
	 */
	private int joueurCourant = -1;
	private LinkedList<Carte> pioche = new LinkedList<Carte>();
	private ArrayList<Carte> table = new ArrayList<Carte>();
	/**
	 * Holds a card flipped by the latest move that was thrown away because its colour was already
	 * on the table. It is reset to null at each move.
	 */
	private Carte defausse = null;
	
	public SauveQuiPuce(IHM i, int valeurMax, int nbCouleurs) {
		// Invalid settings stop the JVM instead of throwing.
		if (valeurMax<=0) {
			System.err.println("La valeur maximum doit être strictement positive");
			System.exit(1);
		} else
			VALEUR_MAX = valeurMax;
		Couleur[] couls = Couleur.values();
		if (nbCouleurs<1 || nbCouleurs>couls.length) {
			System.err.println("Le nombre de couleurs doit être compris entre 1 et "+couls.length);
			System.exit(1);
		} else
			NB_COULEURS = nbCouleurs;
		// Worth 1.5 × valeurMax, truncated; valeurMax 7 gives 10.
		POINTS_GALA = (int)(1.5*VALEUR_MAX);
		ihm = i;
		for (int c=0 ; c<NB_COULEURS ; c++)
			for (int v=0 ; v<=VALEUR_MAX ; v++)
				pioche.add(new Carte(v, couls[c]));
		// Each of the 100000 shuffle steps removes a card at a random index, then reinserts it at
		// an index from 0 to taille-2. valeurMax > 0 keeps taille at least 2, so nextInt(taille-1)
		// gets a positive bound.
		int taille = NB_COULEURS * (VALEUR_MAX+1);
		// mélange de la pioche par déplacements aléatoires
		for (int n=0 ; n<100000 ; n++)
			pioche.add(RAND.nextInt(taille-1), pioche.remove(RAND.nextInt(taille)));
	}
	public int nbJoueurs() { return joueurs.size(); }
	
	public int getValeurMax() { return VALEUR_MAX; }
	public int getNbCouleurs() { return NB_COULEURS; }
	public Coup getDernierCoup(int joueur) {
		return joueurs.get(joueur).getDernierCoup();
	}
	public Carte getDerniereDefausse() {
		return defausse;
	}
	/**
	 * Builds a new array on each call, so callers get a snapshot of the table.
	 */
	public Carte[] getCartesRetournees() {
		return table.toArray(new Carte[table.size()]);
	}
	
	public void addJoueur(Joueur j) {
		if (joueurCourant>-1) {
			System.err.println("Impossible d'ajouter un joueur en cours de partie !");
			System.exit(1);
		}
		joueurs.add(new JoueurAbstrait(j, this));
	}
	
	public void commencerPartie() {
		demarrer();
	}
	
	public int taillePioche() {
		return pioche.size();
	}
	
	private void demarrer() {
		// Player 0 moves first. The pile is checked only before each move.
		joueurCourant = 0;
		Coup c = null;
		while (!pioche.isEmpty()) {
			ihm.afficherJeu(this);
			JoueurAbstrait joueur  = joueurs.get(joueurCourant);
			// The possible moves are rebuilt here and again on the next line from the current hand
			// and table.
			c = joueur.getJoueur().prochainCoup(joueur.getCoupsPossibles());
			// A Gala ends the game only when it is actually offered. Otherwise jouerCoup handles
			// it as a lost turn.
			if (c instanceof Gala && Arrays.asList(joueur.getCoupsPossibles()).contains(Gala.GALA))
				break;
			jouerCoup(c, joueur);
			if (DEBUG)
				System.out.println();
		}
		System.out.println();
		System.out.println("** FIN DE LA PARTIE **");
		for (int i=0 ; i<joueurs.size() ; i++) {
			System.out.print("Score du joueur n°" + i + " (" + joueurs.get(i).getJoueur().getClass().getName() + "): ");
			// Only Retourner empties the pile, so c is a Gala here only after the break. The bonus
			// then goes to the player who chose it.
			System.out.println(joueurs.get(i).getScoreFinal(i==joueurCourant && c instanceof Gala));
			for (Carte carte : joueurs.get(i).getMain())
				System.out.print(carte + " - "); 
			System.out.println("et " + joueurs.get(i).getNbTriplette() + " triplettes");
		}
	}
	
	/**
	 * finTour decides whether play passes on. A Prendre or a Gala always ends the turn, while a
	 * Retourner without a colour clash or an accepted Triplette lets the same player move again.
	 */
	private void jouerCoup(Coup c, JoueurAbstrait joueur) {
		defausse = null;
		joueur.setDernierCoup(c);
		if (DEBUG)
			System.out.print("Joueur n°" + joueurCourant + " ");	
		boolean finTour = false;
		if (c instanceof Retourner) {
			Carte carte = pioche.pop();
			if (DEBUG)
				System.out.println("retourne une nouvelle carte : " + carte);
			// The flipped card is discarded if its colour is already on the table. For example,
			// with a ROUGE showing, any ROUGE card is lost along with the turn.
			for (Carte d : table) {
				if (d.getCouleur() == carte.getCouleur()) {
					finTour = true;
					break;
				}
			}
			if (!finTour)
				table.add(carte);
			else {
				defausse = carte;
				if (DEBUG)
					System.out.println("... et perd son tour!");
			}
		}
		if (c instanceof Prendre) {
			Carte carte = ((Prendre)c).getCarte();
			if (DEBUG)
				System.out.println("prend le " + carte);
			// contains and remove use Carte.equals, so a card equal to one on the table matches
			// it.
			if (!table.contains(carte))
				System.out.println("** TRICHEUR ! La carte " + carte + " n'est pas visible dans la rangée. Vous perdez votre tour !");
			else {
				joueur.getMain().add(carte);
				table.remove(carte);				
			}
			finTour = true;
		}
		if (c instanceof Triplette) {
			Carte[] t = ((Triplette)c).getCartes();
			if (DEBUG) {
				System.out.print("annonce la triplette : ");
				for (Carte carte : t)
					System.out.print(carte + " ");
				System.out.println();
			}
			ArrayList<Carte> main = joueur.getMain();
			
			// If any card is missing from the hand, the turn ends and nothing is removed. Cards
			// leave the hand only when all three are present.
			for (Carte carte : t) {
				if (!main.contains(carte)) {
					System.out.println("** TRICHEUR ! La carte " + carte + " n'est pas visible dans la rangée. Vous perdez votre tour !");
					finTour = true;
					break;
				}
			}
			if (!finTour) {
				joueur.addTriplette();
				for (Carte carte : t)
					main.remove(carte);
			}
		}
		// A Gala that is not offered, because the hand lacks a colour in play, ends the turn.
		if (c instanceof Gala) {
			System.out.println("** TRICHEUR ! Il vous manque une couleur pour annoncer Gala. Vous perdez votre tour !");
			finTour = true;
		}
		// Wraps back to player 0 after the last player.
		if (finTour) {
			joueurCourant++;
			if (joueurCourant == joueurs.size())
				joueurCourant = 0;
		}
	}
	
	/**
	 * Loads a player by reflection through a public constructor taking (SauveQuiPuce, Integer).
	 * Failures are printed and that player is skipped.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	private void addJoueurFromClassName(String className) {
		if (className != null) {
			try {
				Class[]       params = new Class[2];
				Constructor   con;
				params[0] = Class.forName("moteur.SauveQuiPuce");
				params[1] = Class.forName("java.lang.Integer");
				con = Class.forName(className).getConstructor(params);
				Object [] args = new Object[2];
				args[0] = this;
				// nbJoueurs() before the add equals the index the new player will take.
				args[1] = new Integer(nbJoueurs());
				Object j = con.newInstance(args);
				if (j !=null && j instanceof Joueur)
					joueurs.add(new JoueurAbstrait((Joueur)j, this));
				else
					System.err.println("La classe " + className + " n'est pas de type Joueur.");
			} catch(NoSuchMethodException ex) {
				System.err.println("La classe " + className + " n'a pas de constructeur (Moteur,Integer)");		
			} catch(Exception ex) {
				System.err.println("Erreur de chargement de la classe");
				ex.printStackTrace();
			}
		}
	}	

	/**
	 * Usage: valeurMax nbCouleurs, then the class names of one or more players.
	 */
	public static void main(String[] args) {
		// With fewer than three arguments there is no player class to load.
		if (args.length<3) {
			System.err.println("Usage : java moteur.SauveQuiPuce valeurMax nbCouleurs Joueur [Joueur ...]");
			System.exit(1);
		}
		// Console display: draw-pile size, table, then the discard when there is one.
		SauveQuiPuce partie = new SauveQuiPuce(new IHM() {
			public void afficherJeu(final SauveQuiPuce jeu) {
				System.out.print("Pioche : " + jeu.taillePioche() + " cartes - Rangée : " + Arrays.toString(jeu.getCartesRetournees()));
				if (jeu.getDerniereDefausse() != null)
					System.out.print(" - Défausse : " + jeu.getDerniereDefausse());
				System.out.println();
			}
		}, Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		// Classes that fail to load are skipped, so the player count is checked afterwards.
		for (int i=2 ; i<args.length ; i++)
			partie.addJoueurFromClassName(args[i]);
		if (partie.nbJoueurs()==0) {
			System.err.println("Aucun joueur n'a pu être chargé");
			System.exit(1);
		}
		partie.commencerPartie();
	}
}
