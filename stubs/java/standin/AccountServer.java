// Stand-in for the account cloud service (sign-up, sign-in, mail registration) on 127.0.0.1; keeps accounts in memory.
package standin;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers POST /ws/awscusinfo.asmx/call (form AppID, AppKey, ApiID, ParaJson) for the ApiIDs
 * w000000012 Register, w000000011 Login and w000000019 OpenID sign-in, and the mail registration
 * /allegrosmart/userregistration_request and _confirm, in the "ResultCode=..;ResultDesc=..;" text
 * (OpenID sign-in: XML elements) that com.teltario.account.WSParserXML reads.
 */
public class AccountServer extends NanoHTTPD {

    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, String> mOpenIds = new HashMap<String, String>();
    private final Map<String, String> mMailedCodes = new HashMap<String, String>();
    private final Random mRandom = new Random();

    public AccountServer() {
        // Listens on the loopback address only, at a free port the system picks when the server
        // starts, so only programs on this machine reach it.
        super("127.0.0.1", 0);
    }

    // The code last mailed to this address by userregistration_request
    public synchronized String mailedCode(String mail) {
        return mMailedCodes.get(mail);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> form;
        try {
            session.parseBody(new HashMap<String, String>());
            form = session.getParms();
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        String uri = session.getUri();
        if (uri.equals("/allegrosmart/userregistration_request")) {
            return registrationRequest(form.get("mail"));
        } else if (uri.equals("/allegrosmart/userregistration_confirm")) {
            return registrationConfirm(form.get("mail"), form.get("code"), form.get("passwd"));
        } else if (!uri.equals("/ws/awscusinfo.asmx/call")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, uri);
        }
        Map<?, ?> para = new Gson().fromJson(form.get("ParaJson"), Map.class);
        if (para == null) {
            para = new HashMap<String, String>();
        }
        String apiId = String.valueOf(form.get("ApiID"));
        String login = (String) para.get("login");
        if (apiId.equals("w000000012")) {
            return register(login, (String) para.get("passwd"), (String) para.get("openid_type"), (String) para.get("openid_uid"));
        } else if (apiId.equals("w000000011")) {
            return login(login, (String) para.get("passwd"));
        } else if (apiId.equals("w000000019")) {
            return openIdLogin(para.get("openid_type") + ":" + para.get("openid_uid"));
        }
        return reply(0, "Parameters Error (ApiID).", null);
    }

    private Response register(String login, String passwd, String openIdType, String openIdUid) {
        if (isEmpty(login) || (isEmpty(passwd) && isEmpty(openIdUid))) {
            return reply(0, "param can not empty", null);
        }
        if (mPasswords.containsKey(login)) {
            return reply(0, "This account already registered", null);
        }
        mPasswords.put(login, passwd);
        if (!isEmpty(openIdUid)) {
            mOpenIds.put(openIdType + ":" + openIdUid, login);
        }
        return reply(1, "success", null);
    }

    private Response login(String login, String passwd) {
        if (isEmpty(login) || isEmpty(passwd)) {
            return reply(0, "param can not empty", null);
        }
        if (!mPasswords.containsKey(login)) {
            return reply(0, "login error", null);
        }
        if (!passwd.equals(mPasswords.get(login))) {
            return reply(0, "password error", null);
        }
        return reply(1, "success", login);
    }

    private Response openIdLogin(String openId) {
        String login = mOpenIds.get(openId);
        String body = login == null
                ? "<ResultCode>0</ResultCode><ResultDesc>this open id is not an ASUS Account</ResultDesc>"
                : "<ResultCode>1</ResultCode><ResultDesc>success</ResultDesc><ReturnData>" + returnData(login) + "</ReturnData>";
        return newFixedLengthResponse(Response.Status.OK, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result>" + body + "</Result>");
    }

    private Response registrationRequest(String mail) {
        if (isEmpty(mail)) {
            return reply(0, "param can not empty", null);
        }
        if (mPasswords.containsKey(mail)) {
            return reply(0, "This account already registered", null);
        }
        String code = String.valueOf(10000 + mRandom.nextInt(90000));
        mMailedCodes.put(mail, code);
        // The code is printed to standard output instead of being mailed; callers read it back
        // through mailedCode.
        System.out.println("AccountServer: mail to " + mail + ": verification code " + code);
        return reply(1, "success", null);
    }

    private Response registrationConfirm(String mail, String code, String passwd) {
        if (isEmpty(mail) || isEmpty(code) || isEmpty(passwd)) {
            return reply(0, "param can not empty", null);
        }
        if (!code.equals(mMailedCodes.get(mail))) {
            return reply(0, "verification code error", null);
        }
        mMailedCodes.remove(mail);
        return register(mail, passwd, null, null);
    }

    private static String returnData(String login) {
        return "[" + new Gson().toJson(Collections.singletonMap("login", login)) + "]";
    }

    private static Response reply(int resultCode, String resultDesc, String login) {
        String text = "ResultCode=" + resultCode + ";ResultDesc=" + resultDesc + ";"
                + (login == null ? "" : "ReturnData=" + returnData(login) + ";");
        return newFixedLengthResponse(Response.Status.OK, "text/xml",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><string>" + text + "</string>");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
