// Backend replacement: account endpoints (sign-in, first password, password reset, phone, e-mail, sign-out).
package backend;

class Accounts {
    static void register(Backend b) {
    }
}
