package com.zalretor.cloud.convert;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * Turns values into JSON text and back, and reads or writes them on streams.
 */
public interface Convert {

  <T> T fromJson(String json, Type type);

  String toJson(Object src);

  <T> T read(InputStream in, Type type) throws Exception;

  void write(OutputStream out, Object src) throws Exception;
}
