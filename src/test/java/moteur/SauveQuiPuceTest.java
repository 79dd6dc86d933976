package moteur;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class SauveQuiPuceTest {
	/** What the IHM and the scripted players saw, in order. */
	static final StringBuilder LOG = new StringBuilder();
	/** A move that fails to end the game or the turn can make it run forever. */
	@Rule
	public Timeout limite = Timeout.seconds(10);
	/**
	 * Kept to restore the real streams after each test.
	 */
	private final PrintStream out = System.out, err = System.err;
	private final ByteArrayOutputStream sortie = new ByteArrayOutputStream(), erreurs = new ByteArrayOutputStream();

	/** Logs before each move: deck size, row size, and "d" when a card was just discarded. */
	static final IHM IHM_LOG = jeu -> LOG.append(" I" + jeu.taillePioche() + ":" + jeu.getCartesRetournees().length
			+ (jeu.getDerniereDefausse() != null ? "d" : ""));

	/**
	 * Plays its script, repeating its last move (R without a script). R: Retourner, P: the first
	 * offered Prendre, G: Gala, T: the first offered triplet, else P, else R. P!: take a card that
	 * is not in the row, T!: a triplet of its first taken card and two cards it doesn't hold, G!:
	 * a Gala of its own making.
	 */
	public static class Scripte implements Joueur {
		final SauveQuiPuce jeu;
		final int numero;
		final ArrayList<String> script = new ArrayList<String>();
		final ArrayList<Carte> prises = new ArrayList<Carte>();

		/**
		 * The public (SauveQuiPuce, Integer) constructor is the one the loader in main calls.
		 */
		public Scripte(SauveQuiPuce jeu, Integer numero) {
			this(jeu, numero, "");
		}

		Scripte(SauveQuiPuce jeu, int numero, String script) {
			this.jeu = jeu;
			this.numero = numero;
			if (!script.isEmpty())
				this.script.addAll(Arrays.asList(script.split(" ")));
		}

		public Coup prochainCoup(Coup[] coups) {
			// One Prendre is offered for each face-up card, and nothing else.
			ArrayList<String> offertes = new ArrayList<String>();
			for (Coup c : coups)
				if (c instanceof Prendre)
					offertes.add(((Prendre)c).getCarte().toString());
			assertEquals(Arrays.toString(jeu.getCartesRetournees()), offertes.toString());
			// The head of the script is removed only while others follow, so its last code repeats
			// forever; an empty script always turns over.
			String code = script.isEmpty() ? "R" : script.size() > 1 ? script.remove(0) : script.get(0);
			Coup c;
			if (code.equals("P!"))
				c = new Prendre(new Carte(0, Couleur.MARRON));
			else if (code.equals("G!"))
				c = new Gala();
			else if (code.equals("T!")) {
				// Throws unless an earlier P was played.
				Carte a = prises.get(0);
				c = new Triplette(a, new Carte(a.getValeur(), Couleur.MARRON), new Carte(a.getValeur(), Couleur.VIOLET));
			} else {
				c = premier(coups, code);
				if (c == null && code.equals("T"))
					c = premier(coups, premier(coups, "P") != null ? "P" : "R");
				if (c == null)
					fail("Coup " + code + " non proposé à " + numero + " : " + codes(coups));
			}
			// Only a Prendre asked for as P is kept, not P! nor a T that fell back to P, so T!
			// uses the first card taken that way.
			if (c instanceof Prendre && code.equals("P"))
				prises.add(((Prendre)c).getCarte());
			// Logs a space, the player's number, the move's letter, and "!" for a scripted cheat.
			LOG.append(" " + numero + codes(new Coup[] {c}) + (code.endsWith("!") ? "!" : ""));
			return c;
		}
	}

	/** Has the right constructor but is no Joueur. */
	public static class PasJoueur {
		public PasJoueur(SauveQuiPuce jeu, Integer numero) {
		}
	}

	static String codes(Coup[] coups) {
		StringBuilder b = new StringBuilder();
		for (Coup c : coups)
			b.append(c instanceof Retourner ? "R" : c instanceof Prendre ? "P" : c instanceof Triplette ? "T" : "G");
		return b.toString();
	}

	static int compter(String s, String regex) {
		int n = 0;
		// Counts non-overlapping matches.
		for (Matcher m = Pattern.compile(regex).matcher(s) ; m.find() ; n++)
			;
		return n;
	}

	static Coup premier(Coup[] coups, String code) {
		for (Coup c : coups)
			if (codes(new Coup[] {c}).equals(code))
				return c;
		return null;
	}

	@Before
	public void capturer() throws Exception {
		// LOG is static and shared by all tests, so it is emptied before each one.
		LOG.setLength(0);
		System.setOut(new PrintStream(sortie, true, "UTF-8"));
		System.setErr(new PrintStream(erreurs, true, "UTF-8"));
	}

	@After
	public void rendre() {
		System.setOut(out);
		System.setErr(err);
	}

	String sortie() throws Exception {
		return sortie.toString("UTF-8");
	}

	@Test
	public void laPiocheTientToutesLesCartesEtLaPartieFinitQuandElleEstVide() {
		final Set<String> vues = new HashSet<String>();
		IHM ihm = jeu -> {
			for (Carte c : jeu.getCartesRetournees())
				vues.add(c.toString());
			if (jeu.getDerniereDefausse() != null)
				vues.add(jeu.getDerniereDefausse().toString());
		};
		SauveQuiPuce jeu = new SauveQuiPuce(ihm, 4, 3);
		// Values 0 to 4 in 3 colours: 5 × 3 = 15 cards.
		assertEquals(15, jeu.taillePioche());
		jeu.addJoueur(new Scripte(jeu, 0, ""));
		jeu.commencerPartie();
		// The last card turned is seen here.
		ihm.afficherJeu(jeu);
		Set<String> attendues = new HashSet<String>();
		// The game uses only the first three colours of Couleur.
		for (Couleur c : Arrays.copyOf(Couleur.values(), 3))
			for (int v = 0 ; v <= 4 ; v++)
				attendues.add(v + " " + c);
		assertEquals(attendues, vues);
		assertEquals(0, jeu.taillePioche());
	}

	@Test
	public void coupsPossibles() {
		SauveQuiPuce jeu = new SauveQuiPuce(IHM_LOG, 5, 4);
		JoueurAbstrait j = new JoueurAbstrait(null, jeu);
		for (Couleur c : new Couleur[] {Couleur.ROUGE, Couleur.ORANGE, Couleur.JAUNE, Couleur.VERT})
			j.getMain().add(new Carte(5, c));
		j.getMain().add(new Carte(0, Couleur.ROUGE));
		j.getMain().add(new Carte(0, Couleur.ORANGE));
		Coup[] coups = j.getCoupsPossibles();
		// Retourner comes first, then the four triplets, then the Gala.
		assertEquals("RTTTTG", codes(coups));
		// Four cards of one value give the four triplets, each leaving out another card.
		Set<String> triplettes = new HashSet<String>();
		for (Coup c : coups)
			if (c instanceof Triplette) {
				Set<String> t = new TreeSet<String>();
				for (Carte carte : ((Triplette)c).getCartes())
					t.add(carte.toString());
				assertEquals(3, t.size());
				triplettes.add(t.toString());
			}
		assertEquals(4, triplettes.size());
		// Without a card of VERT, one of the four colours in play, there is no Gala.
		j.getMain().remove(new Carte(5, Couleur.VERT));
		assertEquals("RT", codes(j.getCoupsPossibles()));
	}

	@Test
	public void tourDeJeuTricheursEtGala() throws Exception {
		// A single colour: every card turned while the row holds one is discarded.
		SauveQuiPuce jeu = new SauveQuiPuce(IHM_LOG, 5, 1);
		Scripte j0 = new Scripte(jeu, 0, "R P! P T!");
		Scripte j1 = new Scripte(jeu, 1, "G! R R P G");
		jeu.addJoueur(j0);
		jeu.addJoueur(j1);
		jeu.commencerPartie();
		// j1 calls Gala with an empty hand: refused, it ends the turn and not the game.
		assertEquals(" I6:0 0R I5:1 0P! I5:1 1G! I5:1 0P I5:0 1R I4:1 1R I3:1d 0T! I3:1 1P I3:0 0T! I3:0 1G", LOG.toString());
		String s = sortie();
		// The four cheats are 0P!, 1G! and 0T! twice, the last code repeating.
		assertEquals(4, compter(s, "TRICHEUR"));
		int a = j0.prises.get(0).getValeur(), c = j1.prises.get(0).getValeur();
		assertTrue(s, s.contains("n°0 (moteur.SauveQuiPuceTest$Scripte): " + a + "\n" + j0.prises.get(0) + " - et 0 triplettes"));
		assertTrue(s, s.contains("n°1 (moteur.SauveQuiPuceTest$Scripte): " + (7 + c) + "\n" + j1.prises.get(0) + " - et 0 triplettes"));
	}

	@Test
	public void uneTripletteValideGardeLaMain() throws Exception {
		// j0 takes each card it turns over, and j1 only cheats: j0 ends with 8 of the 9 cards.
		SauveQuiPuce jeu = new SauveQuiPuce(IHM_LOG, 2, 3);
		jeu.addJoueur(new Scripte(jeu, 0, "T"));
		jeu.addJoueur(new Scripte(jeu, 1, "P!"));
		jeu.commencerPartie();
		// Each of j0's two valid triplets is followed by another move of j0.
		assertEquals(2, compter(LOG.toString(), " 0T I\\d+:\\d+ 0"));
		String s = sortie();
		// The triplets' cards left the hand: two cards stay.
		assertEquals(s, 1, compter(s, "\n\\d+ \\w+ - \\d+ \\w+ - et 2 triplettes\n"));
	}

	@Test
	public void scoreFinal() {
		SauveQuiPuce jeu = new SauveQuiPuce(IHM_LOG, 10, 3);
		JoueurAbstrait j = new JoueurAbstrait(null, jeu);
		j.getMain().addAll(Arrays.asList(new Carte(3, Couleur.ROUGE), new Carte(7, Couleur.ROUGE),
				new Carte(0, Couleur.ORANGE), new Carte(5, Couleur.JAUNE)));
		j.addTriplette();
		// 15 + 7 + 5: the 3 of ROUGE and the 0 add nothing; passing true adds another 15.
		assertEquals(15 + 7 + 5, j.getScoreFinal(false));
		assertEquals(15 + 15 + 7 + 5, j.getScoreFinal(true));
	}

	@Test
	public void mainJoueUnePartieAvecLesClassesNommees() throws Exception {
		String joueur = Scripte.class.getName();
		// The first two arguments size the deck as the constructor does: 4 × 2 = 8 cards.
		SauveQuiPuce.main(new String[] {"3", "2", joueur, joueur});
		String s = sortie();
		// Always turning over: one move, and one line, for each of the 8 cards.
		assertEquals(8, compter(s, "Pioche : "));
		assertTrue(s, s.startsWith("Pioche : 8 cartes - Rangée : []\n"));
		assertTrue(s, s.contains("Score du joueur n°0 (" + joueur + "): "));
		assertTrue(s, s.contains("Score du joueur n°1 (" + joueur + "): "));
	}

	@Test
	public void leChargeurSignaleLesClassesRefusees() throws Exception {
		String pasJoueur = PasJoueur.class.getName();
		// Refused classes are skipped, so the only accepted player gets number 0 and there is no
		// n°1.
		SauveQuiPuce.main(new String[] {"3", "2", "java.lang.String", pasJoueur, Scripte.class.getName()});
		String e = erreurs.toString("UTF-8");
		assertTrue(e, e.contains("La classe java.lang.String n'a pas de constructeur (Moteur,Integer)"));
		assertTrue(e, e.contains("La classe " + pasJoueur + " n'est pas de type Joueur."));
		String s = sortie();
		assertTrue(s, s.contains("Score du joueur n°0 (" + Scripte.class.getName() + "): "));
		assertFalse(s, s.contains("n°1"));
	}
}
