package unnamed;

import java.util.Vector;

/**
 * A parsed JSON object: its member names and values, in the order they were read.
 */
public final class JsonParser {
	private Vector names = new Vector();
	private Vector values = new Vector();

	public JsonParser(String json) throws JsonException {
		this(new JsonReader(json));
	}

	JsonParser(JsonReader reader) throws JsonException {
		if (reader.peek() != '{') {
			throw reader.error("Expected a '{'");
		}
		if (reader.peek() == '}') {
			return;
		}
		reader.advance();
		for (;;) {
			final Object name = reader.readValue();
			if (!(name instanceof String)) {
				throw reader.error("Expected a member name");
			}
			if (reader.peek() != ':') {
				throw reader.error("Expected a ':'");
			}
			names.addElement(name);
			values.addElement(reader.readValue());
			switch (reader.peek()) {
			case ',':
				break;
			case '}':
				return;
			default:
				throw reader.error("Expected a ',' or '}'");
			}
		}
	}

	/**
	 * Returns the member's value as text: a string as it is, any other value as JSON.
	 */
	public final String getString(String path) throws JsonException {
		final int index = names.indexOf(path);
		if (index < 0) {
			throw new JsonException("No member '" + path + "'");
		}
		final Object value = values.elementAt(index);
		if (value instanceof String) {
			return (String) value;
		}
		return toJson(value);
	}

	public static String toJson(Object value) throws JsonException {
		if (value == null) {
			return "null";
		} else if (value instanceof String) {
			final String s = (String) value;
			final StringBuffer sb = new StringBuffer("\"");
			for (int i = 0; i < s.length(); i++) {
				final char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c == '\n') {
					sb.append("\\n");
				} else if (c == '\r') {
					sb.append("\\r");
				} else if (c == '\t') {
					sb.append("\\t");
				} else if (c < ' ') {
					final String hex = Integer.toHexString(c);
					sb.append("\\u0000".substring(0, 6 - hex.length())).append(hex);
				} else {
					sb.append(c);
				}
			}
			return sb.append('"').toString();
		} else if (value instanceof Boolean || value instanceof Long || value instanceof Double
				|| value instanceof Integer || value instanceof JsonArray || value instanceof JsonParser) {
			return value.toString();
		}
		throw new JsonException("Not a JSON value: " + value);
	}

	public final String toString() {
		final StringBuffer sb = new StringBuffer("{");
		try {
			for (int i = 0; i < names.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(toJson(names.elementAt(i))).append(':').append(toJson(values.elementAt(i)));
			}
		} catch (final JsonException e) {
			return null;
		}
		return sb.append('}').toString();
	}
}
