// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class Icon {

	final String mimeType;
	final int width;
	final int height;
	final int depth;
	final URI uri;
	final byte[] data;

	// reads the icon's bytes from the stream and closes it
	public Icon(String mimeType, int width, int height, int depth, URI uri, InputStream is) throws IOException {
		this.mimeType = mimeType;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.uri = uri;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		this.data = bytes.toByteArray();
	}
}
