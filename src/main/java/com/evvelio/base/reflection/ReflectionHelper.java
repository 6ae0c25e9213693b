package com.evvelio.base.reflection;

/**
 * The Reflection Helper.
 *
 */
public class ReflectionHelper {
    /**
     * Target object.
     */
    public Object targetObject;
    /**
     * Class.
     */
    public Class clz;
    /**
     * Method collector.
     */
    public MethodCollector methods;
    /**
     * Field collector.
     */
    public FieldCollector fields;

    /**
     * Construct an instance of {@link ReflectionHelper}.
     * 
     * @param targetObject Target object.
     */
    public ReflectionHelper(Object targetObject) {
        this.targetObject = targetObject;
        // The target must not be null. Its runtime class, not a declared type, decides which
        // members are collected.
        this.clz = targetObject.getClass();
        this.methods = new MethodCollector(targetObject, this.clz);
        this.fields = new FieldCollector(targetObject, this.clz);
    }
    
    /**
     * Construct an instance of {@link ReflectionHelper}.
     * 
     * @param clz Reference class.
     */
  public ReflectionHelper(Class<?> clz)
  {
    // With no target, only static members can be read or invoked.
    this.targetObject = null;
    this.clz = clz;
    this.methods = new MethodCollector(this.targetObject, this.clz);
    this.fields = new FieldCollector(this.targetObject, this.clz);
  }
}
