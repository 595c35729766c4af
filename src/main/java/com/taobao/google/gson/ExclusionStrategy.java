package com.taobao.google.gson;
import com.google.gson.*;

/**
 * 定义了一个决定排除字段或类的接口。排除意味着所有字段（包括内部类）将不会被序列化得，
 * 或者当反序列化时会忽略某些字段或类（内部）。在定义规则的时候，不应该排除java终端，Strings，primitives，或原始数据类型的子类。
 *
 */
public interface ExclusionStrategy {

	 /**
   * 应该跳过具体field的类时被调用
   *
   * @param f the field to evaluate for exclusion
   * @return true if the  field should be ignored; otherwise false
   */
	public boolean shouldSkipField(FieldAttributes f);
	
	/**
   * 应该调过具体class时被调用
   *
   * @param clazz the class to evaluate for exclusion
   * @return true the class should be ignored; otherwise false
   */
  public boolean shouldSkipClass(Class<?> clazz);
}
