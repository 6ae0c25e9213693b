/*
 * Runtime-retained annotation carrying column settings for reflection; defaults are width 50,
 * empty name, order -1, not hidden, editable or drop-down.
 */
package com.evvelio.base.ui.tableannotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TableColumnAttribute {

  public boolean isHidden() default false;
  public int width() default 50;
  public String name() default "";
  public boolean isDropDown() default false;
  public String[] dropDownItems() default {};
  public boolean editable() default false;
  public int columnOrder() default -1;
}
