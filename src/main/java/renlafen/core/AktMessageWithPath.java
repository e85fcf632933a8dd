/*
 * Plain holder pairing a message with a path string.
 */
package renlafen.core;

public class AktMessageWithPath {
	public String path;
	public AktMessageInterface message;
}
