/*
 * Runtime-retained annotation holding one string member, callbackFunctionNameToHighlight, empty by
 * default.
 */
package com.evvelio.base.ui.tableannotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TableRowAttribute {
  public String callbackFunctionNameToHighlight() default "";
}
