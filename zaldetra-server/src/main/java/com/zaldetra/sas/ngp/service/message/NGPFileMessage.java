/*
 * Carries one file's contents and name in a message, capped at 102400 bytes. Content arrives
 * either by reading a file from disk with setFile or by copying a caller's array with
 * setFileBytes, and replyTo makes a reply of a given type addressed back to the request.
 */
package com.zaldetra.sas.ngp.service.message;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NGPFileMessage extends NGPMessage
{
    private static final long serialVersionUID = 0x0000000000000001L;
    /**
     * A length of exactly 102400 passes; 102401 throws IllegalArgumentException.
     */
    private static final int MAX_LENGTH = 100 * 1024;

    protected byte[] mFileBytes;
    protected String mFileName;

    public static NGPFileMessage replyTo(NGPMessage aRequest, String aType)
    {
        NGPFileMessage reply = new NGPFileMessage();
        addressReply(aRequest, reply);
        reply.mType = aType;
        return reply;
    }
   

    /**
     * Reads the whole file in one readFully call; the finally block closes it on every path,
     * including the oversize exception.
     */
    public void setFile(File aFile) throws IOException
    {
        RandomAccessFile randomAccessFile = new RandomAccessFile(aFile, "r");
        try
        {
            long length = randomAccessFile.length();
            if (length > MAX_LENGTH)
            {
                throw new IllegalArgumentException("Byte array length "
                                + length + " is longer than maximum " + MAX_LENGTH
                                + " allowed.");
            }
            // The array and file name are replaced before reading, so an IOException from
            // readFully leaves them changed.
            mFileBytes = new byte[ (int) length];
            mFileName = aFile.getName();
            randomAccessFile.readFully(mFileBytes);
        } finally
        {
            randomAccessFile.close();
        }
    }

    /**
     * Set the file bytes of this message from a copy of the given array.
     */
    public void setFileBytes(byte[] aFileBytes)
    {
        if (aFileBytes.length > MAX_LENGTH)
        {
            throw new IllegalArgumentException("Byte array length "
                    + aFileBytes.length + " is longer than maximum 100kb allowed.");
        }
        mFileBytes = new byte[aFileBytes.length];
        System.arraycopy(aFileBytes, 0, mFileBytes, 0, aFileBytes.length);
    }

    /**
     * Returns the held array itself, so changes made by the caller show in the message.
     */
    public byte[] getFileBytes()
    {
        return mFileBytes;
    }

    public void setFilename(String aFileName)
    {
        mFileName = aFileName;
    }

    public String getFilename()
    {
        return mFileName;
    }

    protected void toStringFields(StringBuilder sb)
    {
        super.toStringFields(sb);
        sb.append(", FileName=" + mFileName);
        // Prints only the byte count, 0 when no content is set.
        sb.append(", FileBytes=[" + (mFileBytes == null ? 0 : mFileBytes.length) + " bytes]");
    }
}
