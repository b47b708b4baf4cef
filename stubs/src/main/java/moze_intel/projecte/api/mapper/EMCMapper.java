// Stand-in for ProjectE's EMCMapper annotation (moze_intel.projecte.api.mapper): only the members repindex uses.
package moze_intel.projecte.api.mapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EMCMapper {
    int priority() default 0;
}
