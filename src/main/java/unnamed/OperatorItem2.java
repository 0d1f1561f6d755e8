/*
 * Holds an operator name and an image URL that are set once in the constructor; the class has no
 * setters, so both stay fixed afterwards.
 */
package unnamed;

/**
 * Entry of an operator spinner (OperatorAdapter): the operator name and the URL of its image.
 */
public class OperatorItem2 {
    private String name;
    private String imageUrl;

    public OperatorItem2(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
