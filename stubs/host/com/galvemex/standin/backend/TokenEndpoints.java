/*
 * Stand-in for the token server (see BackendStandIn): POST /oauth2/token issues app tokens for the
 * clients and user tokens for the accounts the stand-in holds.
 */
package com.galvemex.standin.backend;

import java.util.HashMap;
import java.util.Map;

final class TokenEndpoints implements BackendStandIn.Endpoints {

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        server.route("POST", "/oauth2/token", exchange -> {
            Map<String, String> form = exchange.form();
            synchronized (state) {
                String grantType = form.get("grant_type");
                if ("client_credentials".equals(grantType)) {
                    String secret = state.appClients.get(form.get("client_id"));
                    if (secret == null || !secret.equals(form.get("client_secret"))) {
                        return BackendStandIn.Reply.error(401, "invalid_client");
                    }
                    return tokenReply(state.issueToken(BackendState.APP, form.get("client_id")));
                }
                if ("password".equals(grantType)) {
                    BackendState.Account account = state.accounts.get(form.get("username"));
                    if (account == null || !account.password.equals(form.get("password"))) {
                        return BackendStandIn.Reply.error(401, "invalid_grant");
                    }
                    if (state.privacyVersion != null && !state.privacyVersion.equals(form.get("accepted_privacy_version"))) {
                        Map<String, String> refusal = new HashMap<>();
                        refusal.put("error", "privacy_policy_not_accepted");
                        refusal.put("privacy_version_to_accept", state.privacyVersion);
                        return BackendStandIn.Reply.json(403, refusal);
                    }
                    return tokenReply(state.issueToken(BackendState.USER, account.email));
                }
                return BackendStandIn.Reply.error(400, "unsupported_grant_type");
            }
        });
    }

    private static BackendStandIn.Reply tokenReply(String token) {
        Map<String, Object> body = new HashMap<>();
        body.put("access_token", token);
        body.put("token_type", "Bearer");
        body.put("expires_in", 3600);
        return BackendStandIn.Reply.json(200, body);
    }
}
