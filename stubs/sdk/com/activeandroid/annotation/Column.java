// Stand-in for the unserved ActiveAndroid ORM: marks a Model field as a column and its SQL constraints.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	enum ConflictAction {
		FAIL, IGNORE, REPLACE
	}

	String name() default "";

	boolean index() default false;

	boolean notNull() default false;

	ConflictAction onNullConflict() default ConflictAction.FAIL;

	boolean unique() default false;

	ConflictAction onUniqueConflict() default ConflictAction.FAIL;

	/** Columns naming the same group are unique together; the group's action is at the same index of onUniqueConflicts. */
	String[] uniqueGroups() default {};

	ConflictAction[] onUniqueConflicts() default {};
}
