package services;

/**
 * Stand-in for Raygun's crash-report API (api.raygun.io/entries): it accepts a report posted with an API key, as the
 * service does for the key it issued, and answers 202 Accepted. Reports are not kept.
 */
final class CrashReportService implements HttpsStandIn.Service {

    @Override
    public HttpsStandIn.Answer handle(HttpsStandIn.Request r) {
        if (!"POST".equals(r.method) || !"/entries".equals(r.path)) {
            return new HttpsStandIn.Answer(404, "text/plain; charset=utf-8", "Not Found");
        }
        String key = r.query.get("apikey");
        // Any non-empty key passes, not only issued ones.
        if (key == null || key.isEmpty()) {
            return new HttpsStandIn.Answer(403, "text/plain; charset=utf-8", "Missing API key");
        }
        if (r.body.length == 0) {
            return new HttpsStandIn.Answer(400, "text/plain; charset=utf-8", "Empty report");
        }
        return new HttpsStandIn.Answer(202, "text/plain; charset=utf-8", "");
    }
}
