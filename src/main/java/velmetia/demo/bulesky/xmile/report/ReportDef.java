/*
 * Constants only: each event name is paired with the key its one property goes under. The values,
 * spelling included, are the actual names and keys; the constant names are only labels in the
 * code.
 */
package velmetia.demo.bulesky.xmile.report;

/** Analytics event names and their property keys. */
public class ReportDef {
    /** A start step reached; JOINPREPARE_KEY_POSTION holds the step's number. */
    public static final String JOINPREPARE = "join_prepare";
    public static final String JOINPREPARE_KEY_POSTION = "postion";
    /** The game page got its start data. */
    public static final String UNITY_LOGINPROCESS = "unity_login_process";
    /** A main-screen tab chosen; CHANGE_KEY_CHANGINGOVER holds its name. */
    public static final String CHANGE = "change";
    public static final String CHANGE_KEY_CHANGINGOVER = "changing_over";
}
