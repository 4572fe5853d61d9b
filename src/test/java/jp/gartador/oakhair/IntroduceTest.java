/*
 * Covers the invite page and the encrypted storage of a sharing token. The invite code shown is
 * the member id zero-padded to seven digits, which the server's USER_CHECK_REQUEST resolves back
 * to the member. The token tests drive the page's web view sign-in, read the stored tokens
 * straight from the app's preference file, and decrypt them with CommonCrypt using the CRYPT_TYPE
 * stored beside them. They also check the tokens after a restart and after migrating tokens
 * written with type 0.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import jp.gartador.oakhair.common.method.CommonCrypt;
import jp.gartador.oakhair.fragment.IntroduceFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IntroduceTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The same preference file the app uses, named pref_key + "_" + pallet_app_id.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.pref_key) + "_" + app.getString(R.string.pallet_app_id),
                Context.MODE_PRIVATE);
    }

    /** A stored token decrypted as re_generate reads it. */
    private String stored(String key, int type) {
        // Stored values are Base64 text of CommonCrypt output; decrypting with the matching type
        // yields UTF-8 bytes.
        byte[] bytes = Base64.decode(prefs().getString(key, ""), Base64.DEFAULT);
        return new String(new CommonCrypt(app).decrypt(bytes, type), StandardCharsets.UTF_8);
    }

    private RootActivityImpl openIntroduce(RootActivityImpl a) {
        a.move_page("Drawer", "move_introduce", null);
        device.settle();
        return a;
    }

    @Test
    public void introduceShowsTheInviteCodeAnotherInstallRegistersWith() {
        String id = createUser();
        openIntroduce(launchAs(id));
        // For example, member id 42 shows as 0000042.
        String code = String.format("%07d", Long.parseLong(id));
        assertTrue(device.texts().contains(code));
        // the registration's invite check (USER_CHECK_REQUEST name=USER_NUMBER) finds the member by it
        String reply = device.server.handle("USER_CHECK_REQUEST", "name=USER_NUMBER&value=" + code);
        assertTrue(reply, reply.contains("<users_id>" + id + "</users_id>"));
    }

    @Test
    public void twitterTokenIsStoredEncryptedAndReadBackAfterARestart() throws Exception {
        String id = createUser();
        RootActivityImpl a = openIntroduce(launchAs(id));
        IntroduceFragment intro = (IntroduceFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_introduce");
        WebView web = (WebView) a.findViewById(R.id.link_web);

        device.tap("Twitterで紹介する");
        // The tap opens the auth page in the web view; back hides it again and resets isTap.
        assertTrue(intro.isTap);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(a.getString(R.string.twitter_auth_url), shadowOf(web).getLastLoadedUrl());
        device.back();
        assertFalse(intro.isTap);
        assertEquals(View.INVISIBLE, web.getVisibility());

        device.tap("Twitterで紹介する");
        // the page's JavaScript alert hands the result to RootActivityImpl
        shadowOf(web).getWebChromeClient().onJsAlert(web, a.getString(R.string.twitter_auth_url),
                "oauth_token=12345-AbCd&oauth_token_secret=Sec9ret", new JsResult(r -> { }));
        device.settle();
        assertFalse(intro.isTap);
        assertEquals(View.INVISIBLE, web.getVisibility());
        // The stored token must not contain the plain text, and both values must decrypt back
        // under the recorded type 1.
        int type = prefs().getInt("CRYPT_TYPE", 0);
        assertEquals(1, type);
        assertFalse(prefs().getString("OAUTH_TOKEN", "").contains("12345"));
        assertEquals("12345-AbCd", stored("OAUTH_TOKEN", type));
        assertEquals("Sec9ret", stored("OAUTH_TOKEN_SECRET", type));

        restartAs(id);
        assertEquals("12345-AbCd", stored("OAUTH_TOKEN", prefs().getInt("CRYPT_TYPE", 0)));
        assertEquals("Sec9ret", stored("OAUTH_TOKEN_SECRET", prefs().getInt("CRYPT_TYPE", 0)));
    }

    @Test
    public void startMigratesOldTokensToTheTypeItRecords() {
        CommonCrypt crypt = new CommonCrypt(app);
        // Tokens are written with type 0 and no CRYPT_TYPE. The launch must re-encrypt them as
        // type 1 and record that type.
        prefs().edit()
                .putString("OAUTH_TOKEN", Base64.encodeToString(crypt.encrypt("old-token", 0), Base64.DEFAULT))
                .putString("OAUTH_TOKEN_SECRET", Base64.encodeToString(crypt.encrypt("old-secret", 0), Base64.DEFAULT))
                .commit();
        device.launch();
        assertEquals(1, prefs().getInt("CRYPT_TYPE", 0));
        assertEquals("old-token", stored("OAUTH_TOKEN", 1));
        assertEquals("old-secret", stored("OAUTH_TOKEN_SECRET", 1));
    }

    @Test
    public void commonCryptRoundTripsEachType() {
        CommonCrypt crypt = new CommonCrypt(app);
        for (int type = 0; type <= 1; type++) {
            byte[] sealed = crypt.encrypt("トークン&secret", type);
            // Each type's output must not contain the plain ASCII part and must decrypt to the
            // original, Japanese text included.
            assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("secret"));
            assertEquals("トークン&secret", new String(crypt.decrypt(sealed, type), StandardCharsets.UTF_8));
        }
    }
}
