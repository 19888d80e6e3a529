/*
 * Wraps a java.net.HttpCookie so it can pass through Java serialization, writing its fields by
 * hand because HttpCookie itself is not Serializable. After deserialization the wrapped cookie
 * field is null and a rebuilt copy is held in restoredCookie, which getCookie prefers.
 */
package com.dornemex.youshang.android.lib.network.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableHttpCookie implements Serializable {

  private static final long serialVersionUID = 6374381323722046732L;

  private final transient HttpCookie cookie;
  private transient HttpCookie restoredCookie;

  public SerializableHttpCookie(HttpCookie cookie) {
    this.cookie = cookie;
  }

  /**
   * Returns the cookie rebuilt by readObject when there is one, otherwise the cookie given to the
   * constructor.
   */
  public HttpCookie getCookie() {
    HttpCookie bestCookie = cookie;
    if (restoredCookie != null) {
      bestCookie = restoredCookie;
    }
    return bestCookie;
  }

  /**
   * 保存非标准的变量数据到序列化
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // The order and types of these writes must match readObject exactly, because the stream
    // carries no field names; max age goes out as a long, version as an int.
    out.writeObject(cookie.getName());
    out.writeObject(cookie.getValue());
    out.writeObject(cookie.getComment());
    out.writeObject(cookie.getCommentURL());
    out.writeObject(cookie.getDomain());
    out.writeLong(cookie.getMaxAge());
    out.writeObject(cookie.getPath());
    out.writeObject(cookie.getPortlist());
    out.writeInt(cookie.getVersion());
    out.writeBoolean(cookie.getSecure());
    out.writeBoolean(cookie.getDiscard());
  }

  /**
   * 在反序列化时进行非标准变量数据的赋值
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

    String name = (String) in.readObject();
    String value = (String) in.readObject();
    restoredCookie = new HttpCookie(name, value);
    restoredCookie.setComment((String) in.readObject());
    restoredCookie.setCommentURL((String) in.readObject());
    restoredCookie.setDomain((String) in.readObject());
    restoredCookie.setMaxAge(in.readLong());
    restoredCookie.setPath((String) in.readObject());
    restoredCookie.setPortlist((String) in.readObject());
    restoredCookie.setVersion(in.readInt());
    restoredCookie.setSecure(in.readBoolean());
    restoredCookie.setDiscard(in.readBoolean());
  }
}
