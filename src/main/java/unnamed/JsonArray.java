/*
 * Builds a list of values from a JSON reader positioned at an array and writes the list back out
 * as JSON text, converting each element with the parser's toJson.
 */
package unnamed;

import java.util.Vector;

public final class JsonArray {
	private Vector elements = new Vector();

	public JsonArray() {
	}

	/**
	 * Returns with no elements if ']' comes first; a ',' where a value is expected adds a null
	 * element, and either ',' or ';' may separate values.
	 */
	public JsonArray(JsonReader reader) throws JsonException {
		this();

		reader.peek();
		if (reader.peek() == ']') {
			return;
		} else {
			reader.advance();
		}
		for (;;) {
			if (reader.peek() == ',') {
				reader.advance();
				elements.addElement(null);
			} else {
				reader.advance();
				elements.addElement(reader.readValue());
			}
			switch (reader.peek()) {
			case ';':
			case ',':
				if (reader.peek() == ']') {
					return;
				}
				reader.advance();
				break;
			case ']':
				return;
			default:
				throw reader.error("Expected a ',' or ']'");

			}
		}
	}

	private String join(final String separator) throws JsonException {
		final int size = elements.size();

		final StringBuffer result = new StringBuffer();
		for (int i = 0; i < size; ++i) {
			if (i > 0) {
				result.append(separator);
			}
			result.append(JsonParser.toJson(elements.elementAt(i)));
		}

		return result.toString();
	}

	public final String toString() {
		try {
			// Gives null if any element fails to convert.
			return '[' + join(",") + ']';
		} catch (final Exception e) {
			return null;
		}
	}
}
