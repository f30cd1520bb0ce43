package unnamed;

/**
 * Thrown when JSON text cannot be read or a requested member is absent.
 */
public final class JsonException extends Exception {
	/**
	 * Messages from JsonReader.error end with the character position.
	 */
	public JsonException(String message) {
		super(message);
	}
}
