package com.taobao.google.gson;
import com.google.gson.*;

import java.lang.reflect.Type;

/**
 * 定义了一个指定的类型的对象，序列化的到一个Json实现的接口：
 * 1.一致的接口
 * 2.一个继承/多态的
 *
 */
public interface JsonSerializer<T> {

  /**
   *
   *
   * @param src the object that needs to be converted to Json.
   * @param typeOfSrc the actual type (fully genericized version) of the source object.
   * @return a JsonElement corresponding to the specified object.
   * json表示指定对象
   */
  public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
