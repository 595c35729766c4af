package com.taobao.google.gson;
import com.google.gson.*;

import java.lang.reflect.Type;

/**
 * 上下文数据进deserialize()方法的调用方法。它提供了方法来获得反序列化能力（反序列化一个指定的类型的对象的阵列）
 *自定义反序列化器TreeTypeAdapter
 *此接口的方法是thread-safe
 */
public interface JsonDeserializationContext {

  /**
   * 反序列化给定的汁元素给一个指定的类的对象
   * @param <T> the type of the desired object
   * @param json the element from which the object is to be deserialized
   * @param typeOfT The specific genericized type of src.
   * @return an object of type typeOfT
   * @throws JsonParseException if json is not in the expected format of typeOfT
   */
  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
