/*
 * Marker type for a move; the engine dispatches on instanceof.
 */
package moteur;

public interface Coup {
}
