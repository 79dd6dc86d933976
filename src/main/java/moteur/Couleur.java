/*
 * Card colours; a game uses the first nbCouleurs, in declaration order.
 */
package moteur;

public enum Couleur {
	ROUGE,
	ORANGE,
	JAUNE,
	VERT,
	BLEU_CIEL,
	BLEU_NUIT,
	GRIS,
	BLANC,
	VIOLET,
	MARRON;
}
