/*
 * Stand-in for the web pages the app opens (see BackendStandIn), under /web: the FAQ (faq_link),
 * the feedback page (feedback_link) and the healthy-living pages (health_url_base + language +
 * health_url_parameters), as res/values/shell_strings.xml names them. Pages are plain HTML kept in
 * BackendState.webPages by their path after /web/; the healthy-living page is there in English
 * only, so another language answers 404 and HealthyLivingActivity falls back to English.
 */
package com.galvemex.standin.backend;

final class WebEndpoints implements BackendStandIn.Endpoints {

    @Override
    public void register(BackendStandIn server) {
        final BackendState state = server.state;
        synchronized (state) {
            state.webPages.put("faq", page("FAQ", "Questions and answers about your hearing aids and the app."));
            state.webPages.put("feedback", page("Feedback", "Tell us what you think of the app."));
            state.webPages.put("health/en/index.html", page("Healthy living", "Hearing well is part of living well."));
        }
        server.route("GET", "/web/(.+)", exchange -> {
            synchronized (state) {
                String page = state.webPages.get(exchange.group(1));
                return page == null ? BackendStandIn.Reply.error(404, "not_found") : BackendStandIn.Reply.html(200, page);
            }
        });
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }
}
