package unnamed;

/**
 * Reads JSON text one character at a time. peek returns the next character that is not blank
 * and moves past it; advance steps back one character, so the caller can hand it on.
 */
public final class JsonReader {
	private final String text;
	/**
	 * After peek reads past the end, this can be one more than the text's length.
	 */
	private int position;

	public JsonReader(String text) {
		this.text = text;
	}

	public final char peek() {
		while (position < text.length() && text.charAt(position) <= ' ') {
			position++;
		}
		// The end of the text reads as 0, which no caller accepts.
		if (position >= text.length()) {
			// Moving one past the end keeps advance's single step back correct, even at the end.
			position++;
			return 0;
		}
		return text.charAt(position++);
	}

	public final void advance() {
		// Only valid right after peek. It undoes peek's one-character move.
		position--;
	}

	public final Object readValue() throws JsonException {
		char c = peek();
		switch (c) {
		case '"':
			return readString();
		case '[':
			// Stepping back lets the nested reader's own peek see the '[' or '{'.
			advance();
			return new JsonArray(this);
		case '{':
			advance();
			return new JsonParser(this);
		default:
			// Stepping back makes the token loop start at the token's first character.
			advance();
		}
		// A bare token ends at a blank or a separator: true, false, null or a number.
		final StringBuffer token = new StringBuffer();
		while (position < text.length() && text.charAt(position) > ' '
				&& ",:]};".indexOf(text.charAt(position)) < 0) {
			token.append(text.charAt(position++));
		}
		final String word = token.toString();
		if (word.equals("true")) {
			return Boolean.TRUE;
		} else if (word.equals("false")) {
			return Boolean.FALSE;
		} else if (word.equals("null")) {
			return null;
		}
		try {
			// A '.', 'e' or 'E' gives a Double, e.g. "1e3" -> 1000.0. Anything else gives a Long,
			// e.g. "42".
			if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) {
				return Double.valueOf(word);
			}
			return new Long(Long.parseLong(word));
		} catch (NumberFormatException e) {
			// An empty token also ends up here, e.g. a ',' where a value belongs.
			throw error("Unexpected value '" + word + "'");
		}
	}

	private String readString() throws JsonException {
		final StringBuffer sb = new StringBuffer();
		for (;;) {
			if (position >= text.length()) {
				throw error("Unterminated string");
			}
			char c = text.charAt(position++);
			if (c == '"') {
				return sb.toString();
			} else if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (position >= text.length()) {
				throw error("Unterminated string");
			}
			c = text.charAt(position++);
			switch (c) {
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				try {
					sb.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
				} catch (Exception e) {
					throw error("Bad unicode escape");
				}
				// position moves past the digits only after they parse.
				position += 4;
				break;
			default:
				// \" \\ \/ and any other escaped character stand for themselves.
				sb.append(c);
			}
		}
	}

	public final JsonException error(String message) {
		return new JsonException(message + " at character " + position);
	}
}
