/*
 * Part of the back-end stand-in (see StubServer): sign-in endpoints.
 */
package stubserver;

final class SigninApi {
    private SigninApi() {
    }

    static void register(StubServer server) {
    }
}
