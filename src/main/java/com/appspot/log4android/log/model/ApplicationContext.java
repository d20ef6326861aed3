/*
 * Holds one JSON object that is read from or written to HTTP messages, with each @Key field bound
 * to the JSON member of the same name by the google-api-client JSON parser. Every setter returns
 * this, so calls can be chained while a context is built. The parent field has this same type, so
 * contexts nest in a chain that ends where parent is null. JSON members with no matching field are
 * kept by the GenericJson base as unknown keys.
 */
package com.appspot.log4android.log.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for ApplicationContext.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Log4Android.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class ApplicationContext extends GenericJson {

  @Key
  private AutowireCapableBeanFactory autowireCapableBeanFactory;

  public AutowireCapableBeanFactory getAutowireCapableBeanFactory() {
    return autowireCapableBeanFactory;
  }

  public ApplicationContext setAutowireCapableBeanFactory(AutowireCapableBeanFactory autowireCapableBeanFactory) {
    this.autowireCapableBeanFactory = autowireCapableBeanFactory;
    return this;
  }

  /**
   * Boxed Integer that stays null when the member is absent, so check it before unboxing to int.
   */
  @Key
  private Integer beanDefinitionCount;

  public Integer getBeanDefinitionCount() {
    return beanDefinitionCount;
  }

  public ApplicationContext setBeanDefinitionCount(Integer beanDefinitionCount) {
    this.beanDefinitionCount = beanDefinitionCount;
    return this;
  }

  /**
   * The list stays null, not empty, when the JSON has no beanDefinitionNames member.
   */
  @Key
  private List<String> beanDefinitionNames;

  public List<String> getBeanDefinitionNames() {
    return beanDefinitionNames;
  }

  public ApplicationContext setBeanDefinitionNames(List<String> beanDefinitionNames) {
    this.beanDefinitionNames = beanDefinitionNames;
    return this;
  }

  /**
   * This type resolves to the ClassLoader model class in this package, not java.lang.ClassLoader,
   * because a class in the same package shadows the implicit java.lang import.
   */
  @Key
  private ClassLoader classLoader;

  public ClassLoader getClassLoader() {
    return classLoader;
  }

  public ApplicationContext setClassLoader(ClassLoader classLoader) {
    this.classLoader = classLoader;
    return this;
  }

  @Key
  private String displayName;

  public String getDisplayName() {
    return displayName;
  }

  public ApplicationContext setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  @Key
  private Environment environment;

  public Environment getEnvironment() {
    return environment;
  }

  public ApplicationContext setEnvironment(Environment environment) {
    this.environment = environment;
    return this;
  }

  @Key
  private String id;

  public String getId() {
    return id;
  }

  public ApplicationContext setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * Typed as ApplicationContext itself, so getParent returns the next context up and null at the
   * top.
   */
  @Key
  private ApplicationContext parent;

  public ApplicationContext getParent() {
    return parent;
  }

  public ApplicationContext setParent(ApplicationContext parent) {
    this.parent = parent;
    return this;
  }

  @Key
  private BeanFactory parentBeanFactory;

  public BeanFactory getParentBeanFactory() {
    return parentBeanFactory;
  }

  public ApplicationContext setParentBeanFactory(BeanFactory parentBeanFactory) {
    this.parentBeanFactory = parentBeanFactory;
    return this;
  }

  @Key @JsonString
  private Long startupDate;

  public Long getStartupDate() {
    return startupDate;
  }

  public ApplicationContext setStartupDate(Long startupDate) {
    this.startupDate = startupDate;
    return this;
  }

  @Override
  public ApplicationContext set(String fieldName, Object value) {
    return (ApplicationContext) super.set(fieldName, value);
  }

  /**
   * The cast narrows the GenericJson copy from super.clone so callers get an ApplicationContext
   * without casting.
   */
  @Override
  public ApplicationContext clone() {
    return (ApplicationContext) super.clone();
  }

}
