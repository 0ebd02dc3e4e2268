/*
 * String constants naming the preference entries, so that screens and tests read and write the
 * same keys.
 */
package in.draroria.wearables.Utils;

/**
 * Keys of the values the app keeps in TinyDB.
 */
public class TinyDBKeys {
    /**
     * Stored as an int. 0, the absent default, is what the tests check for when no user is signed
     * in.
     */
    public static final String userIDKey = "user_id";
    public static final String userNameKey = "name";
    public static final String emailKey = "email";
    /**
     * Holds the MD5 hex of the password, not the typed text, as AccountTest checks.
     */
    public static final String password = "password";
    public static final String phoneNo = "phone_no";
    public static final String locationKey = "location";
    public static final String countryKey = "country";
    public static final String addressKey = "address";
    public static final String pinCodeKey = "pincode";
    public static final String regDateKey = "registered_date";
    public static final String optionIdKey = "option_id";
    public static final String optionNameKey = "option_name";
    public static final String optionAmount = "option_amount";
    public static final String serviceIdKey = "service_ids";
    public static final String cameraEnabledKey = "camera_enabled";
    /**
     * Stored as a string. While it is set, splash routes to the PIN screen.
     */
    public static final String verificationId = "verify_id";
}
