// Stand-in for ObjectBox's @Id (only used on Arm, where no served ObjectBox native library exists).
package io.objectbox.annotation;

public @interface Id {
}
