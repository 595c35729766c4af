package com.taobao.google.gson;
import com.google.gson.*;

import com.google.gson.reflect.TypeToken;

/**
 * 可以通过工厂方法实例化创造type adapter,可以用在某些情况下生产一个type adapter所使用的type adapter不直接支持，
 * 另一个场景是，当一个类本身是通用的，比如一个动态代理类需要为一个接口实现基于在编译时未知的实例，
 * 比如另一个内部的type adapter,通过JsonAdaper注解在java类中
 * 我们也可以使用TypeAdapterFactory引用type adapters
 *
 */
public interface TypeAdapterFactory {
    /**
     * Returns null when this factory does not handle the given type.
     */
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
