// Stand-in for Titanium's @Save (com.hrznstudio.titanium.annotation): marks a tile field that NBTManager persists.
package com.hrznstudio.titanium.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Save {
}
