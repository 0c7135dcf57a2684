// Stand-in of the jobs REST service (not available): messages from a bundle, and ids in URL-safe
// Base64 of their UTF-8 text, without padding, so that they fit a URL and an RSQL value.
package ibase.common.v2;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.ResourceBundle;

public class ServiceUtil {

  public static Translator getTranslator(ResourceBundle bundle) {
    return new Translator(bundle);
  }

  public static String encodeToBase64(String text) {
    return Base64.getUrlEncoder().withoutPadding()
        .encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  public static String decodeFromBase64(String base64) {
    return new String(Base64.getUrlDecoder().decode(base64), StandardCharsets.UTF_8);
  }

  public static class Translator {

    private final ResourceBundle bundle;

    Translator(ResourceBundle bundle) {
      this.bundle = bundle;
    }

    public String message(String key, Object... args) {
      return MessageFormat.format(bundle.getString(key), args);
    }
  }
}
