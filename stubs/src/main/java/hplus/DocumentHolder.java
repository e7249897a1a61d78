/*
 * Stand-in for the host program's hplus.DocumentHolder, which can't be had here: a retrieved
 * document's length, content stream, nature and MIME type.
 */
package hplus;

import java.io.InputStream;

public class DocumentHolder {
	private long length;
	private InputStream is;
	private int nature;
	private String mime;

	public DocumentHolder(long length, InputStream is, int nature, String mime) {
		this.length = length;
		this.is = is;
		this.nature = nature;
		this.mime = mime;
	}

	public long getLength() {
		return length;
	}

	public InputStream getInputStream() {
		return is;
	}

	public int getNature() {
		return nature;
	}

	public String getMime() {
		return mime;
	}
}
