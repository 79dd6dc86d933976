/*
 * Move that flips the top draw card; one shared instance.
 */
package moteur;

public class Retourner implements Coup {
	static final Retourner RETOURNER = new Retourner();
}
