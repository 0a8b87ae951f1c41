/*
 * Stand-in backend for the app (test source; not the real service): a minimal multipart/form-data
 * reader for the form upload (/upload).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Multipart {

	static final class Part {
		String name, filename, type;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8).trim();
		}
	}

	private Multipart() {
	}

	/** The parts by field name. */
	static Map<String, Part> parse(byte[] body, String contentType) {
		Map<String, Part> parts = new HashMap<String, Part>();
		int b = contentType.indexOf("boundary=");
		if (b < 0)
			return parts;
		String boundary = contentType.substring(b + 9).trim();
		if (boundary.startsWith("\""))
			boundary = boundary.substring(1, boundary.indexOf('"', 1));
		int semicolon = boundary.indexOf(';');
		if (semicolon > 0)
			boundary = boundary.substring(0, semicolon);
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start = skipLine(body, start);
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int next = indexOf(body, delimiter, dataStart);
			if (next < 0)
				break;
			int dataEnd = next;
			if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n')
				dataEnd -= 2;
			Part p = new Part();
			p.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase(java.util.Locale.US);
				if (lower.startsWith("content-disposition:")) {
					p.name = attribute(line, "name");
					p.filename = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					p.type = line.substring(13).trim();
				}
			}
			if (p.name != null)
				parts.put(p.name, p);
			pos = next;
		}
		return parts;
	}

	private static String attribute(String line, String name) {
		int i = line.indexOf(" " + name + "=\"");
		if (i < 0)
			i = line.indexOf(";" + name + "=\"");
		if (i < 0)
			return null;
		int s = i + name.length() + 3;
		int e = line.indexOf('"', s);
		return e < 0 ? null : line.substring(s, e);
	}

	private static int skipLine(byte[] b, int i) {
		while (i < b.length && b[i] != '\n')
			i++;
		return i + 1;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
