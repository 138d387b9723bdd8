/*
 * Stand-in for the profile backend (see BackendStandIn): POST /profile/password/reset (form) starts
 * a password reset for a known account.
 */
package com.galvemex.standin.backend;

import java.util.Map;

final class ProfileEndpoints implements BackendStandIn.Endpoints {

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("POST", "/profile/password/reset", exchange -> {
            Map<String, String> form = exchange.form();
            synchronized (state) {
                if (!state.accounts.containsKey(form.get("email"))) {
                    return BackendStandIn.Reply.error(404, "unknown_account");
                }
                state.passwordResets.add(form);
                return BackendStandIn.Reply.empty(200);
            }
        });
    }
}
