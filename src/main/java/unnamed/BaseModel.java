package unnamed;

import java.io.Serializable;

/**
 * Base model class
 *
 */
@SuppressWarnings("serial")
public class BaseModel implements Serializable {
}
