// Stand-in for the IFAA server behind api/ifaaForwarding/ifaaForwardingMsg.fish: registrations per user and auth type.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the etas client's messages by their "action". Registering hands the phone a new token to sign and keeps
 * it once the phone's answer carries it; authenticating hands out "token:challenge" and accepts only that answer.
 * Replies are the raw {version, transaction, ifaa{code, message, token}} JSON, with no envelope.
 */
public class IfaaForwarding {
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> pendingTokens = new HashMap<>();
    private final Map<String, String> challenges = new HashMap<>();

    public synchronized String handle(String requestJson) {
        JsonObject request;
        JsonObject ifaa;
        try {
            request = JsonParser.parseString(requestJson).getAsJsonObject();
            ifaa = request.getAsJsonObject("ifaa");
        } catch (RuntimeException e) {
            return reply(new JsonObject(), 3, "bad request", null);
        }
        if (ifaa == null) {
            return reply(request, 3, "no ifaa", null);
        }
        String key = text(ifaa, "userid") + "|" + text(ifaa, "authType");
        String registered = tokens.get(key);
        switch (text(request, "action")) {
            case "request/cap":
                return registered == null ? reply(request, 2, "not registered", null) : reply(request, 0, null, registered);
            case "request/register": {
                String token = UUID.randomUUID().toString();
                pendingTokens.put(key, token);
                return reply(request, 0, phoneMessage("reg", token), null);
            }
            case "response/register": {
                String token = pendingTokens.remove(key);
                // The phone's answer is only decoded and compared as plain text with the token
                // handed out, here and for authentication below, whereas a real IFAA server checks
                // a signature made with the key the phone's trusted app registered.
                if (token == null || !token.equals(phoneAnswer(ifaa))) {
                    return reply(request, 3, "registration does not match", null);
                }
                tokens.put(key, token);
                return reply(request, 0, null, token);
            }
            case "request/auth": {
                if (registered == null || !registered.equals(text(ifaa, "token"))) {
                    return reply(request, 2, "not registered", null);
                }
                String challenge = registered + ":" + UUID.randomUUID();
                challenges.put(key, challenge);
                return reply(request, 0, phoneMessage("auth", challenge), null);
            }
            case "response/auth": {
                String challenge = challenges.remove(key);
                boolean ok = challenge != null && challenge.equals(phoneAnswer(ifaa));
                return ok ? reply(request, 0, null, null) : reply(request, 4, "authentication does not match", null);
            }
            case "request/addtemplateid":
                return registered == null ? reply(request, 2, "not registered", null) : reply(request, 0, null, null);
            case "request/dereg":
                if (registered == null || !registered.equals(text(ifaa, "token"))) {
                    return reply(request, 2, "not registered", null);
                }
                tokens.remove(key);
                return reply(request, 0, phoneMessage("dereg", registered), null);
            default:
                return reply(request, 3, "unknown action", null);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Base64 of the IFAF message for the phone's trusted app. */
    private static String phoneMessage(String op, String data) {
        JsonObject header = new JsonObject();
        header.addProperty("op", op);
        JsonObject signed = new JsonObject();
        signed.addProperty("identifyData", Base64.getUrlEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)));
        JsonObject message = new JsonObject();
        message.add("header", header);
        message.add("signedData", signed);
        return Base64.getEncoder().encodeToString(message.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** What the trusted app answered, from the client's Base64 message; null when unreadable. */
    private static String phoneAnswer(JsonObject ifaa) {
        try {
            String json = new String(Base64.getMimeDecoder().decode(text(ifaa, "message")), StandardCharsets.UTF_8);
            String data = text(JsonParser.parseString(json).getAsJsonObject(), "data");
            return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String reply(JsonObject request, int code, String message, String token) {
        JsonObject ifaa = new JsonObject();
        ifaa.addProperty("code", code);
        ifaa.addProperty("message", message);
        ifaa.addProperty("token", token);
        JsonObject reply = new JsonObject();
        reply.addProperty("version", "1.0.0");
        reply.add("transaction", request.get("transaction"));
        reply.add("ifaa", ifaa);
        return reply.toString();
    }
}
