package com.taobao.google.gson;

import java.lang.reflect.Field;

/**
 *正在开发从命名约定Java字段名称到客户端指定的JSON字段名称的翻译。
 *使用字段命名策略，JSON中的字段名称将与该类的字段名称不同。
 *此能力支持在JSON中使用“lowerCamelCased”风格编写符合Java规范的样式，
 *而字段移动到JSON中时不使用Java Sun编码风格，比如使用下划线分隔字符。
 *如果我们把一个车辆串行化为JSON：
 * <pre>
 *class Vehicle {
 *  private String vIn;
 *  private String serialNumber;
 * }
 * </pre>
 *如果格式化程序nice JSON格式，
 *串行化该类，结果将遵循上面定义的JSON格式指示：
 * <pre>
 *{
 *  "v_in": "3Z39NA210429",
 *  "serial_number": "3Z39NjA565940"
 *}
 * </pre>
 * @see FieldNamingPolicy 该接口定义了一些行为的简单使用
 *
 */
public interface FieldNamingStrategy {
  /**
   * 这种方法决定了这种场合Java字段名称是如何转换为字段名称的
   *
   * @param f the field name to translate
   * @return the translation of the field name according to this strategy
   */
  public String translateName(Field f);
}
