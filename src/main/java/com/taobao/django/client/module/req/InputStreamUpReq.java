/*
 * Describes one upload whose content comes from an input stream. Both constructors require the
 * stream and file name, while md5, gcid and ext are optional and set afterwards. A transfer
 * listener can be passed in or set later to receive progress callbacks. The object only holds
 * references: it neither reads nor closes the stream.
 */
package com.taobao.django.client.module.req;

import com.taobao.django.client.io.TransferredListener;

import java.io.InputStream;

public class InputStreamUpReq {

  private InputStream inputStream;

  private String md5;

  private String gcid;

  private String ext;

  private String fileName;

  //传输监听
  private TransferredListener transferredListener;

  /**
   * Leaves the listener null until setTransferredListener is called.
   */
  public InputStreamUpReq(InputStream inputStream, String fileName) {
    this.inputStream = inputStream;
    this.fileName = fileName;
  }

  public InputStreamUpReq(InputStream inputStream, String fileName, TransferredListener transferredListener) {
    this.inputStream = inputStream;
    this.fileName = fileName;
    this.transferredListener = transferredListener;
  }

  public String getMd5() {
    return md5;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public TransferredListener getTransferredListener() {
    return transferredListener;
  }

  public void setTransferredListener(TransferredListener transferredListener) {
    this.transferredListener = transferredListener;
  }

  public String getGcid() {
    return gcid;
  }

  public void setGcid(String gcid) {
    this.gcid = gcid;
  }

  public String getExt() {
    return ext;
  }

  public void setExt(String ext) {
    this.ext = ext;
  }

  public InputStream getInputStream() {
    return inputStream;
  }

  public void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Omits the stream and the listener and prints only the string fields, so any that were never
   * set appear as null.
   */
  public String toString(){
    return "InputStreamUpReq{" +
            "md5='" + md5 + '\'' +
            ", gcid='" + gcid + '\'' +
            ", ext='" + ext + '\'' +
            ", fileName='" + fileName + '\'' +
            '}';
  }
}
