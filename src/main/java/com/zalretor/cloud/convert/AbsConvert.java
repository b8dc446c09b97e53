package com.zalretor.cloud.convert;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Stream reading and writing over the subclass's JSON conversion, in UTF-8.
 */
public abstract class AbsConvert implements Convert {
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  @Override
  public <T> T read(InputStream in, Type type) throws Exception {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) != -1) {
      bos.write(buffer, 0, n);
    }
    return fromJson(new String(bos.toByteArray(), UTF_8), type);
  }

  @Override
  public void write(OutputStream out, Object src) throws Exception {
    out.write(toJson(src).getBytes(UTF_8));
    out.flush();
  }
}
