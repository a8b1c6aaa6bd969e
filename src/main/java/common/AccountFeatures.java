package common;

/**
 * Account features asked of AccountManager: a Google account that has Gmail has "service_mail".
 */
public final class AccountFeatures {
    public static final String[] FEATURES = new String[] { "service_mail" };
}
