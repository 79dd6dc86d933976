package moteur;

public interface Joueur {
	/**
	 * Should return one of the offered moves. Prendre and Triplette moves are checked again
	 * against the table and the hand.
	 */
	public Coup prochainCoup(Coup[] coups);	
}
