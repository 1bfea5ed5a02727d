// Stand-in for ObjectBox's @Entity (only used on Arm, where no served ObjectBox native library exists).
package io.objectbox.annotation;

public @interface Entity {
}
