package moteur;

public interface Joueur {
	/**
	 * Should return one of the offered moves. Prendre, Triplette and Gala moves are checked
	 * again against the table and the hand.
	 */
	public Coup prochainCoup(Coup[] coups);	
}
