/*
 * Stand-in for the app's back end: the state of the API server and the work of each v02
 * endpoint. Regions, organisations with their card templates, card invitations and media files
 * come from seed.json; users (by email and by phone), their devices and tokens, verification codes, issued
 * cards with their fields, and notifications are made by the requests. Request and response keys
 * are those of the app's body and response classes. No mail or text can be sent, so each
 * verification code is written to the log and kept for lastCode(identifier).
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ApiState {

    static final long CODE_LIFETIME_SECONDS = 600;
    static final int CODE_ATTEMPTS = 3;
    static final int CODE_SENDS = 3;
    static final List<String> DEFAULT_STEPS = List.of("check-card-exists", "create-card", "upload-photo", "confirm-update");

    static final class User {
        final String userToken = token();
        String email = "";
        String phone = "";
        final List<String> alternates = new ArrayList<>();
        final JsonObject profile = new JsonObject();
        String region = "";
        final Set<String> regions = new LinkedHashSet<>();
        final List<String> migratedFrom = new ArrayList<>();
        final String registeredAt = now();
        final List<Device> devices = new ArrayList<>();
        final List<JsonObject> cards = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>();

        List<String> emails() {
            List<String> all = new ArrayList<>();
            if (!email.isEmpty()) all.add(email);
            all.addAll(alternates);
            return all;
        }
    }

    static final class Device {
        String id, token = token(), make, model, type, pushToken = "";
        final String registered = now();
    }

    /** A sign-in or account change waiting for its verification code, keyed by auth token. */
    static final class Pending {
        String authToken, identifier, identifierType, region = "", action = "", value = "";
        User user;
        String deviceToken = "";
        JsonObject profile = new JsonObject();
        JsonObject deviceBody = new JsonObject();
        String photo = "";
        final Map<String, String> codes = new LinkedHashMap<>();
        long expires;
        int attemptsLeft = CODE_ATTEMPTS;
        int sendsLeft = CODE_SENDS;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject seed;
    private final List<JsonObject> organizations = new ArrayList<>();
    private final List<JsonObject> invitations = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, String> companionTokens = new HashMap<>();
    private int nextNotificationId = 1;
    private String origin = "";

    public ApiState(JsonObject seed) {
        this.seed = seed;
        for (JsonElement org : seed.getAsJsonArray("organizations")) organizations.add(org.getAsJsonObject());
        for (JsonElement inv : seed.getAsJsonArray("invitations")) {
            JsonObject i = inv.getAsJsonObject();
            addInvitation(s(i, "email"), s(i, "institute-id"), s(i, "template-id"));
        }
        if (seed.has("media")) {
            for (Map.Entry<String, JsonElement> m : seed.getAsJsonObject("media").entrySet()) {
                JsonObject file = m.getValue().getAsJsonObject();
                media.put(m.getKey(), file.has("base64") ? Base64.getDecoder().decode(s(file, "base64")) : s(file, "text").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Loads seed.json from the classpath, or else from this source folder (stubs/apistub). */
    public static ApiState fromSeed() {
        try (InputStream in = ApiState.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                return new ApiState(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            }
            return new ApiState(JsonParser.parseString(Files.readString(Path.of("stubs/apistub/seed.json"))).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- for tests

    public synchronized String lastCode(String identifier) {
        return lastCodes.get(normalize(identifier));
    }

    /** Invites an email address to a card template of an organisation, as an issuer would. */
    public synchronized JsonObject addInvitation(String email, String instituteId, String templateId) {
        JsonObject org = organization(instituteId);
        JsonObject inv = new JsonObject();
        inv.addProperty("invitation-id", token());
        inv.addProperty("template-id", templateId);
        inv.addProperty("institution-name", s(org, "name"));
        inv.addProperty("institution-id", instituteId);
        inv.addProperty("invitation-email", normalize(email));
        inv.addProperty("invitation-link", "https://web.service.example/invite?dl=id123://search123/institution/create-card?iid=" + instituteId + "&ctid=" + templateId);
        inv.addProperty("status", "new");
        inv.addProperty("sent-on", now());
        inv.addProperty("expiration-date", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
        inv.addProperty("region", s(org, "region"));
        inv.add("invitation-meta", new JsonObject());
        inv.addProperty("viewed-at", "");
        inv.addProperty("accepted-at", "");
        invitations.add(inv);
        return inv;
    }

    /** Sends a message to a user's inbox, as the service's staff would; false if no such user. */
    public synchronized boolean sendNotification(String identifier, String category, String title, String message) {
        User u = find(identifier);
        if (u != null) notify(u, category, title, message);
        return u != null;
    }

    /** The same with a link (redirect-url, opened by view-url-option) or media, e.g. a page or a video under /media/. */
    public synchronized boolean sendNotification(String identifier, String category, String title, String message, String viewUrlOption, String redirectUrl, String media) {
        User u = find(identifier);
        if (u == null) return false;
        notify(u, category, title, message);
        JsonObject n = u.notifications.get(u.notifications.size() - 1);
        n.addProperty("view-url-option", viewUrlOption);
        n.addProperty("redirect-url", redirectUrl);
        n.addProperty("media", media);
        return true;
    }

    /** A user's notifications as the server keeps them, oldest first; empty if no such user. */
    public synchronized List<JsonObject> notificationsOf(String identifier) {
        User u = find(identifier);
        List<JsonObject> copies = new ArrayList<>();
        if (u != null) for (JsonObject n : u.notifications) copies.add(n.deepCopy());
        return copies;
    }

    /** A user's profile as the server answers it (the "user" of v02/update-user), or null. */
    public synchronized JsonObject userOf(String identifier) {
        User u = find(identifier);
        return u == null ? null : userJson(u);
    }

    synchronized byte[] media(String id) {
        return media.get(id);
    }

    // ---------------------------------------------------------------- dispatch

    /** The answer of endpoint v02/<name>, or null when there is no such endpoint. */
    synchronized JsonObject call(String name, JsonObject b, Map<String, byte[]> files, String origin) {
        this.origin = origin;
        switch (name) {
            case "regions": return regions();
            case "regions-meta": return regionsMeta(b);
            case "get-registered-regions": return registeredRegions(b);
            case "region-registrations": return regionRegistrations(b);
            case "check-user": return checkUser(b);
            case "authenticate-user": return authenticate(b, files);
            case "auto-register": return autoRegister(b);
            case "verify-code":
            case "verify-email": return verify(b);
            case "sync-user-data": return syncUserData(b);
            case "register-user-device": return registerDevice(b);
            case "refresh-tokens": return refreshTokens(b);
            case "activate-cards-with-token": return activateCard(b);
            case "update-user": return updateUser(b, files);
            case "unlink-device": return unlink(b);
            case "logout": return logout(b);
            case "organizations": return searchOrganizations(b);
            case "get-organization": return getOrganization(b);
            case "issue-card": return issueCard(b, files);
            case "card-invitations": return cardInvitations(b);
            case "update-card-invitation": return updateInvitation(b);
            case "notifications": return notifications(b);
            case "notification-meta": return notificationMeta(b);
            case "update-notification": return updateNotification(b);
            case "companion-credentials": return companionCredentials(b);
            case "email-aliases": return emailAliases(b);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- regions

    private JsonObject regions() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("regions")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject region = new JsonObject();
            region.addProperty("abbr", s(r, "abbr"));
            region.addProperty("name", s(r, "name"));
            JsonObject domains = new JsonObject();
            domains.addProperty("web", s(r, "web"));
            domains.addProperty("api", origin.replaceFirst("^https?://", ""));
            region.add("domains", domains);
            list.add(region);
        }
        JsonObject res = ok("");
        res.addProperty("total-found", list.size());
        res.add("regions", list);
        return res;
    }

    private JsonObject regionsMeta(JsonObject b) {
        JsonObject res = ok("");
        res.add("card-invitations-meta", invitationCounts(strings(b, "identifiers"), s(b, "region")));
        return res;
    }

    /** The identifier comes AES-256-GCM encrypted (fixed IV, tag sent apart) under seed's identifier-key. */
    private JsonObject registeredRegions(JsonObject b) {
        String email;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(s(seed, "identifier-key")), "AES"),
                    new GCMParameterSpec(128, hex("f54facc0afe8f149d370d2bd")));
            byte[] text = Base64.getMimeDecoder().decode(s(b, "identifier"));
            byte[] tag = Base64.getMimeDecoder().decode(s(obj(b, "authentication"), "tag"));
            byte[] sealed = Arrays.copyOf(text, text.length + tag.length);
            System.arraycopy(tag, 0, sealed, text.length, tag.length);
            email = normalize(new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return fail("E401", "The identifier could not be read.");
        }
        User u = find(email);
        JsonObject data = new JsonObject();
        data.addProperty("email", email);
        data.add("registered-regions", array(u == null ? List.of() : u.regions));
        JsonObject res = ok("");
        res.add("data", data);
        return res;
    }

    private JsonObject regionRegistrations(JsonObject b) {
        JsonArray registrations = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("regions")) {
            String abbr = s(e.getAsJsonObject(), "abbr");
            JsonArray regionUsers = new JsonArray();
            Set<String> migrated = new LinkedHashSet<>();
            for (String id : strings(b, "identifiers")) {
                User u = find(id);
                if (u == null || !u.regions.contains(abbr)) continue;
                JsonObject user = new JsonObject();
                user.addProperty("email", normalize(id));
                user.addProperty("registered-at", u.registeredAt);
                regionUsers.add(user);
                if (abbr.equals(u.region)) migrated.addAll(u.migratedFrom);
            }
            if (regionUsers.isEmpty()) continue;
            JsonObject registration = new JsonObject();
            registration.addProperty("region", abbr);
            registration.add("users", regionUsers);
            JsonObject migration = new JsonObject();
            migration.add("migrated-regions", array(migrated));
            registration.add("migration-info", migration);
            registrations.add(registration);
        }
        JsonObject res = ok("");
        res.add("registrations", registrations);
        return res;
    }

    // ---------------------------------------------------------------- sign-in and codes

    private JsonObject checkUser(JsonObject b) {
        String identifier = normalize(s(b, "identifier"));
        if (identifier.isEmpty()) return fail("E201", "An email address or phone number is required.");
        User u = find(identifier);
        Pending p = new Pending();
        p.authToken = token();
        p.identifier = identifier;
        p.identifierType = s(b, "identifier-type").isEmpty() ? (identifier.contains("@") ? "email" : "phone") : s(b, "identifier-type");
        p.region = s(b, "region");
        pending.put(p.authToken, p);
        JsonObject data = new JsonObject();
        data.addProperty("registered", String.valueOf(u != null));
        data.addProperty("credentials", u == null ? "0" : String.valueOf(u.emails().size() + (u.phone.isEmpty() ? 0 : 1)));
        data.addProperty("cards", u == null ? "0" : String.valueOf(u.cards.size()));
        data.addProperty("photo", u == null ? "" : s(u.profile, "photo"));
        data.addProperty("name", u == null ? "" : fullName(u));
        data.addProperty("auth-token", p.authToken);
        JsonObject res = ok(u == null ? "" : "Welcome back");
        res.addProperty("authentication-required", true);
        res.add("data", data);
        return res;
    }

    /** Actions register, restore or login: a code goes to the identifier of the check-user step. */
    private JsonObject authenticate(JsonObject b, Map<String, byte[]> files) {
        Pending p = pending.get(s(b, "auth-token"));
        if (p == null) return fail("E301", "The sign-in session has expired. Please start again.");
        String action = s(b, "action").toLowerCase();
        User u = find(p.identifier);
        if (action.equals("register") && u != null) return fail("E203", p.identifier + " is already registered.");
        if (!action.equals("register") && u == null) return fail("E202", p.identifier + " is not registered.");
        p.action = action;
        p.user = u;
        p.profile = obj(b, "user");
        p.deviceBody = b;
        if (!s(b, "region").isEmpty()) p.region = s(b, "region");
        if (files.containsKey("photo")) p.photo = store(files.get("photo"));
        return sendCode(p, List.of(p.identifier));
    }

    private JsonObject sendCode(Pending p, List<String> identifiers) {
        if (p.sendsLeft-- <= 0) {
            pending.remove(p.authToken);
            return fail("E304", "Too many codes were requested. Please start again.");
        }
        p.codes.clear();
        for (String id : identifiers) {
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            p.codes.put(normalize(id), code);
            lastCodes.put(normalize(id), code);
            ApiServer.LOG.info("verification code for " + normalize(id) + ": " + code);
        }
        p.expires = Instant.now().getEpochSecond() + CODE_LIFETIME_SECONDS;
        p.attemptsLeft = CODE_ATTEMPTS;
        pending.put(p.authToken, p);
        JsonObject res = ok("A verification code was sent to " + String.join(" and ", p.codes.keySet()));
        res.addProperty("auth-token", p.authToken);
        res.addProperty("otp-expiration-timestamp", String.valueOf(p.expires));
        res.addProperty("resend-otp-max-attempts", CODE_SENDS);
        res.addProperty("resend-opt-attempts-left", p.sendsLeft);
        return res;
    }

    /** verify-code takes one code; verify-email (email change) takes "oldCode:newCode". */
    private JsonObject verify(JsonObject b) {
        Pending p = pending.get(s(b, "auth-token"));
        if (p == null || p.codes.isEmpty()) return fail("E301", "No verification is waiting. Please start again.");
        if (Instant.now().getEpochSecond() > p.expires) {
            pending.remove(p.authToken);
            return fail("E303", "The verification code has expired.");
        }
        if (!String.join(":", p.codes.values()).equals(s(b, "verification-code").trim())) {
            if (--p.attemptsLeft <= 0) {
                pending.remove(p.authToken);
                return fail("E304", "Too many wrong codes. Please request a new code.");
            }
            return fail("E302", "The verification code is not correct.");
        }
        pending.remove(p.authToken);
        User u = p.user;
        String deviceToken = p.deviceToken;
        switch (p.action) {
            case "register":
                u = new User();
                if (p.identifierType.equalsIgnoreCase("phone")) u.phone = p.identifier; else u.email = p.identifier;
                for (String key : List.of("first-name", "last-name", "gender", "dob", "country")) u.profile.addProperty(key, s(p.profile, key));
                u.profile.addProperty("photo", p.photo);
                u.region = p.region;
                users.add(u);
                notify(u, "app-notification", "Welcome", "Your profile is ready. Add your first card from the directory.");
                // a new user signs in on this device, as on restore
            case "restore":
            case "login":
                if (!p.region.isEmpty()) u.regions.add(p.region);
                if (u.region.isEmpty()) u.region = p.region;
                deviceToken = addDevice(u, p.deviceBody).token;
                break;
            case "add-alternate-email": u.alternates.add(p.value); break;
            case "unlink-alternate-email": u.alternates.remove(p.value); break;
            case "update-credential":
                if (p.value.contains("@")) u.email = p.value; else u.phone = p.value;
                break;
            case "add-credential": u.phone = p.value; break;
            case "unlink-credential": u.phone = ""; break;
            case "unlink-card": u.cards.removeIf(c -> s(c, "card-id").equals(p.value)); break;
            case "unlink-device": u.devices.removeIf(d -> d.id.equals(p.value) || d.token.equals(p.value)); break;
            default: break;
        }
        JsonObject res = ok("Verified");
        res.addProperty("action", p.action);
        res.addProperty("user-token", u.userToken);
        res.addProperty("device-token", deviceToken);
        return res;
    }

    /** Sign-in with a token from Google, Microsoft or an organisation's SSO; its email claim names the user. */
    private JsonObject autoRegister(JsonObject b) {
        JsonObject claims = claims(s(b, "token"));
        String email = normalize(s(claims, "email").isEmpty() ? s(claims, "preferred_username") : s(claims, "email"));
        if (!email.contains("@") || expired(claims)) return fail("E208", "The sign-in token is not valid.");
        User u = find(email);
        String action = u == null ? "register" : "login";
        if (u == null) {
            u = new User();
            u.email = email;
            u.profile.addProperty("first-name", s(claims, "given_name"));
            u.profile.addProperty("last-name", s(claims, "family_name"));
            u.profile.addProperty("photo", s(claims, "picture"));
            u.region = s(b, "region");
            users.add(u);
            notify(u, "app-notification", "Welcome", "Your profile is ready. Add your first card from the directory.");
        }
        if (!s(b, "region").isEmpty()) u.regions.add(s(b, "region"));
        Device d = addDevice(u, b);
        JsonObject res = ok("Signed in");
        res.addProperty("action", action);
        res.addProperty("user-token", u.userToken);
        res.addProperty("device-token", d.token);
        return res;
    }

    /** unlink-device endpoint: starts an account change; the code goes where the change must be proven. */
    private JsonObject unlink(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        String action = s(b, "action");
        String value = action.contains("email") || action.contains("credential") ? normalize(s(b, "value")) : s(b, "value");
        List<String> to;
        switch (action) {
            case "add-alternate-email":
            case "add-credential":
            case "update-credential":
                if (value.isEmpty()) return fail("E201", "An email address or phone number is required.");
                if (find(value) != null) return fail("E203", value + " is already in use.");
                to = action.equals("update-credential") && value.contains("@") ? List.of(u.email, value) : List.of(value);
                break;
            case "unlink-alternate-email":
                if (!u.alternates.contains(value)) return fail("E204", value + " is not linked to this profile.");
                to = List.of(value);
                break;
            case "unlink-card":
                if (card(u, value) == null) return fail("E1103", "The card was not found.");
                to = List.of(primary(u));
                break;
            case "unlink-device":
                if (u.devices.stream().noneMatch(d -> d.id.equals(value) || d.token.equals(value))) return fail("E205", "The device was not found.");
                to = List.of(primary(u));
                break;
            case "unlink-credential":
                to = List.of(primary(u));
                break;
            default:
                return fail("E400", "Unknown action " + action);
        }
        Pending p = new Pending();
        p.authToken = s(b, "auth-token").isEmpty() ? token() : s(b, "auth-token");
        p.identifier = to.get(0);
        p.identifierType = "email";
        p.action = action;
        p.value = value;
        p.user = u;
        p.deviceToken = s(b, "device-token");
        return sendCode(p, to);
    }

    private JsonObject logout(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        u.devices.removeIf(d -> d.token.equals(s(b, "device-token")));
        return ok("Signed out");
    }

    // ---------------------------------------------------------------- dashboard and profile

    private JsonObject syncUserData(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        JsonObject app = new JsonObject();
        app.addProperty("force-update", false);
        app.add("update-notification", null);
        app.addProperty("native", true);
        app.addProperty("show-ratings", false);
        JsonArray devices = new JsonArray();
        for (Device d : u.devices) devices.add(deviceJson(d, true));
        JsonArray cards = new JsonArray();
        u.cards.forEach(cards::add);
        JsonObject res = ok("");
        res.add("app", app);
        res.add("user", userJson(u));
        res.add("devices", devices);
        res.add("cards", cards);
        return res;
    }

    private JsonObject registerDevice(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        Device d = u.devices.stream().filter(x -> x.token.equals(s(b, "device-token"))).findFirst().orElseThrow();
        d.pushToken = s(b, "device-notification-token");
        JsonObject res = ok("Device registered");
        res.add("device", deviceJson(d, false));
        return res;
    }

    /** Each SSO token stays valid while it carries an email and has not expired. */
    private JsonObject refreshTokens(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        JsonArray data = new JsonArray();
        for (String t : strings(b, "tokens")) {
            JsonObject claims = claims(t);
            JsonObject item = new JsonObject();
            item.addProperty("token", t);
            item.addProperty("email", s(claims, "email"));
            item.addProperty("code", s(claims, "email").isEmpty() || expired(claims) ? "INVALID" : "OK");
            item.addProperty("institution-id", s(claims, "iid"));
            item.addProperty("retry-interval", 3600);
            data.add(item);
        }
        JsonObject res = ok("Tokens checked");
        res.add("data", data);
        return res;
    }

    private JsonObject activateCard(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        JsonObject card = card(u, s(b, "card-id"));
        if (card == null) return fail("E1103", "The card was not found.");
        JsonObject claims = claims(s(b, "token"));
        if (s(claims, "email").isEmpty() || expired(claims)) return fail("E208", "The sign-in token is not valid.");
        card.getAsJsonObject("card-design").addProperty("card-active", true);
        card.addProperty("last-updated", now());
        JsonObject res = ok("The card is active");
        res.addProperty("email", s(claims, "email"));
        res.addProperty("token", s(b, "token"));
        res.addProperty("card-id", s(card, "card-id"));
        return res;
    }

    private JsonObject updateUser(JsonObject b, Map<String, byte[]> files) {
        User u = session(b);
        if (u == null) return sessionError();
        JsonObject user = obj(b, "user");
        switch (s(b, "action")) {
            case "unlink-photo":
                u.profile.addProperty("photo", "");
                break;
            case "update-migration-info":
                JsonObject moved = obj(obj(b, "migration-info"), "migrated-region");
                u.migratedFrom.add(s(moved, "source"));
                u.region = s(moved, "target");
                u.regions.add(u.region);
                break;
            case "add-alternate-email":
                String email = normalize(s(claims(s(user, "token")), "email"));
                if (!email.contains("@")) return fail("E208", "The sign-in token is not valid.");
                if (find(email) != null && find(email) != u) return fail("E203", email + " is already in use.");
                if (!u.emails().contains(email)) u.alternates.add(email);
                break;
            default:
                for (String key : List.of("first-name", "last-name", "gender", "dob", "street", "city", "zip", "state", "country")) {
                    if (!s(user, key).isEmpty()) u.profile.addProperty(key, s(user, key));
                }
                if (!s(user, "phone").isEmpty()) u.phone = normalize(s(user, "phone"));
                if (files.containsKey("photo")) u.profile.addProperty("photo", store(files.get("photo")));
        }
        JsonObject res = ok("Your profile was updated");
        res.add("user", userJson(u));
        return res;
    }

    // ---------------------------------------------------------------- organisations and cards

    private JsonObject searchOrganizations(JsonObject b) {
        String name = s(b, "search-name").toLowerCase();
        JsonObject filters = obj(b, "advanced-filters");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject org : organizations) {
            if (!s(b, "region").isEmpty() && !s(org, "region").equalsIgnoreCase(s(b, "region"))) continue;
            if (!name.isEmpty() && !(s(org, "name") + " " + s(org, "nicknames")).toLowerCase().contains(name)) continue;
            if (!s(b, "zip").isEmpty() && !s(org, "zip").equals(s(b, "zip"))) continue;
            if (!s(filters, "domain").isEmpty() && !s(org, "institute-email-id").endsWith(s(filters, "domain"))) continue;
            if (s(filters, "sso-enabled").equals("true") && s(org, "sso-url").isEmpty()) continue;
            found.add(org);
        }
        int limit = num(b, "limit") > 0 ? num(b, "limit") : 20;
        int offset = num(b, "offset");
        JsonArray page = new JsonArray();
        found.stream().skip(offset).limit(limit).forEach(page::add);
        JsonObject res = ok("");
        res.addProperty("total-found", found.size());
        res.addProperty("limit", limit);
        res.addProperty("offset", offset);
        res.add("organizations", page);
        return res;
    }

    private JsonObject getOrganization(JsonObject b) {
        JsonObject org = organization(s(b, "institute-id"));
        if (org == null) return fail("E1201", "The organization was not found.");
        org = org.deepCopy();
        if (!s(b, "template-id").isEmpty()) {
            JsonArray cards = new JsonArray();
            for (JsonElement c : org.getAsJsonArray("cards")) {
                if (s(c.getAsJsonObject(), "card-template-id").equals(s(b, "template-id"))) cards.add(c);
            }
            org.add("cards", cards);
        }
        JsonObject res = ok("");
        res.addProperty("total-found", 1);
        res.add("organization", org);
        JsonArray list = new JsonArray();
        list.add(org);
        res.add("organizations", list);
        return res;
    }

    /**
     * The card workflow, one step per request ("action"): initialize, check-card-exists,
     * create-card, update-card, upload-photo (multipart image parts), confirm-update.
     */
    private JsonObject issueCard(JsonObject b, Map<String, byte[]> files) {
        User u = session(b);
        if (u == null) return sessionError();
        JsonObject card = card(u, s(b, "card-id"));
        String templateId = s(b, "card-template-id").isEmpty() && card != null ? s(card, "card-template-id") : s(b, "card-template-id");
        JsonObject org = null, template = null;
        for (JsonObject o : organizations) {
            for (JsonElement c : o.getAsJsonArray("cards")) {
                if (s(c.getAsJsonObject(), "card-template-id").equals(templateId)) {
                    org = o;
                    template = c.getAsJsonObject();
                }
            }
        }
        if (template == null) return fail("E1101", "The card template was not found.");
        if (card == null) card = u.cards.stream().filter(c -> s(c, "card-template-id").equals(templateId)).findFirst().orElse(null);
        List<String> steps = template.has("workflow-steps") ? strings(template, "workflow-steps") : DEFAULT_STEPS;
        String action = s(b, "action");
        String next;
        switch (action) {
            case "initialize":
                next = steps.get(0);
                if (card == null) card = blankCard(org, template, u, b);
                break;
            case "check-card-exists":
                next = card != null ? "confirm-update" : after(steps, action);
                if (card == null) card = blankCard(org, template, u, b);
                break;
            case "create-card":
            case "update-card":
                if (action.equals("create-card") && card != null) return fail("E1119", "You already have this card.");
                if (action.equals("update-card") && card == null) return fail("E1103", "The card was not found.");
                JsonObject draft = card != null ? card.deepCopy() : blankCard(org, template, u, b);
                setFields(draft, b);
                JsonArray errors = validate(draft);
                if (!errors.isEmpty()) {
                    JsonObject res = new JsonObject();
                    res.addProperty("status", "failure");
                    res.add("error-info", errors);
                    return res;
                }
                draft.addProperty("last-updated", now());
                if (card == null) {
                    draft.addProperty("card-id", token());
                    draft.addProperty("created-at", now());
                    u.cards.add(draft);
                    for (JsonObject inv : invitations) {
                        if (s(inv, "template-id").equals(templateId) && u.emails().contains(s(inv, "invitation-email"))) {
                            inv.addProperty("status", "accepted");
                            inv.addProperty("accepted-at", now());
                        }
                    }
                    notify(u, "app-notification", s(draft, "card-title") + " issued", "Your " + s(draft, "card-name") + " from " + s(org, "name") + " is on your dashboard.");
                } else {
                    u.cards.set(u.cards.indexOf(card), draft);
                }
                card = draft;
                next = after(steps, "create-card");
                break;
            case "upload-photo":
                if (card == null) return fail("E1103", "The card was not found.");
                byte[] image = null;
                for (String part : List.of("img_cropped_3_4", "thumb", "img_cropped_1_1", "img_original")) {
                    if (image == null) image = files.get(part);
                }
                if (image == null) return fail("E1102", "No photo was sent.");
                String url = store(image);
                for (JsonElement f : card.getAsJsonArray("fields")) {
                    if (s(f.getAsJsonObject(), "field-key").equals("thumb")) f.getAsJsonObject().addProperty("field-value", url);
                }
                card.addProperty("last-updated", now());
                next = after(steps, action);
                break;
            case "confirm-update":
                if (card == null) return fail("E1103", "The card was not found.");
                card.getAsJsonObject("card-design").addProperty("card-active", true);
                card.addProperty("last-updated", now());
                next = "";
                break;
            default:
                return fail("E1104", "Unknown card step " + action);
        }
        JsonObject res = ok("");
        res.add("card", card);
        if (action.equals("initialize")) res.add("workflow-steps", array(steps)); // the step list comes with the first answer; later answers name only the next step
        res.addProperty("next-step-action", next);
        res.addProperty("next-step-required", !next.isEmpty());
        res.addProperty("institute-id", s(org, "institute-id"));
        res.add("sso-settings", card.get("sso-settings"));
        return res;
    }

    /** A card of a template for this user, not yet issued: profile values fill the profile fields. */
    private JsonObject blankCard(JsonObject org, JsonObject template, User u, JsonObject b) {
        JsonObject card = template.deepCopy();
        for (String orgOnly : List.of("installation", "requires-validation", "workflow-steps")) card.remove(orgOnly);
        card.addProperty("card-id", "");
        card.addProperty("api-token", token());
        card.addProperty("card-credential", String.valueOf(100_000_000 + RANDOM.nextInt(900_000_000)));
        card.addProperty("organization", s(org, "name"));
        card.addProperty("institute-id", s(org, "institute-id"));
        card.addProperty("institute-email-id", s(org, "institute-email-id"));
        card.addProperty("created-at", "");
        card.addProperty("last-updated", "");
        JsonObject user = userJson(u);
        for (String list : List.of("fields", "authentication-fields")) {
            for (JsonElement f : card.getAsJsonArray(list)) {
                JsonObject field = f.getAsJsonObject();
                if (s(field, "field-source").equals("profile")) field.addProperty("field-value", s(user, s(field, "field-source-key")));
                if (s(field, "field-key").equals("barcode-id")) field.addProperty("field-value", s(card, "card-credential"));
            }
        }
        setFields(card, b);
        return card;
    }

    private static void setFields(JsonObject card, JsonObject b) {
        if (!b.has("fields") || !b.get("fields").isJsonArray()) return;
        for (JsonElement sent : b.getAsJsonArray("fields")) {
            for (String list : List.of("fields", "authentication-fields")) {
                for (JsonElement f : card.getAsJsonArray(list)) {
                    JsonObject field = f.getAsJsonObject();
                    String key = s(field, "field-key");
                    if (!key.isEmpty() && !key.equals("thumb") && key.equals(s(sent.getAsJsonObject(), "field-key"))) {
                        field.addProperty("field-value", s(sent.getAsJsonObject(), "field-value"));
                    }
                }
            }
        }
    }

    private static JsonArray validate(JsonObject card) {
        JsonArray errors = new JsonArray();
        for (JsonElement f : card.getAsJsonArray("fields")) {
            JsonObject field = f.getAsJsonObject();
            String value = s(field, "field-value");
            String problem = null;
            if (s(field, "field-key").equals("thumb")) continue;
            if (s(field, "field-required").equals("true") && value.isEmpty()) problem = s(field, "field-label") + " is required.";
            else if (!value.isEmpty() && value.length() < num(field, "field-min-length")) problem = s(field, "field-label") + " is too short.";
            else if (num(field, "field-max-length") > 0 && value.length() > num(field, "field-max-length")) problem = s(field, "field-label") + " is too long.";
            if (problem == null) continue;
            JsonObject error = new JsonObject();
            error.addProperty("field-key", s(field, "field-key"));
            error.addProperty("error-code", "E1105");
            error.addProperty("error-message", problem);
            errors.add(error);
        }
        return errors;
    }

    private JsonObject companionCredentials(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        JsonObject card = card(u, s(b, "card-id"));
        JsonObject access = card == null ? null : obj(card, "access-control");
        JsonObject config = null;
        if (access != null && s(access, "acs-enabled").equals("true") && access.has("config")) {
            for (JsonElement c : access.getAsJsonArray("config")) {
                if (config == null || s(c.getAsJsonObject(), "vendor").equalsIgnoreCase(s(b, "companion-app"))) config = c.getAsJsonObject();
            }
        }
        if (config == null) return fail("E1301", "This card has no companion access.");
        JsonObject credentials = new JsonObject();
        credentials.addProperty("app-link", s(config, "app-link"));
        credentials.addProperty("token", companionTokens.computeIfAbsent(s(card, "card-id") + "/" + s(config, "vendor"), k -> token()));
        JsonObject control = new JsonObject();
        control.addProperty("vendor", s(config, "vendor"));
        control.add("credentials", credentials);
        JsonObject res = ok("");
        res.addProperty("user-token", u.userToken);
        res.addProperty("device-token", s(b, "device-token"));
        res.addProperty("card-id", s(card, "card-id"));
        res.add("access-control", control);
        return res;
    }

    // ---------------------------------------------------------------- invitations

    private JsonObject cardInvitations(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        List<String> emails = new ArrayList<>();
        for (String id : strings(b, "identifiers")) if (u.emails().contains(normalize(id))) emails.add(normalize(id));
        if (emails.isEmpty()) emails = u.emails();
        List<JsonObject> mine = invitationsFor(emails, ""); // every region's invitations; each names its region
        int limit = num(b, "limit") > 0 ? num(b, "limit") : 20;
        int offset = num(b, "offset");
        JsonArray page = new JsonArray();
        for (int i = mine.size() - 1 - offset; i >= 0 && page.size() < limit; i--) page.add(mine.get(i));
        JsonObject res = ok("");
        res.addProperty("limit", limit);
        res.addProperty("offset", offset);
        res.addProperty("timestamp", now());
        res.add("invitations", page);
        return res;
    }

    private JsonObject updateInvitation(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        JsonObject inv = invitationsFor(u.emails(), "").stream()
                .filter(i -> s(i, "invitation-id").equals(s(b, "invitation-id"))).findFirst().orElse(null);
        if (inv == null) return fail("E1202", "The invitation was not found.");
        String status = Map.of("view", "viewed", "archive", "archived", "accept", "accepted", "reject", "rejected").get(s(b, "action"));
        if (status == null) return fail("E400", "Unknown action " + s(b, "action"));
        inv.addProperty("status", status);
        if (status.equals("viewed")) inv.addProperty("viewed-at", now());
        if (status.equals("accepted")) inv.addProperty("accepted-at", now());
        JsonObject res = ok("The invitation was " + status);
        res.addProperty("action", s(b, "action"));
        res.addProperty("invitation-id", s(inv, "invitation-id"));
        return res;
    }

    private List<JsonObject> invitationsFor(Collection<String> emails, String region) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject inv : invitations) {
            if (!emails.contains(s(inv, "invitation-email")) || s(inv, "status").equals("archived")) continue;
            if (region.isEmpty() || s(inv, "region").equalsIgnoreCase(region)) found.add(inv);
        }
        return found;
    }

    private JsonObject invitationCounts(Collection<String> identifiers, String region) {
        List<String> emails = new ArrayList<>();
        for (String id : identifiers) emails.add(normalize(id));
        JsonObject counts = new JsonObject();
        for (String status : List.of("new", "pending", "viewed", "archived", "rejected")) counts.addProperty(status, 0);
        for (JsonObject inv : invitations) {
            if (!emails.contains(s(inv, "invitation-email")) || !(region.isEmpty() || s(inv, "region").equalsIgnoreCase(region))) continue;
            String status = s(inv, "status");
            if (counts.has(status)) counts.addProperty(status, counts.get(status).getAsInt() + 1);
            if (status.equals("new") || status.equals("viewed")) counts.addProperty("pending", counts.get("pending").getAsInt() + 1);
        }
        return counts;
    }

    // ---------------------------------------------------------------- notifications

    private void notify(User u, String category, String title, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(nextNotificationId++));
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("full-message", message);
        n.addProperty("view-url-option", "");
        n.addProperty("redirect-url", "");
        n.addProperty("sent-at", now());
        n.addProperty("read", "false");
        n.addProperty("read-at", "");
        n.addProperty("media", "");
        n.addProperty("deviice", "");
        n.addProperty("message-category", category);
        u.notifications.add(n);
    }

    private JsonObject notifications(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        int limit = num(b, "limit") > 0 ? num(b, "limit") : 10;
        JsonArray page = new JsonArray();
        int skipped = 0;
        for (int i = u.notifications.size() - 1; i >= 0 && page.size() < limit; i--) {
            JsonObject n = u.notifications.get(i);
            if (!inCategory(n, s(b, "message-category"))) continue;
            if (skipped++ >= num(b, "offset")) page.add(n);
        }
        JsonObject res = ok("");
        res.addProperty("timestamp", now());
        res.addProperty("limit", limit);
        res.add("notifications", page);
        return res;
    }

    private JsonObject notificationMeta(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        int app = 0, inbox = 0;
        String last = "";
        for (JsonObject n : u.notifications) {
            last = s(n, "sent-at");
            if (s(n, "read").equals("true")) continue;
            if (s(n, "message-category").equals("message-inbox")) inbox++; else app++;
        }
        JsonObject push = new JsonObject();
        push.addProperty("unread-app-notification", app);
        push.addProperty("unread-message-inbox", inbox);
        push.addProperty("unread-count", app + inbox);
        push.addProperty("last-message-time", last);
        JsonObject version = new JsonObject();
        version.add("update-notification", null);
        version.addProperty("force-update", false);
        JsonObject res = ok("");
        res.add("card-invitations", invitationCounts(u.emails(), s(b, "region")));
        res.add("push-notifications", push);
        res.addProperty("card-migrated", !u.migratedFrom.isEmpty());
        res.add("version-notification", version);
        return res;
    }

    /** Actions read and archive take an id; read-all and archive-all take the message category. */
    private JsonObject updateNotification(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        String action = s(b, "action");
        boolean all = action.endsWith("-all");
        List<JsonObject> hit = new ArrayList<>();
        for (JsonObject n : u.notifications) {
            if (all ? inCategory(n, s(b, "message-category")) : s(n, "id").equals(s(b, "id"))) hit.add(n);
        }
        if (!all && hit.isEmpty()) return fail("E1401", "The notification was not found.");
        if (action.startsWith("archive")) {
            u.notifications.removeAll(hit);
        } else if (action.startsWith("read")) {
            for (JsonObject n : hit) {
                n.addProperty("read", "true");
                n.addProperty("read-at", now());
            }
        } else {
            return fail("E400", "Unknown action " + action);
        }
        JsonObject res = ok(all ? "All messages updated" : "Message updated");
        res.addProperty("id", s(b, "id"));
        res.addProperty("action", action);
        return res;
    }

    private static boolean inCategory(JsonObject n, String category) {
        return category.isEmpty() || s(n, "message-category").equals(category);
    }

    /** For each of the user's addresses given as identifiers, every address of that user. */
    private JsonObject emailAliases(JsonObject b) {
        User u = session(b);
        if (u == null) return sessionError();
        JsonArray aliases = new JsonArray();
        for (String id : strings(b, "identifiers")) {
            if (!u.emails().contains(normalize(id))) continue;
            JsonObject alias = new JsonObject();
            alias.addProperty("email", normalize(id));
            alias.add("aliases", array(u.emails()));
            aliases.add(alias);
        }
        JsonObject res = ok("");
        res.add("email-aliases", aliases);
        return res;
    }

    // ---------------------------------------------------------------- helpers

    private User find(String identifier) {
        String id = normalize(identifier);
        for (User u : users) {
            if (id.contains("@") ? u.emails().contains(id) : !id.isEmpty() && u.phone.equals(id)) return u;
        }
        return null;
    }

    /** The user whose user-token and device-token the body carries, or null. */
    private User session(JsonObject b) {
        for (User u : users) {
            if (u.userToken.equals(s(b, "user-token")) && u.devices.stream().anyMatch(d -> d.token.equals(s(b, "device-token")))) return u;
        }
        return null;
    }

    private static JsonObject sessionError() {
        return fail("SB401", "This device is no longer signed in. Please sign in again.");
    }

    private Device addDevice(User u, JsonObject b) {
        Device d = u.devices.stream().filter(x -> x.id.equals(s(b, "device-id"))).findFirst().orElse(null);
        if (d == null) {
            d = new Device();
            u.devices.add(d);
        }
        d.id = s(b, "device-id");
        d.token = token();
        d.make = s(b, "device-make");
        d.model = s(b, "device-model");
        d.type = s(b, "device-type").isEmpty() ? "Android" : s(b, "device-type");
        return d;
    }

    private static JsonObject deviceJson(Device d, boolean full) {
        JsonObject j = new JsonObject();
        j.addProperty("device-make", d.make);
        j.addProperty("device-model", d.model);
        j.addProperty("device-type", d.type);
        j.addProperty("device-notification-token", d.pushToken);
        if (full) {
            j.addProperty("device-registered", d.registered);
            j.addProperty("device-id", d.id);
        }
        return j;
    }

    private static JsonObject userJson(User u) {
        JsonObject j = u.profile.deepCopy();
        j.addProperty("full-name", fullName(u));
        j.addProperty("thumb", s(u.profile, "photo"));
        j.addProperty("email", u.email);
        j.addProperty("phone", u.phone);
        j.addProperty("country-shortname", s(u.profile, "country"));
        j.addProperty("phone-country-shortname", "");
        j.addProperty("user-token", u.userToken);
        j.addProperty("region", u.region);
        j.add("alternate-emails", array(u.alternates));
        return j;
    }

    private static String fullName(User u) {
        return (s(u.profile, "first-name") + " " + s(u.profile, "last-name")).trim();
    }

    private static String primary(User u) {
        return u.email.isEmpty() ? u.phone : u.email;
    }

    private static JsonObject card(User u, String cardId) {
        return u.cards.stream().filter(c -> !cardId.isEmpty() && s(c, "card-id").equals(cardId)).findFirst().orElse(null);
    }

    private JsonObject organization(String instituteId) {
        return organizations.stream().filter(o -> s(o, "institute-id").equals(instituteId)).findFirst().orElse(null);
    }

    private static String after(List<String> steps, String step) {
        int at = steps.indexOf(step);
        return at >= 0 && at + 1 < steps.size() ? steps.get(at + 1) : "";
    }

    private String store(byte[] bytes) {
        String id = token();
        media.put(id, bytes);
        return origin + "/media/" + id;
    }

    /** The claims of a JWT; its signature is not checked (the sign-in services are stand-ins). */
    private static JsonObject claims(String jwt) {
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static boolean expired(JsonObject claims) {
        return claims.has("exp") && claims.get("exp").getAsLong() < Instant.now().getEpochSecond();
    }

    /** Emails in lower case; phone numbers as "+" and digits. */
    static String normalize(String identifier) {
        String id = identifier == null ? "" : identifier.trim();
        return id.contains("@") ? id.toLowerCase() : id.replaceAll("[^+0-9]", "");
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        return s(o, key).isEmpty() ? 0 : (int) Double.parseDouble(s(o, key));
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) list.add(x.getAsString());
        return list;
    }

    private static JsonArray array(Collection<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        o.addProperty("error-code", code);
        o.addProperty("error-message", message);
        o.addProperty("message", message);
        return o;
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
