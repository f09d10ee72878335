package com.SolneVia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Provides methods that simplify converting Objects into byte arrays and byte arrays into
 * Objects.
 * 
 */
public class SerializationUtils {
  private SerializationUtils() {}

  /**
   * Returns a byte array representing a {@link Serializable} object.
   * 
   * @param object Object to be converted.
   * @return Byte array representation of object.
   * @throws IOException
   */
  public static byte[] getObjectBytes(Serializable object) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(out);
    oos.writeObject(object);
    oos.close();
    return out.toByteArray();
  }

  /**
   * Converts a byte array to an object.
   * 
   * @param b Byte array representation of an object.
   * @return The object.
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public static Object getObject(byte[] b) throws IOException, ClassNotFoundException {
    ByteArrayInputStream in = new ByteArrayInputStream(b);
    ObjectInputStream ois = new ObjectInputStream(in);
    Object retval = ois.readObject();
    ois.close();
    return retval;
  }
}
