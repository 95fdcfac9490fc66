/*
 * Builds and shares Jackson ObjectMapper instances for converting objects to and from JSON. The
 * two static mappers differ only in whether null fields are written; both bind fields of any
 * visibility while ignoring getters and setters, skip transient fields, tolerate unknown JSON
 * properties and ignore members declared on the ActiveAndroid Model class. The conversion helpers
 * catch write or parse errors, print the stack trace and return null, or an empty list for
 * listFromJson.
 */
package com.talrovan.robot.common.utils.comutils;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 *<p>模块：Gson工具类</p>
 *<p>描述：Gson工具类</p>
 */
public abstract class GsonUtils {

  /**
   * GSON writes null fields and GSON_NO_NULLS omits them; every read method parses with GSON.
   */
  private static final ObjectMapper GSON = createGson(true);

  private static final ObjectMapper GSON_NO_NULLS = createGson(false);

  /**
   * Returns a new, unshared mapper that writes nulls, set up like the static ones.
   */
  public static ObjectMapper createGson() {
    return createGson(true);
  }

  private static ObjectMapper createGson(boolean serializeNulls) {
    ObjectMapper gson = new ObjectMapper();
    if (!serializeNulls) {
      gson.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }
    // Turning off detection for all accessors first, then re-enabling only fields, means getters
    // and setters are never used for binding.
    gson.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
    gson.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    // Treats Java transient fields as ignored properties.
    gson.configure(MapperFeature.PROPAGATE_TRANSIENT_MARKER, true); // transient
                                                                    // support
    gson.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    gson.setAnnotationIntrospector(new IgnoreInheritedIntrospector());
    return gson;
  }

  public static ObjectMapper getGson() {
    return GSON;
  }

  public static ObjectMapper getGson(boolean serializeNulls) {
    return serializeNulls ? GSON : GSON_NO_NULLS;
  }

  /**
   * Defaults to omitting nulls, whereas getGson() with no argument returns the mapper that writes
   * them.
   */
  public static String toJson(Object src) {
    return toJson(src, false);
  }

  public static String toJson(Object src, boolean serializeNulls) {
    try {
      return serializeNulls ? GSON.writeValueAsString(src) : GSON_NO_NULLS.writeValueAsString(src);
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static <V> V fromJson(String json, Class<V> classOfT) {
    try {
      return GSON.readValue(json, classOfT);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static <V> V fromJson(String json, JavaType type) {
    try {
      return GSON.readValue(json, type);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Only this overload returns null early for null or empty input instead of passing it to
   * Jackson.
   */
  public static <V> V fromJson(String json, TypeReference<V> t) {
    if(TextUtils.isEmpty(json)){
      return null;
    }
    try {
      V v = GSON.readValue(json, t);
      return v;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }


  public static <V> V fromJson(Reader json, Class<V> classOfT) {
    try {
      return GSON.readValue(json, classOfT);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static <T> List<T> listFromJson(String json, Class<T> classOfT) {
    ObjectMapper mapper = GsonUtils.getGson();
    // Builds the runtime type ArrayList<classOfT>, which a plain Class object cannot express
    // because of erasure.
    JavaType type  = mapper.getTypeFactory().constructParametricType(ArrayList.class, classOfT);
    try {
      List<T> list = mapper.readValue(json, type);
      return list;
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Failure yields an empty, mutable list rather than null, so callers can iterate without a
    // null check.
    return new ArrayList<T>();
  }

  private static class IgnoreInheritedIntrospector extends JacksonAnnotationIntrospector {
    public boolean hasIgnoreMarker(final AnnotatedMember m) {
      // Members declared directly on Model are ignored, so fields inherited from it are neither
      // written nor read; other members keep Jackson's normal annotation handling.
      return m.getDeclaringClass() == Model.class || super.hasIgnoreMarker(m);
    }
  }
}
