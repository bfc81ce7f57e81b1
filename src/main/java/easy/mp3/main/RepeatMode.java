/*
 * Three repeat settings; App.repeatMode holds the current one and starts at OFF.
 */
package easy.mp3.main;

public enum RepeatMode {
	OFF, ONE, ALL
}
