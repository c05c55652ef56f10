/*
 * Builds a ZXing decode-hint map from an Intent's extras, using each DecodeHintType name as the
 * extra key.
 */
package device.sensor;

import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class IntentHintsParser {

    private static final String TAG = "d";
    private static final Pattern commaPattern = Pattern.compile(",");

  /**
   * Returns null when the Intent has no extras or they are empty; otherwise it returns an EnumMap,
   * which may be empty. CHARACTER_SET, NEED_RESULT_POINT_CALLBACK and POSSIBLE_FORMATS are never
   * read from the extras.
   */
  public static Map<DecodeHintType, Object> parseHints(Intent intent) {
    BaseBundle bundle = intent.getExtras();
    if (bundle == null || bundle.isEmpty()) {
      return null;
    }

    Map<DecodeHintType, Object> hintsMap = new EnumMap<>(DecodeHintType.class);

    for (DecodeHintType hint : DecodeHintType.values()) {

      if (hint == DecodeHintType.CHARACTER_SET ||
          hint == DecodeHintType.NEED_RESULT_POINT_CALLBACK ||
          hint == DecodeHintType.POSSIBLE_FORMATS) {
        continue;
      }

      String hintName = hint.name();
      if (bundle.containsKey(hintName)) {
        // A Void-typed hint is a flag: the key's presence alone stores Boolean.TRUE. Any other
        // hint is kept only when the extra is an instance of its value type, so an Integer extra
        // for a String-typed hint is logged and dropped.
        if (hint.getValueType().equals(Void.class)) {
          hintsMap.put(hint, Boolean.TRUE);
        } else {
          Object hintData = bundle.get(hintName);
          if (hint.getValueType().isInstance(hintData)) {
            hintsMap.put(hint, hintData);
          } else {
            Log.w(TAG, "Ignoring hint " + hint + " because it is not assignable from " + hintData);
          }
        }
      }
    }

    Log.i(TAG, "Hints from the Intent: " + hintsMap);
    return hintsMap;
  }
}
