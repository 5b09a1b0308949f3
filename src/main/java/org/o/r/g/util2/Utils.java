/*
 * Holds no members, and only the private constructor exists.
 */
package org.o.r.g.util2;

public final class Utils {

  // 私有构造，禁止实例化
  private Utils() {}
}
