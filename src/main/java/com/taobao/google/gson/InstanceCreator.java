package com.taobao.google.gson;

import java.lang.reflect.Type;

/**
 * 使用这个接口类型来创建一个实例类的自定义序列化或反序列化实现一个无参的构造函数。
 * 1.内部类
 * 2.匿名类
 * 3.堆栈创建的实例
 * 这个接口是必要的是要认识到：
 * 内部、匿名和局部类实际上是奇异的类是否容易实例化。
 */
public interface InstanceCreator<T> {
  /**
   * 创建并返回类型指定的一个实例T
   *
   * @param type the parameterized T represented by the {@link java.lang.reflect.Type}
   * @return an instance of T
   */
  public T createInstance(Type type);
}
