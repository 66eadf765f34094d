/*
 * Renders an object graph as text for debugging, using reflection. dumpObject classifies each
 * value and prints boxed primitives and strings with String.valueOf. It lists array and collection
 * elements one per line inside brackets, and an object's declared fields as name=value inside
 * braces, recursing into every element and field. toDebugString wraps it and turns an
 * IllegalAccessException into an empty string. Only fields declared on the object's exact class
 * are visited, not inherited ones.
 */
package com.branoro.mall.util2;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;

@SuppressLint("SimpleDateFormat") public class ObjectDumper {
  public final static String TAG = ObjectDumper.class.getSimpleName();

  public static String toDebugString(Object object) {
    String result = "";
    try {
      result = dumpObject(object);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * The helper always throws; the exception is caught here only so its stack trace gets printed.
   */
  public static void checkObfuscation() {
    try {
      throwObfuscationError();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void throwObfuscationError() throws Exception {
    throw new Exception("check proguard..");
  }

  public static String dumpObject(Object object) throws IllegalAccessException {
    // A null value, including a null field or element, prints as {null}.
    if (object == null) return "{null}";
    ObjectKind kind = classify(object);
    if (kind == ObjectKind.Base) {
      return String.valueOf(object);
    }

    StringBuilder builder = new StringBuilder();
    if (kind == ObjectKind.Array) {
      builder.append("[\n");
      // java.lang.reflect.Array also reads primitive arrays, boxing each element, so an int[] of
      // {1, 2} prints as "[\n1\n2\n]".
      for (int i = 0, n = Array.getLength(object); i < n; i++) {
        builder.append(dumpObject(Array.get(object, i))).append("\n");
      }
      builder.append("]");
    } else if (kind == ObjectKind.Collection) {
      builder.append("[\n");
      // A Map is not a Collection, so it goes to the Class branch and is dumped by its fields.
      for (Object element : (Collection<?>)object) {
        builder.append(dumpObject(element)).append("\n");
      }
      builder.append("]");
    } else if (kind == ObjectKind.Class) {
      builder.append("{");
      Class<?> clazz = object.getClass();
      // getDeclaredFields includes private and static fields, and static values print alongside
      // instance ones.
      for (Field field : clazz.getDeclaredFields()) {
        // Without setAccessible, reading a private field would throw IllegalAccessException.
        if (!field.isAccessible()) field.setAccessible(true);
        String name = field.getName();
        Object value = field.get(object);
        builder.append("\n").append(name).append("=").append(dumpObject(value));
      }
      builder.append("\n}");
    }

    return builder.toString();
  }

  /**
   * Arrays and collections are checked first. After that, only an exact class name in
   * BASE_TYPE_NAMES counts as Base, so types such as enums or BigDecimal are dumped field by
   * field.
   */
  private static ObjectKind classify(@NonNull Object object) {
    Class<?> objectClass = object.getClass();
    ObjectKind kind;
    if (objectClass.isArray()) {
      kind = ObjectKind.Array;
    } else if (Collection.class.isAssignableFrom(objectClass)) {
      kind = ObjectKind.Collection;
    } else {
      String className = objectClass.getName();
      for (String s : BASE_TYPE_NAMES) {
        if (s.equals(className)) {
          return ObjectKind.Base;
        }
      }
      return ObjectKind.Class;
    }
    return kind;
  }

  enum ObjectKind {
    Base, Array, Collection, Class
  }

  final static String[] BASE_TYPE_NAMES =
      { "int", "boolean", "char", "float", "double", "long", "short", "byte", "java.lang.String",
          "java.lang.Integer", "java.lang.Boolean", "java.lang.Character",
          "java.lang.Float", "java.lang.Double", "java.lang.Long", "java.lang.Short", "java.lang.Byte" };
}
