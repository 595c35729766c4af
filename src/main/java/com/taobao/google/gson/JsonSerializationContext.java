package com.taobao.google.gson;
import com.google.gson.*;

import java.lang.reflect.Type;

/**
 * 传递给{@link //JsonSerializer#serialize(Object, Type, JsonSerializationContext)}方法
 * 的context数据。它提供了与Gson交互以实现定制的序列化机制
 *
 */
public interface JsonSerializationContext {
  /**
   * 生成给定对象的树表示。它包含嵌套物体表示同样使用 Gson内部
   * obj 被序列化得目标
   * @return
   */
  public JsonElement serialize(Object src);

  /**
   * 函数是一样的serialize(Object)方法
   * 但指定以避免通用类型信息丢失目标类型obj的运行时，而不是假设通用类型
   * 通过MyClass&lt;String>{@code obj}在编译时
   *
   * @return JsonElement representing the serialized object
   */
  public JsonElement serialize(Object src, Type typeOfSrc);
}
