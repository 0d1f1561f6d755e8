/*
 * A field annotation kept at runtime, so its name can be read through reflection while the field
 * is being filled.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key a {@link JsonField} is read from, spelled exactly as the server sends it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {
    /**
     * Required, as it has no default value.
     */
    String name();
}
