package com.taobao.google.gson;
import com.google.gson.*;

import java.lang.reflect.Type;

/**
 * 实现参数化类型T反序列化对象的json
 *
 */
public interface JsonDeserializer<T> {
  /**
   * 根据指定端json值反序列化，并返回一个实例的指定类型
   *
   * @param json The Json data being deserialized
   * @param typeOfT The type of the Object to deserialize to
   * @param context
   * @return a deserialized object of the typeOfT type
   * @throws JsonParseException if json is not in the expected format of {@code typeofT}
   */
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
