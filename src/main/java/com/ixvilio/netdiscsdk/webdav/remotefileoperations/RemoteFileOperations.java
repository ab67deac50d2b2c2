/*
 * Generic contract for get and put transfers from an A to a B, writing a string to an A, streaming
 * from an A and deleting a list of As, with BUF_SIZE set to 64 KiB.
 */
package com.ixvilio.netdiscsdk.webdav.remotefileoperations;

import java.io.InputStream;
import java.util.List;

public interface RemoteFileOperations<A, B> {
	static final int BUF_SIZE = 64 * 1024;

	public boolean    get(A source, B destination);
	public boolean    put(A source, B destination);
	public boolean    write(A destination, String content);
	public InputStream getStream(A source);
	public void       delete(List<A> source);
}
