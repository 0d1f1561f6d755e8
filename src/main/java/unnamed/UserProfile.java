/*
 * Simple holder for a user's name, a greeting that starts as "Hello", and a summary, each with a
 * plain getter and setter. The name stays null until setName is called.
 */
package unnamed;

public class UserProfile {
    private String name;
    private String label = "";
    private String greeting = "Hello";
    private String note = "";
    private String summary = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
