/*
 * Keeps one lazily created instance per subclass, built by reflection through its no-argument
 * constructor; if that fails, the stack trace is printed and null is cached for that class.
 */
package app.prefs;

import java.util.HashMap;
import java.util.Map;

public class Singleton {
  private static Map<Class<? extends Singleton>, Singleton> instances = new HashMap<>();

  protected Singleton() {}

  protected synchronized static <E extends Singleton> Singleton getOrCreate(Class<E> clazz) {
    if (instances.containsKey(clazz)) {
      return instances.get(clazz);
    }
    E instance = null;
    try {
      instance = clazz.newInstance();
    } catch (IllegalAccessException | InstantiationException e) {
      e.printStackTrace();
    }
    instances.put(clazz, instance);
    return instance;
  }
}
