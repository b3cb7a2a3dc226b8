package solrifen.Utilites;

/**
 * An EventBus message: the action names what to do. Nothing reads a key or value yet, so the
 * three-argument form keeps only the action.
 */
public class MessageEvent {

    private final String action;

    public MessageEvent(String action) {
        this.action = action;
    }

    public MessageEvent(String action, String key, String value) {
        this(action);
    }

    public String getAction() {
        return action;
    }
}
