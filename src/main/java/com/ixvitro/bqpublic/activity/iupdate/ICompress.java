/*
 * Takes the bytes about to be written and returns the bytes actually written.
 */
package com.ixvitro.bqpublic.activity.iupdate;

/**
 * 写文件前对数据的压缩
 */
public interface ICompress {
    public byte[] compress(byte[] data);
}
