/*
 * HTTP entity whose body is an SMB file, read afresh from the share on each request for content,
 * so the entity can be sent more than once. The length is looked up on the file at call time, and
 * writeTo copies the file in 8 KB chunks.
 */
package com.ixvilio.netdiscsdk.webdav.play.samba;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.Args;

public class SmbFileEntity extends AbstractHttpEntity {

    private SmbFile mFile;

    public SmbFileEntity(final SmbFile smbFile, final ContentType contentType) {
        this.mFile = Args.notNull(smbFile, "SmbFile");
        // contentType must not be null; its string form becomes the Content-Type value.
        this.setContentType(contentType.toString());
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // If the length lookup fails, -1 is reported and the length is treated as unknown.
        long length = -1;
        try {
            length = this.mFile.length();
        } catch (SmbException ex) {
        }
        return length;
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        return this.mFile.getInputStream();
    }

    @Override
    public void writeTo(final OutputStream outputstream) throws IOException {
        Args.notNull(outputstream, "Output stream");
        // Each call opens a new input stream on the file, which is what lets isRepeatable return
        // true.
        final InputStream instream = this.mFile.getInputStream();
        try {
            final byte[] tmp = new byte[8192];
            int l;
            while ((l = instream.read(tmp)) != -1) {
                outputstream.write(tmp, 0, l);
            }
            outputstream.flush();
        } finally {
            // The input stream is closed even if a read or write fails, while the output stream is
            // left open for the caller.
            instream.close();
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

}
