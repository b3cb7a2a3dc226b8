package solrifen.Utilites;

/**
 * An EventBus message: the action names what to do.
 */
public class MessageEvent {

    private final String action;
    private final String key;
    private final String value;

    public MessageEvent(String action) {
        this(action, null, null);
    }

    public MessageEvent(String action, String key, String value) {
        this.action = action;
        this.key = key;
        this.value = value;
    }

    public String getAction() {
        return action;
    }
}
