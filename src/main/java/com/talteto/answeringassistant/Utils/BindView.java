package com.talteto.answeringassistant.Utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在 Activity 的字段上，由 AnnotateUtil.initBindView 按 id 绑定控件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    /**
     * View resource id. RUNTIME retention is what lets the annotation be read by reflection while
     * the app runs.
     */
    int id();
}
