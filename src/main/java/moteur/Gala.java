package moteur;

public class Gala implements Coup {
	/**
	 * Single shared instance. Choosing it when it is offered ends the game.
	 */
	static final Gala GALA = new Gala();
}
