/*
 * Callback contract with one method taking an integer action and two strings.
 */
package unnamed;

public interface ResultCallback2 {
    public void onResult(int action, String muid, String code);
}
