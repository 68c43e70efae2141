package tp.ad.kwai.model;

/**
 * An error code with its description, as passed to the load-failure and show-failure callbacks.
 */
public class ADError {
    public int code;
    public String desc;

    public ADError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String toString() {
        // For example, code 3 with desc "timeout" gives "code:3 desc:timeout".
        return "code:" + code + " desc:" + desc;
    }
}
